/*
 * Test helper that waits for a condition driven by both background threads and main-looper tasks
 * under Robolectric.
 */
package com.evrovia.allpointsrewards

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done], while other threads (io, Bluetooth) do their part. */
fun idleMainUntil(done: () -> Boolean) {
    // Twenty seconds from now; a condition still false by then fails the test through assertTrue.
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
        // Sleeping lets background threads post their work, and idle then runs whatever the main
        // looper holds, so those callbacks happen before done is checked again.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
