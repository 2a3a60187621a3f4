/*
 * Reads the app's switches, endpoint and token from JVM system properties on every call, falling
 * back to built-in defaults, so nothing is cached.
 */
package com.evrovia.allpointsrewards.core.config

/**
 * The app's settings, read at each call from system properties named "allpointsrewards.<name>",
 * so that a run or a test can change them without a rebuild.
 */
object AppConfig {
  private fun setting(name: String, default: String): String =
      System.getProperty("allpointsrewards.$name", default)

  fun apiBaseUrl() = setting("apiBaseUrl", "http://localhost:8080/")

  fun mixpanelToken() = setting("mixpanelToken", "")

  /**
   * Any value other than "true", in any letter case, reads as false.
   */
  fun isVoltageCupEnabled() = setting("voltageCupEnabled", "true").toBoolean()

  /**
   * A value that is not a whole number makes toLong throw NumberFormatException, and the second
   * pulse reads the same way.
   */
  fun voltageCupFirstPulseSeconds() = setting("voltageCupFirstPulseSeconds", "3").toLong()

  fun voltageCupSecondPulseSeconds() = setting("voltageCupSecondPulseSeconds", "3").toLong()
}
