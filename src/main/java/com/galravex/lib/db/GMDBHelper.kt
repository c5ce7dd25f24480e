package com.galravex.lib.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder

/**
 * The SDK's one SQLite database, in the context the SDK holds: saved password logins, pay orders
 * to check again, statistics not yet sent and buffered APM logs.
 */
class GMDBHelper private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "gm_sdk.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE password_login (account TEXT PRIMARY KEY, password TEXT)")
        db.execSQL("CREATE TABLE pay_order (order_no TEXT PRIMARY KEY, time TEXT, prod_id TEXT, price TEXT)")
        db.execSQL("CREATE TABLE statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)")
        db.execSQL("CREATE TABLE track_log (id INTEGER PRIMARY KEY AUTOINCREMENT, param_json TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private var helper: GMDBHelper? = null

        /** A new helper when the SDK holds another application context. */
        @Synchronized
        fun db(): SQLiteDatabase {
            val context = SDKContextHolder.getApplicationContext()
            val current = helper?.takeIf { it.context === context }
                ?: GMDBHelper(context).also { helper?.close(); helper = it }
            return current.writableDatabase
        }

        fun <T> rows(sql: String, read: (Cursor) -> T): List<T> =
            db().rawQuery(sql, null).use { cursor ->
                val list = ArrayList<T>()
                while (cursor.moveToNext()) {
                    list.add(read(cursor))
                }
                list
            }
    }
}
