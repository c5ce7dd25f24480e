package com.galravex.lib.authentication

import android.content.Context

/** The privacy and device id module's service. */
interface SecurityModuleInterface {
    fun securityModuleInit(context: Context)

    fun getSMDeviceId(): String
}
