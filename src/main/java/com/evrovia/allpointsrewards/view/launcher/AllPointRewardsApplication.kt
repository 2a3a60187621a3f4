/*
 * Holds app-wide objects: a network component made with the application and a cache repository
 * whose volatile database is opened only on first use. instance gives other code the application
 * without a Context.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Application
import com.evrovia.allpointsrewards.core.database.CacheRepository
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.network.NetworkComponent

class AllPointRewardsApplication : Application() {
    val networkComponent = NetworkComponent()

    /**
     * Built on first access, so no database is created at app start; lazy's default lock makes
     * concurrent first reads share one instance.
     */
    val cacheRepository by lazy { CacheRepository(VolatileDatabase.create(this)) }

    override fun onCreate() {
        super.onCreate()
        // Set only here; reading instance before onCreate throws
        // UninitializedPropertyAccessException.
        instance = this
    }

    companion object {
        lateinit var instance: AllPointRewardsApplication
            private set
    }
}
