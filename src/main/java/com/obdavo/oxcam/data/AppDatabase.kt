package com.obdavo.oxcam.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Schema version 8 must be raised whenever CameraEntity's columns change.
 */
@Database(entities = [CameraEntity::class], version = 8, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cameraDao(): CameraDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        fun get(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check under the lock stops racing threads from each building a
                // database.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ipcam.db"
                // No migrations from earlier schemas exist, so an older database is recreated
                // rather than failing every access.
                ).fallbackToDestructiveMigration().build().also { instance = it }
            }
    }
}
