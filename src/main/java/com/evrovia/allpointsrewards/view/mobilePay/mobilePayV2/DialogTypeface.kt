/*
 * Restyles the standard text views of a platform dialog with one typeface.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.app.Dialog
import android.graphics.Typeface
import android.widget.TextView

/**
 * Sets [typeface] on a shown dialog's message and buttons.
 */
fun addTypeface(dialog: Dialog, typeface: Typeface) {
    // These are the platform ids of the message and of the positive, negative and neutral buttons;
    // an id with no view gives null and is skipped.
    listOf(android.R.id.message, android.R.id.button1, android.R.id.button2, android.R.id.button3)
        .forEach { dialog.findViewById<TextView>(it)?.typeface = typeface }
}
