/*
 * Sends named analytics events to Mixpanel with the token from AppConfig.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import com.evrovia.allpointsrewards.core.config.AppConfig
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.mixpanel.android.mpmetrics.MixpanelAPI

object MixpanelTracker {
  /** Sent once a cup's pulses complete. */
  const val VoltageCup = "Voltage Cup"

  fun track(event: String) {
    // Needs the application's onCreate to have set instance, or reading it throws; false leaves
    // tracking opted in.
    MixpanelAPI.getInstance(AllPointRewardsApplication.instance, AppConfig.mixpanelToken(), false).track(event)
  }
}
