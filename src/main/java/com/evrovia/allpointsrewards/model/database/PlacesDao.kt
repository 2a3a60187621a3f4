/*
 * Room table Places, keyed by id alone; its DAO declares no queries.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Places(@PrimaryKey val id: Long)

@Dao
interface PlacesDao
