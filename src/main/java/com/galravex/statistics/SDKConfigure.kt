/*
 * Starts the SDK. It stores the context and credentials, starts the security and tripartite
 * modules, refreshes the statistics token, then asks the server which features are allowed. The
 * InitBean answer is handed out: pay and tripartite get theirs through their services, while APM
 * and the login flag are set by reflection. Modules are reached by class name, so a module absent
 * from the build is skipped. The caller learns the outcome through InitCallback only after the
 * init request answers.
 */
package com.galravex.statistics

import android.app.Activity
import android.util.Log
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.PayModuleInterface
import com.galravex.lib.authentication.SecurityModuleInterface
import com.galravex.lib.authentication.TripartiteModuleInterface
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.constant.StatisConstant

/**
 * The SDK's start. The server's answer holds each module's permission (the SDK's licence); each
 * module present in the build gets its own through its service.
 */
object SDKConfigure {
    private const val TAG = "SDKConfigure"

    @JvmStatic
    fun init(activity: Activity, appId: String, appKey: String, channel: String, callback: InitCallback?) {
        SDKContextHolder.setContext(activity)
        // read once: a second init keeps what the modules set since (e.g. apmUrl)
        if (HttpConstant.baseURL == null) {
            HttpConstant.init(activity)
        }
        // These are written before the module inits and requests below run.
        SDKConstant.SDK_APP_ID = appId
        SDKConstant.SDK_APP_KEY = appKey
        SDKConstant.SDK_CHANNEL = channel
        GMSDKUtil.setInitParameter(appId, appKey, channel)

        // The security module starts first and synchronously; without its class the call is
        // skipped.
        create<SecurityModuleInterface>("com.galravex.security.SecurityModuleService")?.securityModuleInit(activity)
        val tripartite = create<TripartiteModuleInterface>("com.galravex.tripartite.TripartiteModuleService")
        // The tripartite service is kept for the second stage, when the server's permission
        // arrives.
        tripartite?.tripartitePreLInit(activity)
        // the token first: the modules that the permissions start send their first events with it
        StatisConstant.refreshStsToken { refreshed ->
            if (refreshed) {
                // Stored events are sent only after a successful refresh; the init request follows
                // either way.
                StatisManager.sendStored()
            }
            StatisRequest(StatisConstant.INIT_PATH).apply {
                setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<InitBean>>() {
                    override fun onRequestSuccess(bean: ResponseBean<InitBean>?) {
                        // A success without data falls back to a default InitBean, so the modules
                        // still start, with its default values.
                        val permission = bean?.data ?: InitBean()
                        create<PayModuleInterface>("com.galravex.pay.PayModuleService")?.payModuleInit(activity, permission.pay)
                        tripartite?.tripartiteModuleInit(activity, permission.tripartite)
                        // ApmManager.init is invoked as a static method with a null receiver and
                        // takes three ints: n, r and c from the answer.
                        reflect { Class.forName("com.galravex.apm.ApmManager").getMethod("init", Int::class.java, Int::class.java, Int::class.java).invoke(null, permission.n, permission.r, permission.c) }
                        // setAccessible lets a private static USE_LOGIN be written; setInt needs
                        // the field to be an int.
                        reflect { Class.forName("com.galravex.login.LoginConstants").getDeclaredField("USE_LOGIN").apply { isAccessible = true }.setInt(null, permission.login) }
                        // initSuccess fires only after every module call above has returned.
                        callback?.initSuccess()
                    }

                    override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                        Log.e(TAG, "init: ${defeat?.code} ${defeat?.msg}")
                        // A missing code is reported as -1 and a missing message as an empty
                        // string, and no module receives a permission.
                        callback?.initError(defeat?.code ?: -1, defeat?.msg.orEmpty())
                    }
                })
                // The JSON body carries only appid and channel.
                sendPostJsonRequest(mutableMapOf<String, Any>("appid" to appId, "channel" to channel))
            }
        }
    }

    /** A module's service, or null when the module is not in the build. */
    private inline fun <reified T> create(name: String): T? =
        reflect { Class.forName(name).getDeclaredConstructor().newInstance() as T }

    /**
     * Only ClassNotFoundException turns into null; any other reflective exception, such as a
     * missing method or field, propagates out of init.
     */
    private inline fun <T> reflect(block: () -> T): T? = try {
        block()
    } catch (e: ClassNotFoundException) {
        Log.i(TAG, "not in the build: ${e.message}")
        null
    }
}
