package com.galravex.lib.authentication

import android.content.Context

/** The pay module's service; type is the pay permission from the server (1 = granted). */
interface PayModuleInterface {
    fun payModuleInit(context: Context, type: Int)
}
