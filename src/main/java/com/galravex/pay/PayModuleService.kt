/*
 * Starts the pay module only for type 1, calling GMPayManager.onPayInit and setting
 * SDKConstant.IS_INIT_PAY; any other type just logs an error.
 */
package com.galravex.pay

import android.content.Context
import android.util.Log

import com.galravex.lib.authentication.PayModuleInterface
import com.galravex.lib.constant.SDKConstant

class PayModuleService : PayModuleInterface {
    override fun payModuleInit(context: Context, type: Int) {
        if (type == 1) {
            GMPayManager.onPayInit(type)
            SDKConstant.IS_INIT_PAY = true
        } else {
            Log.e("SDKConfigure", "支付模块没有权限，请联系运营获取权限")
        }
    }
}
