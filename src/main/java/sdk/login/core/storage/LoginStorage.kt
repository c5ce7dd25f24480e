/*
 * Keeps login data in the private "xqhy_sp_login" preferences. Saving a login does more than store
 * it: it writes the values synchronously and sets the X-Token header for later HTTP requests. It
 * then passes the uid to StatisManager and sends a LoadSdkDataRequest.
 */
package sdk.login.core.storage

import android.content.Context
import android.content.SharedPreferences
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.statistics.StatisManager
import login.presenter.LoadSdkDataCallback
import xqg.xqh.xqg.request.LoadSdkDataRequest

/**
 * Description: 登陆存储的信息
 */
object LoginStorage {
    fun getPrefs(): SharedPreferences {
        return SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
    }

    fun getEditor(): SharedPreferences.Editor {
        return getPrefs().edit()
    }

    fun saveLoginInfo(uid: String?, token: String?, username: String?, phone: String?, ageStatus: Int?, chat_service: String?) {
        val editor = getEditor()
        editor.putString("xqhy_uid", uid)
        editor.putString("X-Token", token)
        editor.putString("username", username)
        editor.putString("xqhy_phone", phone)
        // A null ageStatus is stored as 0.
        editor.putInt("xqhy_age_status", if (ageStatus == null) 0 else ageStatus)
        editor.putString("chat_service", chat_service)
        // commit writes synchronously, so the values are stored before the header is set and the
        // follow-up request is sent.
        editor.commit()
        HttpRequestHelper.addHeader("X-Token", token)
        if (uid != null) {
            StatisManager.setLogin(uid)
        }
        // Sent after every save, including saves from registration and login.
        val request = LoadSdkDataRequest()
        request.setCallBack(LoadSdkDataCallback())
        request.sendPostRequest()
    }

    /**
     * Overwrites only the phone and leaves uid, token and the other values in place.
     */
    fun savePhone(phone: String) {
        val editor = getEditor()
        editor.putString("xqhy_phone", phone)
        editor.commit()
    }
}
