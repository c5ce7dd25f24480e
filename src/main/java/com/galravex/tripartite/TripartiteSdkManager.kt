/*
 * Routes game lifecycle and business events to the one analytics library that SDK_TRIPARTITE
 * selects, so a caller makes one call and only that library's branch runs. Every event method
 * first requires mType to equal 1, and only tripartiteSdkInit sets it, so tripartiteSdkInit must
 * run before init and the event calls; preInit works without it and fills in the channel ids. Each
 * branch then checks that the selected library's config values are non-empty before calling it,
 * and when LAUNCH_MODEL is set it also records the call through StatisManager. Payments take a
 * separate path: onPay and tripartiteSdkInit only send server order checks through
 * checkOrderStatus, and the payment reports themselves sit in the internal onPaySubmit.
 * StateHolder.userId carries the id from onLogin or onRegister into the MobclickAgent order and
 * payment reports.
 */
package com.galravex.tripartite

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.reyun.tracking.sdk.InitParameters
import com.reyun.tracking.sdk.Tracking
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.HttpConstant.GAT_TRIPARTITE
import com.galravex.lib.network.net.HttpConstant.LAUNCH_MODEL
import com.galravex.lib.network.net.HttpConstant.MONITOR_TRIPARTITE
import com.galravex.lib.network.net.HttpConstant.SDK_AD_CHANNEL
import com.galravex.lib.network.net.HttpConstant.SDK_GDT_ID
import com.galravex.lib.network.net.HttpConstant.SDK_GDT_KEY
import com.galravex.lib.network.net.HttpConstant.SDK_JL_CHANNEL
import com.galravex.lib.network.net.HttpConstant.SDK_JL_KEY
import com.galravex.lib.network.net.HttpConstant.SDK_KS_CHANNEL
import com.galravex.lib.network.net.HttpConstant.SDK_KS_KEY
import com.galravex.lib.network.net.HttpConstant.SDK_KS_NAME
import com.galravex.lib.network.net.HttpConstant.SDK_PROMOTE_INFO
import com.galravex.lib.network.net.HttpConstant.SDK_PROMOTE_KS
import com.galravex.lib.network.net.HttpConstant.SDK_RY_CHANNEL
import com.galravex.lib.network.net.HttpConstant.SDK_RY_KEY
import com.galravex.lib.network.net.HttpConstant.SDK_TRIPARTITE
import com.galravex.lib.network.net.HttpConstant.SDK_UM_CHANNEL
import com.galravex.lib.network.net.HttpConstant.SDK_UM_KEY
import com.galravex.lib.network.net.HttpConstant.TIKTOK_TRIPARTITE
import com.galravex.lib.network.net.HttpConstant.TRACKING_TRIPARTITE
import com.galravex.lib.network.net.HttpConstant.UMENG_TRIPARTITE
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.TimeUtils
import com.galravex.statistics.StatisManager
import org.json.JSONException
import org.json.JSONObject
import ks.monitor.sdk.core.GameDurationHelper
import ks.monitor.sdk.core.KsConfigCallback
import ks.monitor.sdk.core.KsLog
import ks.monitor.sdk.core.KsSdk
import ks.monitor.sdk.event.KsEvent
import ks.monitor.sdk.net.KsConfigRequest
import ks.monitor.sdk.net.KsNetwork
import thirdparty.apk.channel.reader.ApkChannelReader
import thirdparty.tiktok.channel.hume.apk.config.ChannelConfig
import thirdparty.tiktok.report.TikTokSdk
import thirdparty.tiktok.report.logger.GameReportLogger
import thirdparty.tiktok.util.BoolConverter
import thirdparty.tripartite.helper.pay.OrderStatusRequest
import thirdparty.tripartite.helper.tiktok.TikTokInitializer
import app.state.StateHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * 三方统计SDK的统一调用入口
 */
object TripartiteSdkManager {
    /**
     * Gate for every event method: only the value 1 lets a call through. It starts at 0, so any
     * call made before tripartiteSdkInit either logs the permission message or, for onExit,
     * onPause and onResume, does nothing at all. preInit, onPay and checkOrderStatus do not read
     * it.
     */
    private var mType: Int = 0

    /**
     * 支付成功后 校验此订单是否是服务器的正确订单
     */
    private fun checkOrderStatus(order: String, product_id: String, payment_channel: String, amount: String) {
        // Each call builds a new CheckOrderStatusCallback bound to this order id, so every check
        // gets its own callback.
        val request = OrderStatusRequest()
        request.setCallBack(CheckOrderStatusCallback(order))
        // The request body sends the selected library constant as platform_id alongside the order
        // fields. The amount travels as the string its caller built, so an Int 6 from onPay
        // arrives as "6", while tripartiteSdkInit passes the stored price string unchanged.
        request.sendPostRequest(
            mutableMapOf<String, Any>(
                "order" to order,
                "platform_id" to SDK_TRIPARTITE,
                "product_id" to product_id,
                "pay_channel" to payment_channel,
                "amount" to amount
            )
        )
    }

