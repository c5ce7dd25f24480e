package com.galravex.telribex.util

import app.telribex.support.SdkContext
import org.json.JSONObject

object TelriBexUrlConstant {
    /** The cloud phone server; when null it is read from "baseUrl" of the settings file. */
    var BASE_URL: String? = null

    fun baseUrl(): String {
        if (BASE_URL == null) {
            BASE_URL = SdkContext.currentActivity?.assets?.open("xqhy_telriBex_sdk.json")?.bufferedReader()
                ?.use { JSONObject(it.readText()).optString("baseUrl") }
        }
        // The request paths start with "/".
        return BASE_URL.orEmpty().trimEnd('/')
    }
}
