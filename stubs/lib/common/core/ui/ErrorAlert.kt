// Stand-in for the maker's common library (lib.common.core), which is not served: error alerts.
package lib.common.core.ui

import android.app.Activity
import android.app.AlertDialog

/**
 * A function that shows a message in an alert dialog on [activity], or null once the activity is
 * finishing and can show none.
 */
fun getErrorAlert(activity: Activity): ((String) -> Unit)? =
    if (activity.isFinishing) null
    else { message -> AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show() }
