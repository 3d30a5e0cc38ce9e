/*
 * Declares the Room database file tea.db, which holds the Tea entity and hands out its TeaDao.
 * FlavourConverter is registered here for every entity. The companion keeps one shared instance
 * that is built lazily on first request.
 */
package com.velvazo.teadiary.repository

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [Tea::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(FlavourConverter::class)
abstract class TeaDatabase : RoomDatabase() {

    abstract fun getTeaDao(): TeaDao

    companion object {
        @Volatile
        private var INSTANCE: TeaDatabase? = null

        fun getDatabase(context: Context): TeaDatabase {
            // The volatile read skips the lock once the instance exists; the second check inside
            // synchronized stops two threads from each building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): TeaDatabase {
            return Room
                .databaseBuilder(
                    context.applicationContext,
                    TeaDatabase::class.java,
                    "tea.db"
                )
                .build()
        }
    }

}
