/*
 * Ties a card-number field to its TextInputLayout. Setup fixes the keyboard and clears stale
 * errors as the user types. Validation either returns the digits or shows and returns an error.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.validation

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.evrovia.circlek.R
import com.google.android.material.textfield.TextInputLayout
import lib.common.core.util.result.Result

/** Opens the number keyboard, and clears the field's error once the number changes. */
fun setupCardInput(context: Context, editText: EditText, textInputLayout: TextInputLayout) {
    editText.inputType = InputType.TYPE_CLASS_NUMBER
    // Any edit clears the message, including one made right after a failed validation, so the
    // error shows only until the next keystroke.
    editText.doAfterTextChanged { textInputLayout.error = null }
}

/** Refuses an empty or non-numeric card number, with its error on [textInputLayout]. */
fun validateCardInput(context: Context, editText: EditText, textInputLayout: TextInputLayout): Result<String> {
    val cardNumber = editText.text.toString()
    // For example, "0042" passes as is, while "" and "12a4" fail; only the ASCII digits 0 to 9
    // count, so digits from other scripts fail too.
    if (cardNumber.isEmpty() || !cardNumber.all { it in '0'..'9' }) {
        val message = context.getString(R.string.invalid_card_number)
        textInputLayout.error = message
        // The Error carries the same localized message that is shown on the layout.
        return Result.Error(IllegalArgumentException(message))
    }
    // Clears an error left by an earlier failed attempt.
    textInputLayout.error = null
    return Result.Success(cardNumber)
}
