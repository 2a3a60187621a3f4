/*
 * Starts the cup service only when the Bluetooth checks pass.
 */
package com.evrovia.allpointsrewards.core.cup

class CupTrigger {
  fun trigger() {
    if (CupEligibility.isBluetoothAvailable()) {
      VoltageCupService.startCupService()
    }
  }
}
