/*
 * Opens the SQLite file that keeps stored events, one id and one data blob per row. onCreate
 * builds the events table, and an upgrade drops it and builds it again.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

class EventDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "stack_analytics.sqlite", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS 'events' (id INTEGER PRIMARY KEY, data BLOB)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (StackAnalyticsService.Logger.isEnabled) {
            Log.d(
                "StackAnalytics",
                "Event [Store] Upgrade not implemented, recreate database."
            )
        }
        // Dropping the table first means an upgrade loses every stored event. The create statement
        // matches onCreate, so both paths leave the same schema.
        db.execSQL("DROP TABLE IF EXISTS 'events'")
        db.execSQL("CREATE TABLE IF NOT EXISTS 'events' (id INTEGER PRIMARY KEY, data BLOB)")
    }
}
