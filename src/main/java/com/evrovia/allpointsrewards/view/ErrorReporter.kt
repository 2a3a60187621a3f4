/*
 * Keeps the most recent reported error in a process-wide field and writes it to logcat with its
 * stack trace.
 */
package com.evrovia.allpointsrewards.view

import android.util.Log

object ErrorReporter {
    /** The last error reported; null until one is. */
    var lastErrorReported: Throwable? = null

    fun report(error: Throwable) {
        lastErrorReported = error
        Log.e("ErrorReporter", "Error reported", error)
    }
}
