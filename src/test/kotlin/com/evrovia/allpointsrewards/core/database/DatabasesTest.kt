/*
 * Checks that both Room databases provide their DAOs and create their files, and that refreshAsync
 * empties the volatile tables.
 */
package com.evrovia.allpointsrewards.core.database

import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabasesTest {
    private val app = AllPointRewardsApplication.instance

    @Test
    fun persistentDatabaseOpensWithItsDaos() {
        val database = PersistentDatabase.create(app)
        assertNotNull(database.getZiplineInstanceDao())
        assertNotNull(database.getZiplineStoreDao())
        // Room opens its file lazily, and asking for the writable database forces it to be
        // created, so the file check below has a file to find.
        database.openHelper.writableDatabase
        assertTrue(app.getDatabasePath("ONI-Persistent.db").exists())
    }

    @Test
    fun volatileDatabaseOpensAndRefreshAsyncEmptiesIt() {
        val database = VolatileDatabase.create(app)
        assertNotNull(database.getPlacesDao())
        assertNotNull(database.getMobileIdDao())
        val sqlite = database.openHelper.writableDatabase
        // Rows go in through raw SQL because the DAOs declare no insert.
        sqlite.execSQL("INSERT INTO Places (id) VALUES (?)", arrayOf(1))
        sqlite.execSQL("INSERT INTO MobileId (id) VALUES (?)", arrayOf(2))

        // blockingGet waits for the clear to finish; Unit is the value the Single emits on
        // success.
        assertEquals(Unit, VolatileDatabase.refreshAsync().blockingGet())
        // Both counts are summed in one query, so zero means both tables were emptied.
        sqlite.query("SELECT (SELECT count(*) FROM Places) + (SELECT count(*) FROM MobileId)").use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
    }
}
