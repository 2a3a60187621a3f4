/*
 * Room table RewardStatusTotal, keyed only by id, with a DAO that declares no queries.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class RewardStatusTotal(@PrimaryKey val id: Long)

@Dao
interface RewardStatusTotalDao
