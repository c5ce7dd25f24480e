/*
 * Starts the third-party module. Only type 1 configures TripartiteSdkManager, initializes it with
 * the context and sets SDKConstant.IS_INIT_TRIPARTITE; other types only log an error. preInit has
 * no type check.
 */
package com.galravex.tripartite

import android.content.Context
import android.util.Log

import com.galravex.lib.authentication.TripartiteModuleInterface
import com.galravex.lib.constant.SDKConstant

class TripartiteModuleService : TripartiteModuleInterface {
    override fun tripartiteModuleInit(context: Context, type: Int) {
        if (type == 1) {
            TripartiteSdkManager.tripartiteSdkInit(type)
            TripartiteSdkManager.init(context, true)
            SDKConstant.IS_INIT_TRIPARTITE = true
            Log.i("SDKConfigure", "三方模块初始化成功")
        } else {
            Log.e("SDKConfigure", "三方模块没有权限，请联系运营获取权限")
        }
    }

    override fun tripartitePreLInit(context: Context) {
        TripartiteSdkManager.preInit(context)
    }
}
