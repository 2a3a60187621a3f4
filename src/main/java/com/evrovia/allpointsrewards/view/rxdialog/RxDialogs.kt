/*
 * Pairs Android dialogs with RxJava streams. The transformers move results to the main thread and
 * fire start and finish hooks, and the progress variants keep a progress dialog up for the life of
 * a subscription. showDialog and showMessageDialog share currentDialog and pendingCallbacks, so
 * only one such alert is on screen at a time. Later requests only queue their onDismiss, and the
 * queued callbacks run together when the current alert closes.
 */
package com.evrovia.allpointsrewards.view.rxdialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.circlek.R


import io.reactivex.CompletableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import io.reactivex.MaybeTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Callbacks run once the dialog currently on screen is dismissed
private val pendingCallbacks = mutableSetOf<() -> Unit>()
/**
 * Non-null only while an alert from showDialog or showMessageDialog is on screen; its dismiss
 * listener resets it to null.
 */
private var currentDialog: AlertDialog? = null

fun Context.isNetworkAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Returns false when there is no active network as well as when it is not connected.
    return cm.activeNetworkInfo?.isConnected ?: false
}

/**
 * Runs the call off the main thread and hands its result to [fragment] on the main thread.
 */
fun <T> bind(fragment: Fragment) =
    SingleTransformer<T, T> { single ->
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

/**
 * doFinally sits after observeOn, so after success or error onFinish runs on the main thread.
 */
fun <T> singleCallbacks(onSubscribed: () -> Unit, onFinish: () -> Unit) =
    SingleTransformer<T, T> { single ->
        single.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed() }
            .doFinally { onFinish() }
    }

fun completableCallbacks(onSubscribed: () -> Unit, onFinish: () -> Unit) =
    CompletableTransformer { completable ->
        completable.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed() }
            .doFinally { onFinish() }
    }

/**
 * A new ProgressDialog is built each time the transformer is applied. It is shown on subscribe and
 * dismissed in doFinally, unless the activity is finishing.
 */
fun <T> Activity.progressSingle(message: String, font: Typeface? = null) =
        SingleTransformer<T, T> { single ->
            val progressDialog = ProgressDialog(this@progressSingle).apply {
                setMessage(message)
                setCancelable(false)
            }

            single.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        progressDialog.show()
                        font?.let { addTypeface(progressDialog, it) }
                    }
                    .doFinally {
                        if (!this@progressSingle.isFinishing) progressDialog.dismiss()
                    }
        }

fun <T> Activity.progressMaybe(message: String, font: Typeface? = null) =
    MaybeTransformer<T, T> { maybe ->
        val progressDialog = ProgressDialog(this@progressMaybe).apply {
            setMessage(message)
            setCancelable(false)
        }

        maybe.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressDialog.show()
                font?.let { addTypeface(progressDialog, it) }
            }
            .doFinally {
                if (!this@progressMaybe.isFinishing) progressDialog.dismiss()
            }
    }

fun <T> maybeCallbacks(onSubscribed: () -> Unit, onFinish: () -> Unit) =
    MaybeTransformer<T, T> { maybe ->
        maybe.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed() }
            .doFinally { onFinish() }
    }

fun showDialog(dialog: AlertDialog.Builder, onDismiss: () -> Unit, font: Typeface? = null) {
    // When an alert is already up, this builder is never shown and only onDismiss is queued below.
    if (currentDialog == null) {
        try {
            dialog.setOnDismissListener {
                // Callbacks run and are then cleared, so each runs once, including those queued by
                // requests that were never shown.
                pendingCallbacks.forEach { it.invoke() }
                pendingCallbacks.clear()
                currentDialog = null
            }

            currentDialog = dialog.show()
            currentDialog?.let { shown -> font?.let { addTypeface(shown, it) } }
        } catch (e: WindowManager.BadTokenException) {
            // Showing failed, so the queued callbacks run now.
            pendingCallbacks.forEach { it.invoke() }
            pendingCallbacks.clear()
            currentDialog = null
        }
    }
    // Added after show() returns, so it is already in the set when the dialog just shown is
    // dismissed.
    pendingCallbacks.add(onDismiss)
}

fun Activity.showMessageDialog(message: String, onDismiss: () -> Unit, font: Typeface? = null) {
    if (currentDialog == null) {
        try {
            // Uses the same queueing as showDialog. The OK button has no listener, so it just
            // closes the dialog and fires the dismiss listener.
            currentDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .setOnDismissListener {
                    pendingCallbacks.forEach { it.invoke() }
                    pendingCallbacks.clear()
                    currentDialog = null
                }.show()

            currentDialog?.let { shown -> font?.let { addTypeface(shown, it) } }
        } catch (e: WindowManager.BadTokenException) {
            pendingCallbacks.forEach { it.invoke() }
            pendingCallbacks.clear()
            currentDialog = null
        }
    }
    pendingCallbacks.add(onDismiss)
}

/**
 * Emits onSuccess on a positive tap and completes empty on any other dismissal, such as the
 * negative button.
 */
fun Context.createDialogMaybe(title: String, message: String, positive: String, negativeText: String? = null): Maybe<Unit> {
    return Maybe.create(
        MaybeOnSubscribe<Unit> { maybeEmitter ->
            val alertDialog = AlertDialog.Builder(this@createDialogMaybe).apply {
                setTitle(title)
                setMessage(message)
                setPositiveButton(positive) { _, _ ->
                    if (!maybeEmitter.isDisposed) maybeEmitter.onSuccess(Unit)
                }
                setOnDismissListener {
                    // After onSuccess the emitter reports disposed, so the dismissal that follows
                    // a positive tap does not also complete.
                    if (!maybeEmitter.isDisposed) maybeEmitter.onComplete()
                }
                if (negativeText != null) {
                    setNegativeButton(negativeText, null)
                }
            }.show() //show() return type is [AlertDialog] so just store the value
            // Disposing closes the dialog. The dismiss listener then sees a disposed emitter and
            // emits nothing.
            maybeEmitter.setCancellable { alertDialog.dismiss() }
        }
    ).subscribeOn(AndroidSchedulers.mainThread())
}
