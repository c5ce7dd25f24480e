package com.galravex.lib.db.track

import android.content.ContentValues
import com.galravex.lib.db.GMDBHelper

class TrackLogEntity(val id: Long, val paramJson: String)

/**
 * APM reports (JSON) buffered until the APM module is ready; read and cleared all at once.
 */
object TrackLogSql {

    fun insert(json: String) {
        val values = ContentValues()
        values.put("param_json", json)
        GMDBHelper.db().insert("track_log", null, values)
    }

    fun query(): List<TrackLogEntity> =
        GMDBHelper.rows("SELECT id, param_json FROM track_log ORDER BY id") { TrackLogEntity(it.getLong(0), it.getString(1)) }

    fun delete() {
        GMDBHelper.db().delete("track_log", null, null)
    }
}
