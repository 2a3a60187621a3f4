/*
 * Robolectric tests for the cup flow. CupTrigger decides whether to start VoltageCupService; the
 * service then scans over Bluetooth LE, connects, writes 1 and then 0 to two characteristics,
 * tracks a Mixpanel event and stops itself. Each test fakes devices on the shadow adapter, records
 * the bytes written through overridden characteristics, and drives the service by hand with
 * Robolectric.buildService. setUp must run before each trigger, because every gate and every run
 * depends on the state it resets: the reported error, the settings, the permissions, the adapters
 * and any leftover scan results.
 */
package com.evrovia.allpointsrewards.core.cup

import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.content.pm.PackageInfo.REQUESTED_PERMISSION_NEVER_FOR_LOCATION
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.evrovia.allpointsrewards.idleMainUntil
import com.evrovia.allpointsrewards.view.ErrorReporter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.circlek.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class VoltageCupServiceTest {
    companion object {
        /** The service's Bluetooth client is made once and keeps the adapter it was made with. */
        private val cupAdapter by lazy { BluetoothAdapter.getDefaultAdapter() }

        /**
         * Expands a 32-bit id into a full 128-bit UUID on the Bluetooth base UUID.
         */
        private fun uuid(id: String) = UUID.fromString("$id-0000-1000-8000-00805f9b34fb")
    }

    private val app = AllPointRewardsApplication.instance
    /**
     * Filled from Bluetooth callback threads and read on the test thread, hence the synchronized
     * blocks around it.
     */
    private val writes = mutableListOf<Pair<String, Int>>()

    @Before
    fun setUp() {
        ErrorReporter.lastErrorReported = null
        System.setProperty("allpointsrewards.voltageCupEnabled", "true")
        // One-second pulses keep each run short, and a test can still override a value after
        // setUp.
        System.setProperty("allpointsrewards.voltageCupFirstPulseSeconds", "1")
        System.setProperty("allpointsrewards.voltageCupSecondPulseSeconds", "1")
        shadowOf(app).grantPermissions(BLUETOOTH, BLUETOOTH_ADMIN, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        // Both are enabled because the lazy cupAdapter, made in an earlier test, may not be the
        // object getDefaultAdapter returns now.
        listOf(BluetoothAdapter.getDefaultAdapter(), cupAdapter).forEach { shadowOf(it).setEnabled(true) }
        // cupAdapter outlives each test, so without this the scan would still find devices added
        // by earlier tests.
        ReflectionHelpers.getField<MutableSet<ScanResult>>(shadowOf(cupAdapter.bluetoothLeScanner), "scanResults").clear()
        // The manifest's neverForLocation, which Debian's aapt can't put in the package.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.requestedPermissionsFlags[info.requestedPermissions.indexOf(BLUETOOTH_SCAN)] = REQUESTED_PERMISSION_NEVER_FOR_LOCATION
    }

    /** A device in range that answers like a cup, recording each value written to it. */
    private fun addDevice(mac: String, name: String, rssi: Int) {
        val device = cupAdapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        val service = BluetoothGattService(uuid("42001110"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for (id in listOf("42001111", "42001112")) {
            // Records the first byte written together with the characteristic's id, then stores
            // the value as usual.
            service.addCharacteristic(object : BluetoothGattCharacteristic(uuid(id), PROPERTY_WRITE, 0) {
                override fun setValue(value: ByteArray): Boolean {
                    synchronized(writes) { writes += id to value[0].toInt() }
                    return super.setValue(value)
                }
            })
        }
        // When the service connects, the fake GATT offers the cup's service and reports the
        // connection as made.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).notifyConnection(mac)
        }
        // Makes the device appear in scans with the given signal strength in dBm.
        shadowOf(cupAdapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, rssi, 0))
    }

    /** Triggers the cup as the app does, runs the service it starts, and waits until it stops. */
    private fun triggerAndRunService(): VoltageCupService {
        // The trigger only requests a start; Robolectric records that request, and buildService
        // turns it into a live service instance.
        CupTrigger().trigger()
        val service = Robolectric.buildService(VoltageCupService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        // Waits until the service calls stopSelf, which ends every test path, whether a cup was
        // pulsed or the scan ran out.
        idleMainUntil { shadowOf(service).isStoppedBySelf }
        return service
    }

    /**
     * Counts rows in Mixpanel's own SQLite database whose data mentions the event; it throws while
     * that database or table does not exist yet.
     */
    private fun trackedCount() = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").path, null, 0).use {
        DatabaseUtils.longForQuery(it, "SELECT count(*) FROM events WHERE data LIKE ?", arrayOf("%Voltage Cup%"))
    }

    /**
     * Values written to one characteristic, in the order written.
     */
    private fun writesTo(characteristic: String) = synchronized(writes) { writes.filter { it.first == characteristic }.map { it.second } }

    @Test
    fun triggerPulsesBothCharacteristicsOfTheCup() {
        addDevice("00:11:22:33:44:55", "CUP-1", -60)
        val service = triggerAndRunService()

        val notification = shadowOf(service).lastForegroundNotification
        // The service runs in the foreground, titled with the voltage cup channel's name.
        assertEquals(app.getString(R.string.mountain_dew_voltage), shadowOf(notification).contentTitle)

        // Each characteristic got 1 to start its pulse and then 0 to end it.
        assertEquals(listOf(1, 0), writesTo("42001111"))
        assertEquals(listOf(1, 0), writesTo("42001112"))
        // Mixpanel stores the event from its own thread.
        idleMainUntil { runCatching { trackedCount() }.getOrNull() == 1L }
        assertNull(ErrorReporter.lastErrorReported)
    }

    @Test
    fun pulseOfZeroSecondsWritesNothing() {
        // With the second pulse set to zero seconds, only the first characteristic is written.
        System.setProperty("allpointsrewards.voltageCupSecondPulseSeconds", "0")
        addDevice("00:11:22:33:44:56", "CUP-2", -60)
        triggerAndRunService()

        assertEquals(listOf(1, 0), writesTo("42001111"))
        assertEquals(emptyList<Int>(), writesTo("42001112"))
    }

    @Test
    fun noCupInRangeEndsInTheTimeoutWithNothingReported() {
        // Neither device should be used: one has a name unlike the cups', the other a signal of
        // -90 dBm where the passing tests use -60.
        addDevice("00:11:22:33:44:57", "SPEAKER", -40)
        addDevice("00:11:22:33:44:58", "CUP-FAR", -90)
        triggerAndRunService()

        assertEquals(emptyList<Pair<String, Int>>(), writes)
        // Running out the scan counts as a normal end, not an error.
        assertNull(ErrorReporter.lastErrorReported)
    }

    @Test
    fun serviceIsNotStartedUnlessEveryGateAllowsIt() {
        // Each entry closes one gate: an earlier reported error, a missing Bluetooth permission, a
        // disabled adapter, or the feature switched off.
        val gates = listOf<() -> Unit>(
            { ErrorReporter.report(IllegalStateException("earlier failure")) },
            { shadowOf(app).denyPermissions(BLUETOOTH) },
            { shadowOf(app).denyPermissions(BLUETOOTH_ADMIN) },
            { shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false) },
            { System.setProperty("allpointsrewards.voltageCupEnabled", "false") })
        for (closeGate in gates) {
            // Reopens every gate, so each case checks exactly one.
            setUp()
            closeGate()
            CupTrigger().trigger()
            // nextStartedService also removes the request it returns, so one trigger cannot leak
            // into the next check.
            assertNull(shadowOf(app).nextStartedService)
        }
        setUp()
        CupTrigger().trigger()
        // With every gate open, the trigger does start the service.
        assertTrue(shadowOf(app).nextStartedService != null)
    }
}
