package com.evrovia.allpointsrewards.view.cardManagement

import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

fun FragmentTransaction.addReplaceCardFragment(
    containerViewId: Int,
    cardData: CardData
) : FragmentTransaction {
    val fragment = ReplaceRewardCardFragment.newInstance(cardData)
    // The tag lets callers find this fragment with findFragmentByTag. The transaction is returned
    // so calls can be chained.
    return add(containerViewId, fragment, "replace_reward_card")
}
