package com.galravex.lib.db.login

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.galravex.lib.db.GMDBHelper

class PasswordLoginBean(val account: String, val password: String)

/**
 * The accounts logged in with a password, for the account drop-down; the latest first.
 */
object PasswordLoginSql {

    /** Saving an account again replaces its password and makes it the latest. */
    fun insert(account: String, password: String) {
        val values = ContentValues()
        values.put("account", account)
        values.put("password", password)
        GMDBHelper.db().insertWithOnConflict("password_login", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun query(): List<PasswordLoginBean> =
        GMDBHelper.rows("SELECT account, password FROM password_login ORDER BY rowid DESC") {
            PasswordLoginBean(it.getString(0), it.getString(1))
        }

    fun delete(account: String) {
        GMDBHelper.db().delete("password_login", "account = ?", arrayOf(account))
    }
}
