/*
 * Declares a Room table holding one Long primary key, with a memberless DAO.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class MobileId(@PrimaryKey val id: Long)

@Dao
interface MobileIdDao
