/*
 * The app's Room database, holding the single videos table. getInstance builds it once per process
 * from the application context, so every caller shares one connection pool and one set of
 * invalidation trackers for the observed Flow.
 */
package com.example.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.VideoItem

@Database(entities = [VideoItem::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun videoDao(): VideoDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "video_gallery.db"
                ).build().also { instance = it }
            }
    }
}
