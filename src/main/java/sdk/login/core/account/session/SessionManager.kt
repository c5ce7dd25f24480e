package sdk.login.core.account.session

import com.galravex.login.SDKLoginManager

/**
 * The state of one login attempt (the account's log-off flag), cleared once the attempt ends.
 */
class SessionManager private constructor() {

    fun clearSession() {
        SDKLoginManager.setAccountLogOffing(0)
    }

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = instance
    }
}
