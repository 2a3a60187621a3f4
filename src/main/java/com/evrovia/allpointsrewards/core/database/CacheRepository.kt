/*
 * Wraps the volatile Room database so that all its cached data can be wiped in one call.
 */
package com.evrovia.allpointsrewards.core.database

class CacheRepository(private val volatileDatabase: VolatileDatabase) {
  /**
   * Empties every table of the volatile database. Room refuses this on the main thread.
   */
  fun refresh() = volatileDatabase.clearAllTables()
}