    /**
     * @description 三方初始化
     */
    @JvmStatic
    fun init(context: Context, isDebug: Boolean) {
        // Without the gate value from tripartiteSdkInit, init skips every library and only logs
        // the permission message in the else branch at the end.
        if (mType == 1) {
            // SDK_TRIPARTITE is compared against the five library constants. A value that matches
            // none of them falls through the when, so no library is initialized and nothing is
            // logged.
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    // The first matching condition decides isInit. It stays true only when
                    // SDK_GDT_ID and SDK_GDT_KEY are both non-null and non-empty; otherwise the
                    // SDKConfigure log names the missing setting and GDTAction is left
                    // uninitialized.
                    val isInit = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isInit) {
                        // Initialization is followed at once by a START_APP action. onResume sends
                        // the same action on each call, so a caller that invokes both init and
                        // onResume at launch sends it twice.
                        GDTAction.init(context, SDK_GDT_ID, SDK_GDT_KEY)
                        GDTAction.logAction("START_APP")
                        // LAUNCH_MODEL only adds a record through StatisManager; the library calls
                        // above it run whether or not it is set. The same pattern repeats in every
                        // branch of this object.
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_Init",
                                mutableMapOf<String, Any>("gdt_init" to "广点通init")
                            )
                        }
                    }
                }

                UMENG_TRIPARTITE -> {//友盟
                    val isInit = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        // Both SDK_UM_KEY and SDK_UM_CHANNEL are required. preInit and every other
                        // MobclickAgent branch repeat this same test, so a missing value disables
                        // every MobclickAgent call, not just this one.
                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isInit) {
                        // The policy grant is submitted as true before UMConfigure.init, so
                        // consent is reported as given on every init through this path. The grant
                        // uses the application context from SDKContextHolder, while init uses the
                        // context passed in.
                        UMConfigure.submitPolicyGrantResult(SDKContextHolder.getApplicationContext(), true)
                        UMConfigure.setLogEnabled(isDebug)
                        UMConfigure.init(context, SDK_UM_KEY, SDK_UM_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "umEvent_init",
                                mutableMapOf<String, Any>("um_init" to "友盟init")
                            )
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isInit = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        // KsSdk requires SDK_KS_KEY and SDK_KS_NAME here. SDK_KS_CHANNEL is not
                        // checked and is stored on the instance below whatever its value.
                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isInit) {
                        // KsSdk holds one shared instance. Locking on it keeps two concurrent init
                        // calls from both running the setup block.
                        val ksSdk = KsSdk.Holder.instance
                        synchronized(ksSdk) {
                            // 只初始化一次
                            if (!ksSdk.initialized) {
                                // The flag is raised first inside the lock. A second init call,
                                // even with a different context or isDebug, therefore leaves the
                                // stored context, ids and log settings exactly as the first call
                                // set them.
                                ksSdk.initialized = true
                                // Only the application context is stored, so the shared KsSdk
                                // keeps no reference to an Activity passed in as context.
                                val appContext = context.applicationContext
                                ksSdk.context = appContext
                                ksSdk.appId = SDK_KS_KEY
                                ksSdk.appName = SDK_KS_NAME
                                ksSdk.channel = SDK_KS_CHANNEL
                                ksSdk.packageName = appContext.packageName
                                KsLog.tag = "KS_LOG" + "_" + "1.0.15"
                                KsLog.isDebug = isDebug
                                KsLog.init(ksSdk.context)
                                // 异步拉取采集配置
                                val network = KsNetwork.Holder.instance
                                val callback = KsConfigCallback(ksSdk)
                                network.executor.execute(
                                    KsConfigRequest(
                                        "https://api.e.kuaishou.com/rest/config/client/v1/open/sdkGatherConfig",
                                        callback
                                    )
                                )
                            }
                        }
                        // This line sits outside the once-only block. Every init call with valid
                        // config therefore reports EVENT_ACTIVE, including repeated calls that
                        // skip setup.
                        KsSdk.Holder.instance.report(KsEvent("EVENT_ACTIVE"))
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_Init",
                                mutableMapOf<String, Any>("ks_init" to "快手init")
                            )
                        }
                    }
                }

                TRACKING_TRIPARTITE -> { // 热云
                    val isInit = when {
                        TRACKING_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_RY_KEY.isNullOrEmpty() || SDK_RY_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "热云AppKey或热云Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isInit) {
                        // InitParameters carries only the key and the channel.
                        // Tracking.setDebugMode is called before initWithKeyAndChannelId so that
                        // the debug setting is in place when initialization runs.
                        val initParameters = InitParameters()
                        initParameters.appKey = SDK_RY_KEY
                        initParameters.channelId = SDK_RY_CHANNEL
                        Tracking.setDebugMode(isDebug)
                        // The cast to Application throws ClassCastException if SDKContextHolder
                        // returns a context of another class. Unlike the other branches, this one
                        // ignores the context argument.
                        Tracking.initWithKeyAndChannelId(SDKContextHolder.getApplicationContext() as Application, initParameters)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent("ryEvent_Init", mutableMapOf<String, Any>("ry_init" to "热云init"))
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    // Unlike the other branches, this one runs no config check and hands init
                    // straight to TikTokInitializer with the same context and isDebug. The
                    // SDK_JL_KEY and SDK_JL_CHANNEL checks appear only in the event methods.
                    TikTokInitializer.start(context, isDebug)
                }
            }
        } else {
            // Reached whenever mType is not 1, which includes every call made before
            // tripartiteSdkInit.
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description 创建角色的时候调用
     */
    @JvmStatic
    fun onCreateRole(role_id: String, role_name: String) {
        // The ActionUtils, MobclickAgent and KsSdk branches receive role_name, while the TikTokSdk
        // branch sends only role_id, as gamerole_id. A Tracking selection has no branch here, so
        // nothing is sent and nothing is logged.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        ActionUtils.onCreateRole(role_name)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onCreateRole",
                                mutableMapOf<String, Any>("gdt_onCreateRole" to "广点通onCreateRole")
                            )
                        }
                    }
                }

                UMENG_TRIPARTITE -> {//友盟
                    val isReport = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        val data: MutableMap<String, String> = mutableMapOf()
                        data["role"] = role_name
                        // Sent as the __create_role event with a one-entry map. getContext is used
                        // here, while init and onExit use getApplicationContext.
                        MobclickAgent.onEvent(SDKContextHolder.getContext(), "__create_role", data)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "umEvent_onCreateRole",
                                mutableMapOf<String, Any>("um_onCreateRole" to "友盟onCreateRole")
                            )
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // roleName is the only field set on the event, so the role id never
                        // reaches KsSdk.
                        val event = KsEvent("EVENT_GAME_CREATE_ROLE")
                        event.roleName = role_name
                        KsSdk.Holder.instance.report(event)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onCreateRole",
                                mutableMapOf<String, Any>("ks_onCreateRole" to "快手onCreateRole")
                            )
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    val isReport = when {
                        TIKTOK_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        // The TikTokSdk branches check SDK_JL_KEY and SDK_JL_CHANNEL, but this
                        // object never passes those values on; they only decide whether the event
                        // is sent.
                        SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Only JSONException is caught. If it is thrown the event is not sent and
                        // the failure goes to GameReportLogger. This branch records nothing
                        // through StatisManager, even when LAUNCH_MODEL is set.
                        try {
                            val jsonObject = JSONObject()
                            jsonObject.put("gamerole_id", role_id)
                            TikTokSdk.reporter.onEventWithType("create_gamerole", jsonObject, 1)
                        } catch (e: JSONException) {
                            GameReportLogger.getInstance().error(
                                Collections.singletonList("GameReportHelper"),
                                "JSON handle failed",
                                e
                            )
                        }
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description 自定义事件
     */
    @JvmStatic
    fun onCustomEvents(event_name: String, paramsObj: JSONObject) {
        // Each library receives a custom event differently: GDTAction gets the name and the
        // object, KsSdk gets only the name, Tracking gets the parameters converted to a map, and
        // TikTokSdk gets the name and the object. A MobclickAgent selection has no branch, so
        // custom events are dropped for it without a log.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // The StatisManager record below stores paramsObj.toString(), a string
                        // snapshot of the parameters taken after the library call returns.
                        GDTAction.logAction(event_name, paramsObj)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onCustomEvents",
                                LinkedHashMap<String, Any>().apply {
                                    put("gdt_onCustomEvents", "广点通自定义事件")
                                    put("gdt_actionType", event_name)
                                    put("gdt_actionParam", paramsObj.toString())
                                }
                            )
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // All custom events share the EVENT_KEY_PATH_OPTIMIZATION type and differ
                        // only in actionName. paramsObj is not attached, so its values never reach
                        // KsSdk.
                        val event = KsEvent("EVENT_KEY_PATH_OPTIMIZATION")
                        event.actionName = event_name
                        KsSdk.Holder.instance.report(event)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onCustomEvents",
                                LinkedHashMap<String, Any>().apply {
                                    put("ks_onCustomEvents", "快手自定义事件")
                                    put("ks_actionName", event_name)
                                }
                            )
                        }
                    }
                }

                TRACKING_TRIPARTITE -> {//热云
                    val isReport = when {
                        TRACKING_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_RY_KEY.isNullOrEmpty() || SDK_RY_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "热云AppKey或热云Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // The parameters make a round trip: paramsObj is serialized to a string,
                        // and JsonUtils.getMap turns that string back into a map for
                        // Tracking.setEvent. For example, {"level":3} becomes a map with the
                        // single key level.
                        Tracking.setEvent(event_name, JsonUtils.getMap(paramsObj.toString()))
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ryEvent_onCustomEvents",
                                LinkedHashMap<String, Any>().apply {
                                    put("ry_onCustomEvents", "热云自定义事件")
                                    put("ry_actionName", event_name)
                                }
                            )
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    val isReport = when {
                        TIKTOK_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // This call has no try block, unlike the other TikTokSdk calls, and it
                        // records nothing through StatisManager.
                        TikTokSdk.reporter.onEvent(event_name, paramsObj)
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description SDK退出时调用 退出APP时请调用
     */
    @JvmStatic
    fun onExit() {
        // Only MobclickAgent and Tracking have exit calls. For any other selection, and whenever
        // mType is not 1, the method does nothing and logs nothing.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                UMENG_TRIPARTITE -> {//友盟
                    val isReport = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // onKillProcess gets the application context from SDKContextHolder, not an
                        // Activity.
                        MobclickAgent.onKillProcess(SDKContextHolder.getApplicationContext())
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "umEvent_exitGame",
                                mutableMapOf<String, Any>("um_exitGame" to "友盟退出")
                            )
                        }
                    }
                }

                TRACKING_TRIPARTITE -> {//热云
                    val isReport = when {
                        TRACKING_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_RY_KEY.isNullOrEmpty() || SDK_RY_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "热云AppKey或热云Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        Tracking.exitSdk()
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ryEvent_exitGame",
                                mutableMapOf<String, Any>("ry_exitGame" to "热云退出")
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * @description 登录之后调用
     */
    @JvmStatic
    fun onLogin(method: String, userId: String) {
        // Each branch takes different inputs: ActionUtils and TikTokSdk get method, while
        // MobclickAgent and Tracking get userId. Success is reported as true in every branch. A
        // KsSdk selection has no login branch, so nothing is sent for it.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // The second argument is the constant true, because this method has no
                        // failed-login path. userId is not passed to ActionUtils.
                        ActionUtils.onLogin(method, true)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onLogin",
                                mutableMapOf<String, Any>("gdt_onLogin" to "广点通onLogin")
                            )
                        }
                    }
                }

                UMENG_TRIPARTITE -> {//友盟
                    val isReport = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // The user id is kept in StateHolder.userId. onOrderSubmit and onPaySubmit
                        // send it as userid, so those events carry the id stored by the most
                        // recent login or registration.
                        StateHolder.userId = userId
                        val data: MutableMap<String, String> = mutableMapOf()
                        data["userid"] = userId
                        MobclickAgent.onEvent(SDKContextHolder.getContext(), "__login", data)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "umEvent_onLogin",
                                mutableMapOf<String, Any>("um_onLogin" to "友盟onLogin")
                            )
                        }
                    }
                }

                TRACKING_TRIPARTITE -> {//热云
                    val isReport = when {
                        TRACKING_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_RY_KEY.isNullOrEmpty() || SDK_RY_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "热云AppKey或热云Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Tracking gets userId as its login id. method is not used in this branch.
                        Tracking.setLoginSuccessBusiness(userId)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ryEvent_onLogin",
                                mutableMapOf<String, Any>("ry_onLogin" to "热云onLogin")
                            )
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    val isReport = when {
                        TIKTOK_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        try {
                            val jsonObject = JSONObject()
                            jsonObject.put("method", method)
                            // is_success goes through BoolConverter rather than as a raw Boolean,
                            // here and in onRegister and onPaySubmit. userId is not sent to
                            // TikTokSdk.
                            jsonObject.put("is_success", BoolConverter.convert(true))
                            TikTokSdk.reporter.onEventWithType("log_in", jsonObject, 1)
                        } catch (e: JSONException) {
                            GameReportLogger.getInstance().error(
                                Collections.singletonList("GameReportHelper"),
                                "JSON handle failed",
                                e
                            )
                        }
                        // The StatisManager record reads ssid, did and iid from the reporter after
                        // the event is sent. It still runs when the JSON step threw, because the
                        // catch block does not return.
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent("tiktokEvent_onLogin",
                                LinkedHashMap<String, Any>().apply {
                                    put("tiktok_ssid", TikTokSdk.reporter.ssid)
                                    put("tiktok_did", TikTokSdk.reporter.did)
                                    put("tiktok_installID", TikTokSdk.reporter.iid)
                                })
                        }
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description 订单提交时
     */
    @JvmStatic
    fun onOrderSubmit(type: String, name: String, id: String, price: Int) {
        // price is an Int, and each library gets its own conversion: a String for MobclickAgent, a
        // Double for KsSdk and a Float for Tracking. For example, price 30 becomes "30", 30.0 and
        // 30.0f. The ActionUtils branch does not pass price at all, and a TikTokSdk selection has
        // no branch here.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Only type, name and id come from the caller. The other arguments are
                        // fixed, among them a count of 1 and the currency CNY.
                        ActionUtils.onCheckout(type, name, id, 1, false, "", "CNY", true)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onCheckout",
                                mutableMapOf<String, Any>(
                                    "product_type" to type,
                                    "product_name" to name,
                                    "product_id" to id,
                                    "product_num" to 1,
                                    "isSuccess" to true,
                                    "gdt_onCheckout" to "广点通下单成功",
                                )
                            )
                        }
                    }
                }

                UMENG_TRIPARTITE -> {//友盟
                    val isReport = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        val data: MutableMap<String, String> = mutableMapOf()
                        // userid is read from StateHolder.userId, not passed in. If neither login
                        // nor registration has run through this path, it is whatever value
                        // StateHolder already holds.
                        data["userid"] = StateHolder.userId
                        // orderid here is the id parameter. type is not sent to MobclickAgent.
                        data["orderid"] = id
                        data["item"] = name
                        data["amount"] = price.toString()
                        MobclickAgent.onEvent(SDKContextHolder.getContext(), "__submit_payment", data)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent("umEvent_onOrderSubmit",
                                LinkedHashMap<String, Any>().apply {
                                    put("userid", StateHolder.userId)
                                    put("orderid", id)
                                    put("amount", price.toString())
                                    put("um_onOrderSubmit", "友盟下单成功")
                                })
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        val event = KsEvent("EVENT_ORDER_SUBMIT")
                        // Only the amount is attached to the event, so the order id, name and type
                        // never reach KsSdk.
                        event.amount = price.toDouble()
                        KsSdk.Holder.instance.report(event)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onOrderSubmit",
                                mutableMapOf<String, Any>(
                                    "amount" to price.toDouble(),
                                    "ks_onOrderSubmit" to "快手下单成功"
                                )
                            )
                        }
                    }
                }

                TRACKING_TRIPARTITE -> {//热云
                    val isReport = when {
                        TRACKING_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_RY_KEY.isNullOrEmpty() || SDK_RY_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "热云AppKey或热云Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Tracking.setOrder gets the id, the fixed currency CNY and the Float
                        // price. A Float holds Int values exactly only up to 16,777,216, so larger
                        // prices are rounded to the nearest representable value.
                        Tracking.setOrder(id, "CNY", price.toFloat())
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ryEvent_onOrderSubmit",
                                mutableMapOf<String, Any>(
                                    "amount" to price.toFloat(),
                                    "ry_onOrderSubmit" to "热云下单成功"
                                )
                            )
                        }
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description 页面切换到后台时
     */
    @JvmStatic
    fun onPause(context: Context) {
        // Works as a pair with onResume to send how long a page stayed in front. Only a KsSdk
        // selection does anything here, and the method returns silently when mType is not 1.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // 上报本页面停留时长,不足3秒的忽略
                        val activity: Activity? = context as? Activity
                        // A context that is not an Activity, such as an application context, logs
                        // an error and skips the duration. The LAUNCH_MODEL record below still
                        // runs in that case.
                        if (activity == null) {
                            KsLog.error("GameDurationHelper", "activity is null")
                        } else {
                            val name = activity.javaClass.name
                            if (TextUtils.isEmpty(name)) {
                                KsLog.error("GameDurationHelper", "pageName is empty:$name")
                            } else {
                                // The start time is keyed by the Activity's class name, which
                                // onResume stored. The entry is read but not removed, so a second
                                // pause without a resume measures from the same start again, and
                                // two instances of one Activity class share one entry.
                                val lastTime = GameDurationHelper.pageStartTimes[name]
                                if (lastTime == null) {
                                    KsLog.info("GameDurationHelper", "lastTime is null in pageName:$name")
                                } else {
                                    // For example, a resume at 1,000,000 ms and a pause at
                                    // 1,004,500 ms give 4,500, which is reported. A pause at
                                    // 1,002,000 gives 2,000, which is only logged. Exactly 3,000
                                    // is reported, because the test is strictly less than.
                                    val duration = System.currentTimeMillis() - lastTime
                                    if (duration < 3000L) {
                                        KsLog.info("GameDurationHelper", "ignore this time while duration is less than 3s")
                                    } else {
                                        val event = KsEvent("EVENT_GAME_REPORT_DURATION")
                                        event.duration = duration
                                        KsSdk.Holder.instance.report(event)
                                    }
                                }
                            }
                        }
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onPause",
                                mutableMapOf<String, Any>(
                                    "ks_onPause" to "快手onPause"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * @description 支付成功调用
     */
    @JvmStatic
    fun onPay(
        product_type: String,
        product_name: String,
        product_id: String,
        order: String,
        payment_channel: String,
        amount: Int
    ) {
        // Does not report the payment itself and ignores product_type and product_name; it only
        // starts the server check. Unlike the event methods it does not test mType, so the request
        // is sent even before tripartiteSdkInit.
        checkOrderStatus(order, product_id, payment_channel, amount.toString())
    }

    /**
     * Holds the actual payment reports. It is internal, so only code in this module can call it,
     * and onPay does not. The amount reaches each library in a different form, traced below. A
     * Tracking selection has no branch here.
     */
    internal fun onPaySubmit(
        product_type: String,
        product_name: String,
        product_id: String,
        order: String,
        payment_channel: String,
        amount: Int
    ) {
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // ActionUtils.onPurchase receives amount * 100, while every other library
                        // and the StatisManager record get the unscaled amount. For example,
                        // amount 6 is passed as 600. The product is Int arithmetic, so amounts
                        // above 21,474,836 wrap around.
                        ActionUtils.onPurchase(
                            product_type, product_name, product_id, 1, payment_channel,
                            "CNY", amount * 100, true
                        )
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onPurchase",
                                mutableMapOf<String, Any>(
                                    "product_type" to product_type,
                                    "product_name" to product_name,
                                    "product_id" to product_id,
                                    "product_num" to 1,
                                    "isSuccess" to true,
                                    "amount" to amount,
                                    "gdt_onPurchase" to "广点通支付成功"
                                )
                            )
                        }
                    }
                }

                UMENG_TRIPARTITE -> {//友盟
                    val isReport = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        val data: MutableMap<String, String> = mutableMapOf()
                        data["userid"] = StateHolder.userId
                        // orderid is the order parameter. product_id and product_type are not sent
                        // to MobclickAgent.
                        data["orderid"] = order
                        data["item"] = product_name
                        data["amount"] = amount.toString()
                        MobclickAgent.onEvent(SDKContextHolder.getContext(), "__finish_payment", data)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent("umEvent_onPay",
                                LinkedHashMap<String, Any>().apply {
                                    put("userid", StateHolder.userId)
                                    put("orderid", order)
                                    put("amount", amount.toString())
                                    put("um_onPay", "友盟支付成功")
                                })
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Only the amount is attached, as a Double, so 6 becomes 6.0.
                        val event = KsEvent("EVENT_PAY")
                        event.amount = amount.toDouble()
                        KsSdk.Holder.instance.report(event)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onPay",
                                mutableMapOf<String, Any>(
                                    "amount" to amount.toDouble(),
                                    "ks_onPay" to "快手支付成功"
                                )
                            )
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    val isReport = when {
                        TIKTOK_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // The purchase payload fixes content_num at 1 and currency at CNY, and
                        // sends amount unscaled as currency_amount. A JSONException skips the send
                        // but not the StatisManager record below.
                        try {
                            val jsonObject = JSONObject()
                            jsonObject.put("content_type", product_type)
                            jsonObject.put("content_name", product_name)
                            jsonObject.put("content_id", product_id)
                            jsonObject.put("content_num", 1)
                            jsonObject.put("payment_channel", payment_channel)
                            jsonObject.put("currency", "CNY")
                            jsonObject.put("is_success", BoolConverter.convert(true))
                            jsonObject.put("currency_amount", amount)
                            TikTokSdk.reporter.onEventWithType("purchase", jsonObject, 1)
                        } catch (e: JSONException) {
                            GameReportLogger.getInstance().error(
                                Collections.singletonList("GameReportHelper"),
                                "JSON handle failed",
                                e
                            )
                        }
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent("tiktokEvent_onPurchase",
                                LinkedHashMap<String, Any>().apply {
                                    // ssid, did and iid are read from the reporter when the record
                                    // is built, so they show whatever the reporter holds at that
                                    // moment.
                                    put("tiktok_ssid", TikTokSdk.reporter.ssid)
                                    put("tiktok_did", TikTokSdk.reporter.did)
                                    put("tiktok_installID", TikTokSdk.reporter.iid)
                                    put("product_type", product_type)
                                    put("product_name", product_name)
                                    put("product_id", product_id)
                                    put("product_num", 1)
                                    put("payment_channel", payment_channel)
                                    put("isSuccess", true)
                                    put("amount", amount)
                                })
                        }
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description 注册时调用
     */
    @JvmStatic
    fun onRegister(method: String, userId: String) {
        // ActionUtils and TikTokSdk get method, MobclickAgent and Tracking get userId, and KsSdk
        // gets a bare EVENT_REGISTER with neither.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // method is passed with the fixed success flag true. userId does not reach
                        // ActionUtils.
                        ActionUtils.onRegister(method, true)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onRegister",
                                mutableMapOf<String, Any>("gdt_onRegister" to "广点通onRegister")
                            )
                        }
                    }
                }

                UMENG_TRIPARTITE -> {//友盟
                    val isReport = when {
                        UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Like onLogin, this overwrites StateHolder.userId. The order and payment
                        // events that follow use this id.
                        StateHolder.userId = userId
                        val data: MutableMap<String, String> = mutableMapOf()
                        data["userid"] = userId
                        // The __register event carries only userid. method is not sent to
                        // MobclickAgent.
                        MobclickAgent.onEvent(SDKContextHolder.getContext(), "__register", data)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "umEvent_onRegister",
                                mutableMapOf<String, Any>("um_onRegister" to "友盟onRegister")
                            )
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // No fields are set on the event, so neither method nor userId reaches
                        // KsSdk.
                        KsSdk.Holder.instance.report(KsEvent("EVENT_REGISTER"))
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onRegister",
                                mutableMapOf<String, Any>("ks_onRegister" to "快手onRegister")
                            )
                        }
                    }
                }

                TRACKING_TRIPARTITE -> {//热云
                    val isReport = when {
                        TRACKING_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_RY_KEY.isNullOrEmpty() || SDK_RY_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "热云AppKey或热云Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // setRegisterWithAccountID takes userId. method is not used in this
                        // branch.
                        Tracking.setRegisterWithAccountID(userId)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ryEvent_onRegister",
                                mutableMapOf<String, Any>("ry_onRegister" to "热云onRegister")
                            )
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    val isReport = when {
                        TIKTOK_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        try {
                            val jsonObject = JSONObject()
                            jsonObject.put("method", method)
                            jsonObject.put("is_success", BoolConverter.convert(true))
                            TikTokSdk.reporter.onEventWithType("register", jsonObject, 1)
                        } catch (e: JSONException) {
                            GameReportLogger.getInstance().error(
                                Collections.singletonList("GameReportHelper"),
                                "JSON handle failed",
                                e
                            )
                        }
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent("tiktokEvent_onRegister",
                                LinkedHashMap<String, Any>().apply {
                                    put("tiktok_ssid", TikTokSdk.reporter.ssid)
                                    put("tiktok_did", TikTokSdk.reporter.did)
                                    put("tiktok_installID", TikTokSdk.reporter.iid)
                                })
                        }
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * @description 页面切换到前台时
     */
    @JvmStatic
    fun onResume(context: Context) {
        // Does something only for ActionUtils and KsSdk selections, and returns silently when
        // mType is not 1.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // Logs START_APP again on each resume, the same action init sends right
                        // after GDTAction.init.
                        GDTAction.logAction("START_APP")
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onResume",
                                mutableMapOf<String, Any>("gdt_onResume" to "广点通onResume")
                            )
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // 记录本页面进入前台的时间
                        val activity: Activity? = context as? Activity
                        // A context that is not an Activity logs an error and stores no start
                        // time. A following onPause for that page then finds no entry and reports
                        // nothing.
                        if (activity == null) {
                            KsLog.error("GameDurationHelper", "activity is null")
                        } else {
                            val name = activity.javaClass.name
                            if (TextUtils.isEmpty(name)) {
                                KsLog.error("GameDurationHelper", "pageName is empty:$name")
                            } else {
                                // Overwrites any earlier start for the same class name, so onPause
                                // measures from the latest resume.
                                GameDurationHelper.pageStartTimes[name] = System.currentTimeMillis()
                            }
                        }
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onResume",
                                mutableMapOf<String, Any>(
                                    "ks_onResume" to "快手onResume"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * @description 角色升级时 调用
     */
    @JvmStatic
    fun onUpdateLevel(level: Int) {
        // ActionUtils and KsSdk receive the Int as is, and TikTokSdk gets it in JSON.
        // MobclickAgent and Tracking selections have no branch here.
        if (mType == 1) {
            when (SDK_TRIPARTITE) {
                GAT_TRIPARTITE -> {//广点通
                    val isReport = when {
                        GAT_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_GDT_ID.isNullOrEmpty() || SDK_GDT_KEY.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        // level is passed unchanged. There is no range check, so zero or negative
                        // levels go through as well.
                        ActionUtils.onUpdateLevel(level)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "gdtEvent_onUpdateLevel",
                                mutableMapOf<String, Any>("gdt_onUpdateLevel" to "广点通onUpdateLevel")
                            )
                        }
                    }
                }

                MONITOR_TRIPARTITE -> {//快手
                    val isReport = when {
                        MONITOR_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_KS_KEY.isNullOrEmpty() || SDK_KS_NAME.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        val event = KsEvent("EVENT_GAME_UPGRADE_ROLE")
                        // level is the only field set on the event.
                        event.level = level
                        KsSdk.Holder.instance.report(event)
                        if (LAUNCH_MODEL) {
                            StatisManager.setOnEvent(
                                "ksEvent_onUpdateLevel",
                                mutableMapOf<String, Any>("ks_onUpdateLevel" to "快手onUpdateLevel")
                            )
                        }
                    }
                }

                TIKTOK_TRIPARTITE -> {//巨量引擎
                    val isReport = when {
                        TIKTOK_TRIPARTITE != SDK_TRIPARTITE -> {
                            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                            false
                        }

                        SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty() -> {
                            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                            false
                        }

                        else -> true
                    }
                    if (isReport) {
                        try {
                            val jsonObject = JSONObject()
                            // This branch records nothing through StatisManager, unlike the other
                            // two branches of this method.
                            jsonObject.put("level", level)
                            TikTokSdk.reporter.onEventWithType("update_level", jsonObject, 1)
                        } catch (e: JSONException) {
                            GameReportLogger.getInstance().error(
                                Collections.singletonList("GameReportHelper"),
                                "JSON handle failed",
                                e
                            )
                        }
                    }
                }
            }
        } else {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
        }
    }

    /**
     * 预初始化,并读取渠道号
     */
    @JvmStatic
    fun preInit(context: Context) {
        //友盟 预初始化

        if (SDK_TRIPARTITE == UMENG_TRIPARTITE) {
            // preInit does not check mType, so it can run before tripartiteSdkInit. The
            // UMConfigure pre-initialization happens only for a MobclickAgent selection with both
            // values set, while the channel reading below runs for every selection.
            val isReport = when {
                UMENG_TRIPARTITE != SDK_TRIPARTITE -> {
                    Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                    false
                }

                SDK_UM_KEY.isNullOrEmpty() || SDK_UM_CHANNEL.isNullOrEmpty() -> {
                    Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                    false
                }

                else -> true
            }
            if (isReport) {
                UMConfigure.preInit(context, SDK_UM_KEY, SDK_UM_CHANNEL)
            }
        }
        //读取渠道配置
        if (!ChannelConfig.loaded) {
            // The loaded flag is set after load returns, so load runs once per process. If load
            // throws, the flag stays false and the next preInit tries again.
            ChannelConfig.load(context)
            ChannelConfig.loaded = true
        }
        //渠道号
        val str = ChannelConfig.readConfig(context).trim { it <= ' ' }
        var jsonMap: MutableMap<String, String>? = null
        if (!TextUtils.isEmpty(str)) {
            // 必须保证传过来的值是带有{}的json格式字符串
            try {
                // Every key is copied with getString, which converts numbers and booleans to
                // strings. A string that is not a JSON object throws, the exception is printed,
                // and jsonMap stays null.
                val json = JSONObject(str)
                val it: Iterator<*> = json.keys()
                val map = HashMap<String, String>()
                while (it.hasNext()) {
                    val key: String = it.next().toString()
                    map[key] = json.getString(key)
                }
                jsonMap = map
            } catch (e: JSONException) {
                // JSONException is caught before the general Exception. Both only print the stack
                // trace, so a bad config never stops preInit.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // For example, {"hume_channel_id":"abc"} yields channel "abc". A JSON object without that
        // key yields null, and an empty or unparsable config yields an empty string. In both cases
        // SDK_PROMOTE_INFO and SDK_AD_CHANNEL are left untouched.
        val channel = if (jsonMap != null && jsonMap.isNotEmpty()) {
            jsonMap["hume_channel_id"]
        } else {
            ""
        }
        Log.d("HumeSDK", "channel: $channel")
        if (!channel.isNullOrEmpty()) {
            SDK_PROMOTE_INFO = channel
            //获取广告联盟的渠道
            SDK_AD_CHANNEL = channel
        }
        //快手
        if (!KsLog.channelLoaded) {
            // channelLoaded is set before the read, so a read that throws is not retried.
            // channelFromApk then keeps its previous value and the error is only printed.
            KsLog.channelLoaded = true
            try {
                // sourceDir is the path of the installed APK file. ApkChannelReader reads the
                // channel from that file.
                val packageCodePath = context.applicationInfo.sourceDir
                KsLog.channelFromApk = ApkChannelReader.read(File(packageCodePath))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // channelFromApk may be null after a failed read, and null is treated the same as empty.
        val channel_ks = KsLog.channelFromApk ?: ""
        if (channel_ks.isNotEmpty()) {
            // This runs after the JSON channel, so when both sources give a value, SDK_AD_CHANNEL
            // ends up as the APK channel. For example, a JSON channel abc and an APK channel xyz
            // leave SDK_PROMOTE_INFO as abc, SDK_PROMOTE_KS as xyz and SDK_AD_CHANNEL as xyz.
            SDK_PROMOTE_KS = channel_ks
            //获取广告联盟的渠道
            SDK_AD_CHANNEL = channel_ks
        }
        Log.d("KsSDK", "channel: $channel_ks")
    }

    fun tripartiteSdkInit(type: Int) {
        mType = type
        // The current time is formatted in the yyyy-MM-dd HH:mm:ss pattern, using the default
        // locale, for TimeUtils.judgmentDate to compare with each stored order's time string.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val time = sdf.format(Date())
        val list = PayOrderSql.query()
        if (list.isNotEmpty()) {
            list.forEach {
                // A row for which judgmentDate returns false is deleted, yet checkOrderStatus
                // still runs for it in the same pass. Each stored order therefore gets one status
                // request on this call, whether it is kept or deleted, and kept rows are checked
                // again on the next call.
                if (!TimeUtils.judgmentDate(it.time, time)) {
                    PayOrderSql.delete(it.order)
                }
                // The payment channel is the fixed string shown, not a value from the row. The
                // row's price string is sent as the amount and its prodId as the product id.
                checkOrderStatus(it.order, it.prodId, "移动支付", it.price)
            }
            // Logged once after all the checks are sent, and only when the list is non-empty. The
            // requests are not awaited.
            Log.d("GMPAY", "Start to query the order")
        }
    }
}
