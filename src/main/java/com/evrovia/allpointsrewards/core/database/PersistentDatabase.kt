/*
 * Declares the Room database for zipline instances and stores, kept in a single file across
 * sessions. It is at version 1 with no schema export and no migrations declared. A future version
 * bump therefore needs a migration, or Room fails when it opens the file.
 */
package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.database.ZiplineInstance
import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao
import com.evrovia.allpointsrewards.model.database.ZiplineStore
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao

/**
 * Store data here that should persist across sessions.
 */
@Database(entities = [ZiplineInstance::class, ZiplineStore::class], version = 1, exportSchema = false)
abstract class PersistentDatabase : RoomDatabase() {
  abstract fun getZiplineInstanceDao(): ZiplineInstanceDao

  abstract fun getZiplineStoreDao(): ZiplineStoreDao

  companion object {
    /**
     * Each call builds a new instance over the same file, bound to the application context.
     */
    fun create(context: Context): PersistentDatabase =
        Room.databaseBuilder(
            context.applicationContext,
            PersistentDatabase::class.java, "ONI-Persistent.db"
        ).build()
  } // companion object
}
