package com.galravex.lib.authentication

import android.content.Context

/** The ad attribution module's service; type is its permission from the server (1 = granted). */
interface TripartiteModuleInterface {
    fun tripartiteModuleInit(context: Context, type: Int)

    fun tripartitePreLInit(context: Context)
}
