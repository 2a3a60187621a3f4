/*
 * Tests the rxdialog helpers on a live RewardCardDetailActivity. Dialogs are serialized, so a
 * second one waits for the first. createDialogMaybe maps its buttons to a value or to an empty
 * completion and closes its dialog when disposed. progressSingle shows a progress dialog for the
 * life of the wrapped call. The main looper is idled after each step because the dialogs' dismiss
 * and click callbacks arrive there as messages.
 */
package com.evrovia.allpointsrewards.view.rxdialog

import android.app.ProgressDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import io.reactivex.subjects.SingleSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RxDialogsTest {
    /**
     * The activity reads its card from the Intent in onCreate, so it must be built from newIntent
     * with a card.
     */
    private val activity = Robolectric.buildActivity(
        RewardCardDetailActivity::class.java, RewardCardDetailActivity.newIntent(CardData("guid-1", "1111"))
    ).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun dialogShownWhileAnotherShowsOnlyQueuesItsOnDismiss() {
        val dismissed = mutableListOf<String>()
        showDialog(AlertDialog.Builder(activity).setMessage("first"), { dismissed += "first" })
        activity.showMessageDialog("second", { dismissed += "second" })
        // Only the first dialog is shown; the second one waits.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        latestDialog().dismiss()
        idle()
        // Dismissing the first runs its own callback and then the queued one, in order.
        assertEquals(listOf("first", "second"), dismissed)
    }

    @Test
    fun createDialogMaybeSucceedsOnlyOnThePositiveButtonAndClosesWhenDisposed() {
        // The positive button should emit one Unit and complete; the negative one should complete
        // with no value.
        for ((button, values) in listOf(BUTTON_POSITIVE to listOf(Unit), BUTTON_NEGATIVE to emptyList())) {
            val observer = activity.createDialogMaybe("Title", "Message", "Yes", "No").test()
            idle()
            latestDialog().getButton(button).performClick()
            idle()
            observer.assertComplete().assertValueSequence(values)
        }
        // Made with only a positive button.
        val observer = activity.createDialogMaybe("Title", "Message", "Yes").test()
        idle()
        val dialog = latestDialog()
        // Disposing the subscription must close the dialog without any button being pressed.
        observer.dispose()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun progressSingleShowsItsDialogWhileTheCallRuns() {
        val call = SingleSubject.create<String>()
        // The dialog appears on subscription, before the call emits anything.
        val observer = call.compose(activity.progressSingle<String>("Loading", Typeface.MONOSPACE)).test()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        assertEquals(Typeface.MONOSPACE, dialog.findViewById<TextView>(android.R.id.message).typeface)

        call.onSuccess("done")
        // Lets the dismissal run before the check that the dialog closed.
        idle()
        observer.assertValue("done")
        assertFalse(dialog.isShowing)
    }
}
