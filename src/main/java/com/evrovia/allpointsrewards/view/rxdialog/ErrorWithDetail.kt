/*
 * Throwable that carries an optional detail string beside its message.
 */
package com.evrovia.allpointsrewards.view.rxdialog

class ErrorWithDetail(message: String?, private val detail: String? = null) : Throwable(message) {
    fun getDetail(): String? = detail
}
