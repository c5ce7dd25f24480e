package com.galravex.lib.db.statistics

import android.content.ContentValues
import com.galravex.lib.db.GMDBHelper

class StatisticsEntity(val id: Long, val json: String)

/**
 * Statistics events that could not be sent, as JSON, sent again at the next init.
 */
object StatisticsSql {

    fun insert(json: String) {
        val values = ContentValues()
        values.put("json", json)
        GMDBHelper.db().insert("statistics", null, values)
    }

    fun query(): List<StatisticsEntity> =
        GMDBHelper.rows("SELECT id, json FROM statistics ORDER BY id") { StatisticsEntity(it.getLong(0), it.getString(1)) }

    fun delete(id: Long) {
        GMDBHelper.db().delete("statistics", "id = ?", arrayOf(id.toString()))
    }
}
