package com.galravex.login

import com.galravex.lib.db.login.PasswordLoginSql

/**
 * Keeps an account that logged in with its password for the password page's drop-down: one row
 * per account, with its latest password, the latest account first.
 */
object SavePasswordLoginAccount {
    fun saveAccount(account: String, password: String) {
        PasswordLoginSql.insert(account, password)
    }
}
