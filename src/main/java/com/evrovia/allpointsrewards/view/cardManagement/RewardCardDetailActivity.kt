/*
 * Shows one reward card's number and offers a menu action that opens the card-replacement screen.
 * The card travels in the launching Intent as a Parcelable extra: newIntent writes it, and the
 * cardData getter reads it back on each access. The replace action hands the same card to a
 * fragment put on the back stack.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.circlek.R

class RewardCardDetailActivity : AppCompatActivity() {

    companion object {
        private const val CARD_DATA = "CARD_DATA"

        /**
         * Built on the application context, so a caller that starts it from a context other than
         * an activity must add FLAG_ACTIVITY_NEW_TASK.
         */
        fun newIntent(cardData: CardData): Intent =
            Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                .putExtra(CARD_DATA, cardData)
    }

    /**
     * Read from the Intent on every access, not stored; an Intent without the extra makes the !!
     * throw, so the activity must be started through newIntent.
     */
    private val cardData: CardData
        get() = intent.getParcelableExtra(CARD_DATA)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_card_detail)
        findViewById<TextView>(R.id.card_number).text = cardData.cardNumber
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.reward_card_detail, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items, such as the up button, keep the default handling.
        if (item.itemId != R.id.replace_card) return super.onOptionsItemSelected(item)
        // Back navigation removes the replace screen and shows this card again.
        supportFragmentManager.beginTransaction()
            .addReplaceCardFragment(R.id.container, cardData)
            .addToBackStack(null)
            .commit()
        return true
    }
}
