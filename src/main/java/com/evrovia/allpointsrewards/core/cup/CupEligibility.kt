/*
 * Decides whether the cup service may run, combining Bluetooth adapter state, two permission
 * checks and the error reporter's last error.
 */
package com.evrovia.allpointsrewards.core.cup

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.view.ErrorReporter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

/**
 * Determines if the [VoltageCupService] should be allowed to pulse
 */
object CupEligibility {
  /**
   * Any recorded error vetoes the check, whatever the Bluetooth state.
   */
  fun isBluetoothAvailable(): Boolean =
      ErrorReporter.lastErrorReported == null &&
          !isPermissionDenied(Manifest.permission.BLUETOOTH) &&
          !isPermissionDenied(Manifest.permission.BLUETOOTH_ADMIN) &&
          !isBluetoothDisabled()

  /**
   * A device with no adapter yields null, which is not true, so it counts as disabled.
   */
  fun isBluetoothDisabled() =
      BluetoothAdapter.getDefaultAdapter()?.isEnabled != true

  fun isPermissionDenied(permission: String) =
      ContextCompat.checkSelfPermission(AllPointRewardsApplication.instance, permission) != PackageManager.PERMISSION_GRANTED
}
