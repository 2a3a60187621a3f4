/*
 * Runs as a foreground service that scans for one nearby BLE device whose name starts with "CUP",
 * connects to it and pulses two characteristics at once. startCupService starts the service only
 * when AppConfig enables the feature. onStartCommand first shows the notification, then starts at
 * most one scan per service instance, with scanSubscription as the guard. The Rx chain takes the
 * first match seen within ten seconds, connects, and writes an enable value, then a disable value,
 * to each characteristic. It then tracks success or reports the error and calls stopSelf, and
 * onDestroy disposes whatever is still running.
 */
package com.evrovia.allpointsrewards.core.cup

import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.core.config.AppConfig
import com.evrovia.allpointsrewards.core.fcm.FcmChannel
import com.evrovia.allpointsrewards.core.fcm.FcmNotifier
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelTracker
import com.evrovia.allpointsrewards.view.ErrorReporter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.circlek.R
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Foreground service that scans for a nearby BLE cup and pulses its
 * characteristics for the configured number of seconds.
 */
class VoltageCupService : Service() {
  /**
   * Set once a scan starts and never cleared, so repeated start intents to the same instance reuse
   * the running chain.
   */
  private var scanSubscription: Disposable? = null

  companion object {
    /**
     * Written first and last by writeToCharacteristic, around the delay.
     */
    private val ENABLE_VALUE = byteArrayOf(1)
    private val DISABLE_VALUE = byteArrayOf(0)

    /**
     * Created on first use and kept in the companion, so later service instances share one client.
     */
    private val rxBleClient: RxBleClient by lazy { RxBleClient.create(AllPointRewardsApplication.instance) }

    fun startCupService() {
      val context = AllPointRewardsApplication.instance

      // When the flag is off, nothing starts and no notification appears.
      if (!AppConfig.isVoltageCupEnabled()) return

      // startForegroundService requires the service to call startForeground soon, which
      // onStartCommand does before anything else.
      ContextCompat.startForegroundService(
          context, Intent(context, VoltageCupService::class.java)
          .setAction("com.evrovia.allpointsrewards.core.cup.action.TRIGGER"))
    } // startCupService
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops a scan, connection or pending write when the service ends before the chain finishes.
    scanSubscription?.dispose()
  } // onDestroy

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    super.onStartCommand(intent, flags, startId)

    showForegroundNotification()
    // A second start command while the scan runs only re-shows the notification.
    if (scanSubscription == null) scanSubscription = startScan()

    // If the process is killed, the system does not restart the service to pulse again.
    return START_NOT_STICKY
  } // onStartCommand

  /**
   * Example: a matching device seen after 4 seconds passes the timeout, and take(1) stops the
   * scan. After both pulses end, the second take(1) completes the chain, which disposes the
   * connection, and onPulseSuccess runs. No match within 10 seconds raises TimeoutException
   * instead.
   */
  private fun startScan(): Disposable =
      rxBleClient.scanBleDevices(ScanSettings.Builder().apply {
        setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
      }.build())
          .filter { isCupScanResult(it) }
          .timeout(10L, TimeUnit.SECONDS)
          .take(1L)
          .flatMap { connectToDevice(it) }
          .flatMapSingle { pulseBothCharacteristics(it) }
          .take(1L)
          .ignoreElements()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              { onPulseSuccess() },
              { onPulseError(it) }
          )

  /**
   * Matches only devices whose name starts with "CUP" and whose rssi is at least -85; a
   * device with no name never matches.
   */
  private fun isCupScanResult(scanResult: ScanResult) =
      scanResult.bleDevice.name?.startsWith("CUP") ?: false &&
          scanResult.rssi >= -85

  /**
   * With autoConnect false the connection is attempted directly; it stays open only while
   * subscribed.
   */
  private fun connectToDevice(scanResult: ScanResult) =
      scanResult.bleDevice.establishConnection(false)

  /**
   * Both pulses run concurrently on the same connection. The zip succeeds when both have written
   * their disable value and fails if either fails. With durations 3 and 0, only the first
   * characteristic is pulsed.
   */
  private fun pulseBothCharacteristics(connection: RxBleConnection) =
      Single.zip(
          pulseCharacteristic(connection, "42001111", AppConfig.voltageCupFirstPulseSeconds()),
          pulseCharacteristic(connection, "42001112", AppConfig.voltageCupSecondPulseSeconds()),
          { _: Unit, _: Unit -> }
      )

  private fun onPulseSuccess() {
    // Reached only when the whole chain completes, after both pulses.
    MixpanelTracker.track(MixpanelTracker.VoltageCup)

    stopSelf()
  } // onPulseSuccess

  private fun onPulseError(error: Throwable) {
    // A timeout only means no matching device appeared in time, so it goes unreported; any other
    // error is reported.
    if (error !is TimeoutException) ErrorReporter.report(error)

    stopSelf()
  }

  /**
   * A duration of zero or less skips the characteristic without discovering services. Otherwise
   * services are discovered for each characteristic. If the service or characteristic is not
   * found, the result fails with a plain Exception, which onPulseError reports.
   */
  private fun pulseCharacteristic(connection: RxBleConnection, characteristic: String, delay: Long): Single<Unit> =
      if (delay <= 0) Single.just(Unit)
      else connection.discoverServices().flatMap { writeToCharacteristic(characteristic, connection, delay, it) }

  // Writes ENABLE_VALUE, waits [delay] seconds, then writes DISABLE_VALUE.
  private fun writeToCharacteristic(
      characteristic: String,
      rxBleConnection: RxBleConnection,
      delay: Long,
      rxBleDeviceServices: RxBleDeviceServices
  ): Single<Unit> = rxBleDeviceServices.bluetoothGattServices
      .find { it.uuid.toString().contains("42001110") }
      ?.characteristics?.find { it.uuid.toString().contains(characteristic) }
      ?.let { gattCharacteristic ->
        gattCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // Each write is resubscribed up to three more times on failure. The disable write starts
        // only after the enable write succeeds and the timer fires, so a delay of 5 gives enable,
        // five seconds, then disable.
        rxBleConnection.writeCharacteristic(gattCharacteristic, ENABLE_VALUE).retry(3L)
            .flatMap { Single.timer(delay, TimeUnit.SECONDS).flatMap { rxBleConnection.writeCharacteristic(gattCharacteristic, DISABLE_VALUE).retry(3L) } }
            .map { }
      } ?: Single.error(Exception())

  private fun showForegroundNotification() {
    FcmNotifier.show(this, NotificationManager.IMPORTANCE_LOW, FcmChannel.VOLTAGE_CUP, false, false)

    val builder = NotificationCompat.Builder(this, FcmChannel.VOLTAGE_CUP.channelId)
    builder.setColor(ContextCompat.getColor(this, R.color.primary))
    builder.setContentTitle(getString(R.string.mountain_dew_voltage))
    builder.setContentText(getString(R.string.voltage_body))
    builder.setSmallIcon(R.drawable.ic_notification)
    builder.setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.voltage_body)))
    builder.setPriority(NotificationCompat.PRIORITY_LOW)

    // A repeated start reuses id 1, so it replaces the same notification instead of adding one.
    startForeground(1, builder.build())
  }
} // VoltageCupService
