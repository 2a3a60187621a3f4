/*
 * Lists the app's notification channels, each with its id and a title string resource.
 */
package com.evrovia.allpointsrewards.core.fcm

import com.evrovia.circlek.R

enum class FcmChannel(val channelId: String, val title: Int) {
  VOLTAGE_CUP("voltage_cup", R.string.mountain_dew_voltage)
}
