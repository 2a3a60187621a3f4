/*
 * Declares the Room database for data that may be discarded between sessions: dashboard widgets,
 * featured deals, notifications, places, previous locations, mobile ids and reward status. create
 * opens it with a destructive migration fallback, so a schema version change drops the stored rows
 * instead of failing. refreshAsync wraps the cache repository's refresh so it runs off the calling
 * thread.
 */
package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgets
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsDao
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDeals
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgress
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotal
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalDao
import com.evrovia.allpointsrewards.model.database.Notifications
import com.evrovia.allpointsrewards.model.database.NotificationsDao
import com.evrovia.allpointsrewards.model.database.Places
import com.evrovia.allpointsrewards.model.database.PlacesDao
import com.evrovia.allpointsrewards.model.database.PreviousLocationItem
import com.evrovia.allpointsrewards.model.database.PreviousLocationItemDao
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdDao
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Store data here that can be deleted between sessions.
 */
@Database(
    entities = [DashboardWidgets::class, FeaturedDeals::class, Notifications::class, Places::class,
      PreviousLocationItem::class, MobileId::class, RewardStatusProgress::class, RewardStatusTotal::class],
    version = 1, exportSchema = false)
abstract class VolatileDatabase : RoomDatabase() {
  abstract fun getDashboardWidgetsDao(): DashboardWidgetsDao

  abstract fun getFeaturedDealsDao(): FeaturedDealsDao

  abstract fun getNotificationsDao(): NotificationsDao

  abstract fun getPlacesDao(): PlacesDao

  abstract fun getPreviousLocationItemDao(): PreviousLocationItemDao

  abstract fun getMobileIdDao(): MobileIdDao

  abstract fun getRewardStatusProgressDao(): RewardStatusProgressDao

  abstract fun getRewardStatusTotalDao(): RewardStatusTotalDao

  companion object {
    /**
     * Blocks the thread it runs on; only refreshAsync calls it, and then on the io scheduler.
     */
    private fun refreshInBackground() {
      AllPointRewardsApplication.instance.cacheRepository.refresh()
    }

    /**
     * Each call returns a new instance. The application context is used so a passed-in Activity
     * context is not retained.
     */
    fun create(context: Context): VolatileDatabase =
        Room.databaseBuilder(
            context.applicationContext,
            VolatileDatabase::class.java, "ONI-Volatile.db"
        ).apply {
          // On a version mismatch with no migration path, Room recreates the tables rather than
          // throwing.
          fallbackToDestructiveMigration()
        }.build()

    /**
     * Nothing runs until subscribed. It emits Unit when refresh returns and carries any exception
     * from it as an error.
     */
    fun refreshAsync(): Single<Unit> =
        Single.fromCallable { refreshInBackground() }
            .subscribeOn(Schedulers.io())
  }
}
