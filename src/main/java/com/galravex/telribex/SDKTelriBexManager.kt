/*
 * Serves as the entry point and shared state holder for the cloud phone integration. init reads
 * the asset config, configures statistics and logs in. The login callback stores the result in
 * SdkContext and starts the online-time check, whose callbacks carry the flow on. Once a client
 * token and secret are known, startCloudApp starts a session. The nested CloudAppListener then
 * routes SDK messages and menu clicks back into the restart, exit and reporting methods. Callbacks
 * mutate fields such as initSuccess, deviceStartTimes and deviceRestartTimes, later calls read
 * them, and finishCloudSDK tears the session down.
 */
package com.galravex.telribex

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import app.telribex.request.OnlineTimeCheckRequest
import app.telribex.request.OutGameLoginRequest
import app.telribex.request.SdkLoginRequest
import app.telribex.request.SdkRequest
import app.telribex.support.CheckStateStore
import app.telribex.support.ClickGuard
import app.telribex.support.SdkContext
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.CloudSdkSuper
import com.sq.sdk.cloudgame.CloudType
import com.sq.sdk.cloudgame.DialogUIConfig
import com.sq.sdk.cloudgame.FloatUIConfig
import com.sq.sdk.cloudgame.ICloudSdkListener
import com.sq.sdk.cloudgame.LoadingUIConfig
import com.sq.sdk.cloudgame.SdkConfig
import com.sq.sdk.cloudgame.StartConfig
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.callback.TelriBexInitCallback
import com.galravex.telribex.view.TelriBexFloatPopup
import com.galravex.telribex.view.CustomizeLoadingView
import com.galravex.telribex.view.PortraitFullPop
import com.galravex.telribex.view.RestartDeviceDialogHolder
import com.galravex.telribex.view.StopTelriBexDialogHolder
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.StatisManager
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import org.json.JSONException
import org.json.JSONObject

object SDKTelriBexManager {
    internal var sdkInitCount = 0
    private const val preStr = "pre"

    internal fun isProductionEnvironment(): Boolean {
        // Any build type other than "pre" counts as production, so the debug toast in init's
        // failure path appears only in "pre" builds.
        return BuildConfig.BUILD_TYPE != preStr
    }

    var userCenterPopType = 2
    private var deviceStartTimes: Long = 0
    private var deviceRestartTimes: Long = 0
    internal var onlineTime = 0
    private var statisticsChannel = "Acme云机SDK-Android"
    /**
     * Holds at most one timer. startOnlineTimeTimer replaces it, and finishCloudSDK cancels it on
     * teardown.
     */
    internal var onlineTimeTimer: Timer? = null
    internal var telriBexInitCallback: TelriBexInitCallback? = null
    /**
     * The three statistics and channel values come from BuildConfig and are read on first use.
     */
    private val businessChannelCode: String by lazy { BuildConfig.BUSINESS_CHANNEL_CODE }
    private val statisticsAppId: String by lazy { BuildConfig.xqhyGameId }
    private val statisticsAppKey: String by lazy { BuildConfig.xqhyGameKey }

    /**
     * Set when login finishes before statistics configuration has completed, so the login report
     * can be sent later instead of being lost.
     */
    internal var needLoginReport = false
    internal var SDKConfigure_inited = false
    /**
     * Checked by init, showUserTelriBexWindow and finishCloudSDK. SdkInitCallBack sets it to true,
     * and the login callbacks set it to false on failure.
     */
    internal var initSuccess = false
    /**
     * Timer period in minutes: 5 gives 5 * 60 * 1000 = 300000 ms between runs.
     */
    internal var ONLINE_TIME_PERIOD = 5
    internal var showIconNeedMinute = 0

    var currentPortraitFullPop: PortraitFullPop? = null

    /**
     * Passes the build-time statistics id and key. SdkConfigureCallBack receives the outcome for
     * this activity.
     */
    internal fun initSDKConfigure(gameActivity: Activity) {
        SDKConfigure.init(
            gameActivity,
            statisticsAppId,
            statisticsAppKey,
            statisticsChannel,
            SdkConfigureCallBack(gameActivity)
        )
    }

    fun initInApplication(context: Application) {
        CloudSdkSuper.onAppCreate(context, false)
    }

    fun init(
        gameActivity: Activity,
        channelUid: String,
        channelJwt: String?,
        channelId: String,
        channelType: Int,
        initCallback: TelriBexInitCallback?
    ) {
        // After a full successful init, further calls return without reading the config or logging
        // in again.
        if (initSuccess) {
            Log.d("SDKTelriBex", "SDKTelriBexManager initSuccess true")
            return
        }
        // Statistics are configured before the config check, so this step runs even when
        // initConfig then fails.
        initSDKConfigure(gameActivity)
        telriBexInitCallback = initCallback
        // A missing asset or an empty gameId, appId or appKey reports error 400 to the callback
        // and stops before login.
        if (!initConfig(gameActivity)) {
            val failedInfo = "请检查配置文件是否存在，参数是否配置！"
            Log.e("SDKTelriBex", "SDKTelriBexManager $failedInfo")
            telriBexInitCallback?.initError(400, failedInfo)
            return
        }

        SdkContext.channelJwt = channelJwt
        SdkContext.channelUid = channelUid
        SdkContext.channelId = channelId
        SdkContext.currentActivity = gameActivity
        // Both login requests below share this callback, so the success path is the same for every
        // channel type.
        val callback = object : AbsBaseRequest.CallBack<ResponseBean<SDKLoginResultBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>) {
                initSuccess = false
                // The toast shows only outside production. The callback always receives the
                // server's code and msg unchanged.
                if (!isProductionEnvironment()) {
                    GMToastUtils.showLength("code=" + data.code + ";msg=" + data.msg)
                }
                initCallback?.initError(data.code, data.msg)
                Log.d(
                    "SDKTelriBex",
                    "SDKTelriBexManager init onRequestDefeat:code=" + data.code + ",msg=" + data.msg
                )
            }

            override fun onRequestSuccess(data: ResponseBean<SDKLoginResultBean>?) {
                // A null response does nothing at all: initSuccess keeps its value and neither
                // callback method runs.
                data?.let {
                    if (it.data != null) {
                        SdkContext.loginResult = it.data
                        // This throws if appParams or packageName is null.
                        SdkContext.packageName = it.data!!.appParams!!.packageName
                        Log.d("SDKTelriBex", "SDKTelriBexManager init onRequestSuccess")
                        // Initialization continues through the online-time request. initSuccess is
                        // not set to true on this path.
                        checkSDKOnlineTime(gameActivity, it.data)
                        // Whichever of statistics setup and login finishes second has to send the
                        // login report. Login checks the flag here and otherwise leaves
                        // needLoginReport set.
                        if (SDKConfigure_inited) {
                            loginReport()
                        } else {
                            needLoginReport = true
                        }
                    } else {
                        // A response without data clears initSuccess but does not call initError,
                        // so the init callback hears nothing.
                        Log.d("SDKTelriBex", "SDKTelriBexManager init data is null")
                        initSuccess = false
                    }
                }
            }
        }
        // Channel type 2 logs in by channel user id and package name in a JSON body. Every other
        // type sends the channel JWT as a form post, using an empty string when the JWT is null.
        if (channelType == 2) {
            val data = linkedMapOf<String, Any>()
            // initConfig returned true only when gameId was non-empty.
            data["gameId"] = SdkContext.gameId
            data["channelId"] = channelId
            data["channelType"] = channelType
            data["channelUserId"] = channelUid
            data["packageName"] = gameActivity.packageName
            val cpOutGameLoginRequest = OutGameLoginRequest()
            cpOutGameLoginRequest.setCallBack(callback)
            cpOutGameLoginRequest.sendPostJsonRequest(data)
        } else {
            val data = linkedMapOf<String, Any>()
            data["channelJwt"] = channelJwt ?: ""
            data["gameId"] = SdkContext.gameId
            data["channelId"] = channelId
            data["channelType"] = channelType
            val cpSDKLoginRequest = SdkLoginRequest()
            cpSDKLoginRequest.setCallBack(callback)
            cpSDKLoginRequest.sendPostRequest(data)
        }

    }

    /**
     * Returns true only when the asset parses as JSON and all three values are non-empty.
     * optString yields an empty string for a missing key, so a missing key also gives false.
     */
    private fun initConfig(context: Context): Boolean {
        try {
            //使用IntputStream读取原始数据文件
            val stream = context.assets.open("xqhy_telriBex_sdk.json")
            // The buffer is sized from available() and filled by a single read call.
            val buffer = ByteArray(stream.available())
            //执行读取操作
            stream.use { it.read(buffer) }
            val json = String(buffer, Charset.defaultCharset())
            val objJson = JSONObject(json)
            SdkContext.gameId = objJson.optString("gameId")
            SdkContext.appId = objJson.optString("appId")
            SdkContext.appKey = objJson.optString("appKey")
            return !TextUtils.isEmpty(SdkContext.gameId) && !TextUtils.isEmpty(SdkContext.appId)
                    && !TextUtils.isEmpty(SdkContext.appKey)
        } catch (e: Exception) {
            // Any failure, including a missing asset or malformed JSON, falls through to false.
            e.printStackTrace()
        }
        return false
    }

    /**
     * Only an exception thrown synchronously from CloudSdk init is reported here, as error 401.
     * Later results go to CloudSdkInitListener, which keeps the login result and the activity.
     */
    internal fun initCloudSDK(gameActivity: Activity, loginResultBean: SDKLoginResultBean) {
        try {
            CloudSdk.getInstance().init(
                gameActivity,
                SdkConfig.Builder(SdkConfig.CloudEnv.SQC)
                    .setSupportH265(true)
                    .setEnableLog(false)
                    .setPermissionCheck(false)
                    .setCloudType(CloudType.CLOUD_TYPE_APP)
                    .setBusinessChannelCode(businessChannelCode)
                    .setSdkInitListener(CloudSdkInitListener(loginResultBean, gameActivity))
                    .create()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            telriBexInitCallback?.initError(401, e.localizedMessage ?: "cloudSDKInitError")
        }
    }

    /**
     * Sends the locally stored minute count as onlineMinute, or 0 when none was saved.
     * OnlineTimeCallBack decides what happens with the server's answer.
     */
    internal fun checkSDKOnlineTime(gameActivity: Activity, loginResultBean: SDKLoginResultBean) {
        val sharedPreferences =
            gameActivity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
        onlineTime = sharedPreferences.getInt("KEY_SDK_ONLINE_TIME", 0)
        val data = linkedMapOf<String, Any>()
        data["onlineMinute"] = onlineTime
        val onlineTimeCheckRequest = OnlineTimeCheckRequest()
        onlineTimeCheckRequest.setCallBack(OnlineTimeCallBack(gameActivity, loginResultBean))
        onlineTimeCheckRequest.sendGetRequest(data)
    }

    internal fun startOnlineTimeTimer(
        gameActivity: Activity,
        loginResultBean: SDKLoginResultBean
    ) {
        // Cancels any existing timer first, so repeated calls leave only the new one scheduled.
        if (onlineTimeTimer != null) {
            onlineTimeTimer?.cancel()
            onlineTimeTimer = null
        }
        // The first run waits one full period. With ONLINE_TIME_PERIOD at 5, OnlineTimeTask first
        // fires after 5 minutes and then every 5 minutes.
        onlineTimeTimer = Timer()
        //任务,会话时间，检测的周期
        onlineTimeTimer!!.schedule(
            OnlineTimeTask(gameActivity, loginResultBean),
            ONLINE_TIME_PERIOD * 60 * 1000L,
            ONLINE_TIME_PERIOD * 60 * 1000L
        )

    }

    /**
     * Does nothing before login. Empty fields become the placeholder through getUnknownStr, and
     * the app label falls back to the same placeholder if the lookup throws. currentActivity must
     * be non-null.
     */
    internal fun loginReport() {
        SdkContext.loginResult?.let {
            val data = hashMapOf<String, Any>()
            data["user_id"] = getUnknownStr(it.uid)
            data["user_name"] = getUnknownStr(it.username)
            data["login_type"] = getUnknownStr(SdkContext.channelId)
            data["cloud_appid"] = getUnknownStr(SdkContext.appId)
            data["role_game_id"] = getUnknownStr(SdkContext.gameId)
            val gameName = SdkContext.currentActivity!!.run {
                try {
                    val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                    packageManager.getApplicationLabel(applicationInfo).toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    "未知"
                }
            }
            data["role_game_name"] = gameName
            data["client_type"] = "AcmeTelriBexSDK-Android"
            // The statistics login is keyed by the raw uid, which must be non-null here.
            StatisManager.setLogin(it.uid!!, statisticsAppId, data)
        }
    }

    /**
     * Builds the start configuration from the caller's values plus SdkContext: the package name
     * from login, the UI configs from the builders below and the encoded game config. The nested
     * CloudAppListener receives the phone id and device name for restart and copy handling.
     */
    internal fun startCloudApp(
        userId: String, userPhoneId: String, bindStatus: Int,
        instanceId: String?, deviceName: String, deviceId: String?, regionId: Long,
        domainName: String?, clientToken: String?, clientSecretKey: String?
    ) {
        try {
            // The builder takes a list, but only the one given device name goes into it.
            val deviceList: ArrayList<String> = ArrayList()
            deviceList.add(deviceName)
            CloudSdk.getInstance().start(
                SdkContext.currentActivity,
                StartConfig.Builder(clientToken, clientSecretKey)
                    .setPkgName(SdkContext.packageName)
                    .setUserId(userId)
                    .setUserPhoneId(userPhoneId)
                    .setBindStatus(bindStatus)
                    .setInstanceId(instanceId)
                    .setDeviceId(deviceId)
                    .setDeviceNameList(deviceList)
                    .setRegionId(regionId)
                    .setDomainName(domainName)
                    .customizeFloatUiConfig(getFloatUIConfig())
                    .setLoadingUIConfig(getLoadingUIConfig(SdkContext.currentActivity!!))
                    .setDialogUIConfig(getDialogDefaultConfig())
                    .setOrientation(0)
                    .setGameConfig(initGameConfig(userPhoneId))
                    .setListener(CloudAppListener(userPhoneId, deviceName))
                    .create()
            )
            // Session start used by telriBexBackReport's "time" field. It stays 0 until the
            // first start.
            deviceStartTimes = System.currentTimeMillis()
        } catch (e: java.lang.Exception) {
            // A failed start is only logged, and deviceStartTimes keeps its previous value.
            Log.d("SDKTelriBex", "startCloudApp exception")
            e.printStackTrace()
        }
    }

    /**
     * Public start path for callers that already hold a client token and secret. It stores them
     * and the cloud uid on the login result, so restartDevice can read them later, and then starts
     * without a token request. Without a prior login result it logs and returns.
     */
    fun checkStartCloudApp(
        userId: String,
        userPhoneId: String,
        bindStatus: Int,
        instanceId: String,
        deviceName: String,
        deviceId: String,
        regionId: Long,
        domainName: String,
        clientToken: String,
        clientSecretKey: String
    ) {
        val loginResultBean = SdkContext.loginResult
        if (loginResultBean == null) {
            Log.d("SDKTelriBex", "loginResultBean is null")
            return
        }
        loginResultBean.let {
            it.fireFoxCloudUid = userId
            val clientDTOBean = SDKLoginResultBean.ClientDTOBean()
            clientDTOBean.clientToken = clientToken
            clientDTOBean.clientSecretKey = clientSecretKey
            it.clientDTO = clientDTOBean
        }
        startCloudApp(
            userId, userPhoneId, bindStatus, instanceId, deviceName,
            deviceId, regionId, domainName, clientToken, clientSecretKey
        )
    }

    /**
     * Writes channel uid, JWT, phone id and SDK user id as JSON and Base64-encodes it without line
     * breaks. JSONObject.put with a null value removes the key, so a null JWT or a missing login
     * uid leaves that field out.
     */
    @Throws(JSONException::class)
    private fun initGameConfig(userPhoneId: String): String {
        val gameConfig = JSONObject()
        gameConfig.put("uid", SdkContext.channelUid)
        gameConfig.put("token", SdkContext.channelJwt)
        gameConfig.put("userPhoneId", userPhoneId)
        gameConfig.put("sdkUserId", SdkContext.loginResult?.uid)
        val sdkConfig = gameConfig.toString()
        return String(Base64.encode(sdkConfig.toByteArray(), Base64.NO_WRAP))
    }

    /**
     * Each text array holds the same message twice, first in Chinese and then in English.
     */
    private fun getDialogDefaultConfig(): DialogUIConfig {
        val dialogUIConfig = DialogUIConfig()
        dialogUIConfig.customizeDialogXmlId = R.layout.cp_dialog_default_sdk
        dialogUIConfig.titleAlert = "温馨提示"
        dialogUIConfig.cancelColor = "#E9C491"
        val alertTextDefine = DialogUIConfig.AlertTextDefine()
        alertTextDefine.btn_exit = arrayOf("确定", "OK")
        alertTextDefine.idle_foreground_tips = arrayOf(
            "您的云手机长时间未操作，为节省您的流量消耗，已自动托管到云端",
            "Your cloud phone has not been operated for a long time. To save your data consumption, it has been automatically hosted in the cloud"
        )
        dialogUIConfig.alertTextDefine = alertTextDefine
        return dialogUIConfig
    }

    /**
     * Each start gets a new CustomizeLoadingView bound to the given context.
     */
    private fun getLoadingUIConfig(context: Context): LoadingUIConfig {
        val loadingUIConfig = LoadingUIConfig()
        loadingUIConfig.startLoadingView = CustomizeLoadingView(context)
        return loadingUIConfig
    }

    /**
     * customizeViewIds lists restartLayout, backGameLayout and cpCopyIc, the same ids that the
     * nested CloudAppListener.onMenuClick checks.
     */
    private fun getFloatUIConfig(): FloatUIConfig {
        val floatUIConfig = FloatUIConfig()
        floatUIConfig.floatIconResId = R.mipmap.cp_sdk_menu_ic
        floatUIConfig.floatBtnNetRTTImgResId = intArrayOf(
            R.mipmap.cp_sdk_menu_ic,
            R.mipmap.cp_sdk_menu_ic,
            R.mipmap.cp_sdk_menu_ic
        )
        floatUIConfig.isAutoOpenFloatWindow = true
        floatUIConfig.enableBlurBackground = false
        floatUIConfig.floatMenuGravity = Gravity.CENTER
        floatUIConfig.floatIconLocation = intArrayOf(10, 60)
        floatUIConfig.floatMenuLayoutResId = R.layout.cp_menu_live
        floatUIConfig.menuNetRTTColors = arrayOf("#6BFF22", "#FFEC0E", "#FF2222")
        floatUIConfig.floatUIEventListener = FloatUIEventListener()
        floatUIConfig.customizeViewIds = intArrayOf(
            R.id.restartLayout,
            R.id.backGameLayout,
            R.id.cpCopyIc
        )
        return floatUIConfig
    }

    /**
     * The log text names showUserTelriBexWindow, which is this method's only caller in this
     * object.
     */
    private fun checkSDKInit(): Boolean {
        if (!initSuccess) {
            Log.d("SDKTelriBex", "SDKTelriBexManager showUserTelriBexWindow initSuccess false")
        }
        return initSuccess
    }

    /**
     * Does nothing before a successful init or when no current activity is set.
     */
    fun showUserTelriBexWindow() {
        if (!checkSDKInit()) {
            return
        }
        SdkContext.currentActivity?.apply {
            TelriBexFloatPopup.getInstance(this).showUserTelriBexWindow()
        }
    }

    /**
     * Keeps only the most recent popup in currentPortraitFullPop, and that one is what
     * finishCloudSDK dismisses.
     */
    fun showPortraitFullPop(url: String) {
        SdkContext.currentActivity?.let {
            currentPortraitFullPop = PortraitFullPop(it)
            currentPortraitFullPop?.showPopWindow(it, url)
        }
    }

    internal fun setScreenOrientation(screenOrientation: Int, mContext: Activity) {
        // 0 selects portrait. Any other value, such as 1, selects sensor landscape.
        if (screenOrientation == 0) {
            mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Acts only after a successful init and clears initSuccess first, so a second call does
     * nothing and init may run again afterwards.
     */
    fun finishCloudSDK(activity: Activity) {
        if (initSuccess) {
            initSuccess = false
            currentPortraitFullPop?.dismissPopWindow()
            currentPortraitFullPop = null
            onlineTimeTimer?.cancel()
            onlineTimeTimer = null
            TelriBexFloatPopup.getInstance(activity).release()
            CloudSdk.getInstance().fini()
            Log.d("SDKTelriBex", "finishCloudSDK")
        }
    }

    /**
     * Expects JSON shaped like {"action":...,"message":{"action":"reboot_progress","status":-1}}.
     * Null or empty input returns early, and parse errors are caught and logged.
     */
    internal fun onHandleMessage(code: Int, msgJson: String?) {
        try {
            Log.d("SDKTelriBex", "ICloudSdkListener onMessage:code=$code,message=$msgJson")
            if (TextUtils.isEmpty(msgJson)) {
                return
            }
            val dataObj = JSONObject(msgJson)
            val action = dataObj.optString("action")
            val messageObj = dataObj.optJSONObject("message")
            val messageAction = messageObj?.optString("action")
            val messageStatus = messageObj?.optInt("status")
            // optInt gives 0 for a missing status, so messageStatus is null only when the message
            // object is absent. Statuses other than 1 and -1 are ignored.
            if ("reboot_progress" == messageAction && (
                        (messageStatus != null && messageStatus == 1) || (messageStatus != null && messageStatus == -1)
                        )
            ) {
                TelriBexFloatPopup.getInstance(SdkContext.currentActivity).refreshUserTelriBexPop()
                // Status -1 records when the reboot began, and a later status 1 sends the report
                // using that time. For example, -1 at 10:00:00 followed by 1 at 10:01:30 reports a
                // click time of 10:00:00 and an end time of 10:01:30.
                if (messageStatus != null && messageStatus == -1) {
                    deviceRestartTimes = System.currentTimeMillis()
                } else if (messageStatus != null && messageStatus == 1) {
                    deviceRestartReport()
                }
            } else if ("onTerminal" == action) {
                // A top-level "onTerminal" action only refreshes the popup.
                TelriBexFloatPopup.getInstance(SdkContext.currentActivity).refreshUserTelriBexPop()
            }
        } catch (exp: java.lang.Exception) {
            Log.d("SDKTelriBex", "onHandleMessage exception")
            exp.printStackTrace()
        }
    }

    /**
     * Requires a login result with clientDTO set, which checkStartCloudApp or
     * CheckStartCloudAppCallBack store before a session starts. Otherwise the !! calls throw.
     */
    internal fun restartDevice(phoneId: String) {
        val extraData = Bundle()
        extraData.putString("accessToken", SdkContext.loginResult!!.clientDTO!!.clientToken)
        extraData.putString("secretKey", SdkContext.loginResult!!.clientDTO!!.clientSecretKey)
        extraData.putString("userId", SdkContext.loginResult!!.fireFoxCloudUid)
        extraData.putString("userPhoneId", phoneId)
        CloudSdk.getInstance().reboot(extraData)
    }

    /**
     * Sends a "restart" event with fixed click labels and restart_end "1". Both times are
     * formatted as yyyy-MM-dd HH:mm:ss, and a formatting error gives an empty string, which
     * getUnknownStr turns into the placeholder.
     */
    private fun deviceRestartReport() {
        SdkContext.loginResult?.let {
            val data = hashMapOf<String, Any>()
            data["user_id"] = getUnknownStr(it.uid)
            data["user_name"] = getUnknownStr(it.username)
            data["register_channel"] = "AcmeTelriBexSDK-Android"
            data["cloud_appid"] = getUnknownStr(SdkContext.appId)
            data["restart_click"] = "点击重启按钮"
            data["restart_click_type"] = "云手机控制台"
            // deviceRestartTimes stays 0 until a status -1 message arrives.
            val restartClickTime = deviceRestartTimes.run {
                var str: String
                try {
                    val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    str = dateFormatter.format(Date(this))
                } catch (e: Exception) {
                    e.printStackTrace()
                    str = ""
                }
                str
            }
            data["restart_click_time"] = getUnknownStr(restartClickTime)

            data["restart_end"] = "1"
            val restartEndTime = System.currentTimeMillis().run {
                var str: String
                try {
                    val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    str = dateFormatter.format(Date(this))
                } catch (e: Exception) {
                    e.printStackTrace()
                    str = ""
                }
                str
            }
            data["restart_end_time"] = getUnknownStr(restartEndTime)
            eventDataReport("restart", data)
        }
    }

    /**
     * determineStr records how the exit was confirmed: "0" when the confirmation step was skipped,
     * or the dialog text when the user confirmed.
     */
    internal fun telriBexBackReport(determineStr: String) {
        SdkContext.loginResult?.let {
            val data = hashMapOf<String, Any>()
            data["user_id"] = getUnknownStr(it.uid)
            data["user_name"] = getUnknownStr(it.username)
            data["register_channel"] = "AcmeTelriBexSDK-Android"
            data["cloud_appid"] = getUnknownStr(SdkContext.appId)
            data["button_control"] = "云机控制界面点击'控制台浮窗'"
            data["button_backgame"] = "控制台界面点击'返回游戏'"
            data["button_determine"] = determineStr
            val rollBackTimes = System.currentTimeMillis().run {
                var str: String
                try {
                    val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    str = dateFormatter.format(Date(this))
                } catch (e: Exception) {
                    e.printStackTrace()
                    str = ""
                }
                str
            }
            data["exitbutton_click_time"] = getUnknownStr(rollBackTimes)
            // Whole seconds since the last successful start, truncated by integer division. A
            // start at 1,000,000 ms and an exit at 1,090,500 ms give "90秒".
            val useTimes = ((System.currentTimeMillis() - deviceStartTimes) / 1000).toString() + "秒"
            data["time"] = useTimes
            data["client_type"] = "AcmeTelriBexSDK-Android"
            eventDataReport("hook_click_client", data)
        }
    }

    /**
     * Null and empty strings both map to the placeholder. Any other string is returned unchanged.
     */
    fun getUnknownStr(str: String?): String {
        if (TextUtils.isEmpty(str)) {
            return "未知"
        }
        return str!!
    }

    /**
     * Flattens the top-level keys of a JSON string into a map for the statistics event. Malformed
     * JSON throws from the constructor, before the try. Nested objects and arrays stay as
     * JSONObject or JSONArray values.
     */
    @Throws(JSONException::class)
    fun eventDataReport(eventName: String, jsonStr: String) {
        val appId = statisticsAppId
        val jsonObj = JSONObject(jsonStr)
        val data = hashMapOf<String, Any>()
        try {
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val result = jsonObj[key]
                data[key] = result ?: ""
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        StatisManager.setOnEvent(eventName, appId, data)
    }

    /**
     * Sends the map as given, without the placeholder substitution that the report builders apply.
     */
    fun eventDataReport(event_name: String, map: Map<String, Any>) {
        StatisManager.setOnEvent(event_name, statisticsAppId, map)
    }

    /**
     * Asks the cloud SDK to upload screenshots of the given phone to url with method "put". The
     * headers value is the Base64 of {"content-type":"image/jpeg"}, compression is on, and the
     * interval is 30 in the SDK's own unit. The callback only logs its two arguments and returns
     * false.
     */
    @Throws(JSONException::class)
    fun notifyScreenshot(
        phoneId: String,
        url: String,
        clientToken: String,
        clientSecretKey: String,
        fireFoxCloudUid: String
    ) {
        val extraData = Bundle()
        extraData.putString("accessToken", clientToken)
        extraData.putString("secretKey", clientSecretKey)
        extraData.putString("userId", fireFoxCloudUid)
        extraData.putString("userPhoneId", phoneId)
        // ScreenshotChannel.URL
        extraData.putInt("screenshotChannel", 0)
        extraData.putString("screenshot_callback_url", url)
        extraData.putString("method", "put")
        val jsonHead = JSONObject()
        jsonHead.put("content-type", "image/jpeg")
        extraData.putString(
            "headers",
            String(Base64.encode(jsonHead.toString().toByteArray(), Base64.NO_WRAP))
        )
        extraData.putBoolean("compress", true)
        extraData.putInt("screenshotInterval", 30)
        CloudSdk.getInstance().notifyScreenshot(extraData) { p0, p1 ->
            Log.d("SDKTelriBex", "p0=$p0,p1=$p1")
            false
        }
    }

    /**
     * An empty base URL, path or body returns after logging. Top-level JSON keys become request
     * fields, an anonymous SdkRequest supplies the given base URL and path, and
     * SendPostRequestCallBack handles the reply.
     */
    @Throws(JSONException::class)
    fun sendPostRequest(baseUrl: String, requestUrl: String, jsonStr: String) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(requestUrl)
            || TextUtils.isEmpty(jsonStr)
        ) {
            Log.d("SDKTelriBex", "参数为空")
            return
        }
        val jsonObj = JSONObject(jsonStr)
        val data = hashMapOf<String, Any>()
        try {
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val result = jsonObj[key]
                data[key] = result ?: ""
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val sdkH5Request: SdkRequest = object : SdkRequest() {
            override fun setBaseUrl(): String {
                return baseUrl
            }

            override fun setUrl(): String {
                return requestUrl
            }
        }
        sdkH5Request.setCallBack(SendPostRequestCallBack())
        sdkH5Request.sendPostRequest(data)
    }

    /**
     * This is the listener startCloudApp installs. Besides the reboot and exit handling it shares
     * with the top-level CloudAppListener, it handles the cpCopyIc view, which copies deviceName
     * to the clipboard.
     */
    class CloudAppListener(val userPhoneId: String, val deviceName: String) : ICloudSdkListener {
        override fun onMessage(code: Int, message: String?): Boolean {
            onHandleMessage(code, message)
            return false
        }

        override fun onMenuClick(context: Context, v: View?): Boolean {
            if (v?.id == R.id.sq_cloudplay_ctrl_panel_btn_reboot || v?.id == R.id.restartLayout) {//重启
                if (ClickGuard.checker.isRapidClick()) {
                    return false
                }
                val restartDeviceDialogHolder = RestartDeviceDialogHolder(context)
                restartDeviceDialogHolder.setDialogHolderClickCallback(object :
                    RestartDeviceDialogHolder.DialogHolderClickCallback {
                    override fun onHandleClick() {
                        restartDevice(userPhoneId)
                    }
                })
                restartDeviceDialogHolder.show()
                return true
            } else if (v?.id == R.id.sq_cloudplay_ctrl_panel_btn_exit || v?.id == R.id.backGameLayout) {//退出
                if (ClickGuard.checker.isRapidClick()) {
                    return false
                }
                // Check state 1 stops without confirmation and reports "0". Any other state stops
                // only after the user confirms in the dialog.
                if (CheckStateStore.getCheckState(SdkContext.currentActivity!!) == 1) {
                    CloudSdk.getInstance().stop(context)
                    telriBexBackReport("0")
                } else {
                    val stopTelriBexDialogHolder = StopTelriBexDialogHolder(context)
                    stopTelriBexDialogHolder.setDialogHolderClickCallback(object :
                        StopTelriBexDialogHolder.DialogHolderClickCallback {
                        override fun onHandleClick() {
                            CloudSdk.getInstance().stop(context)
                            telriBexBackReport("二次确认弹窗点击'确定'")
                        }
                    })
                    stopTelriBexDialogHolder.show()
                }

                return true
            } else if (v?.id == R.id.cpCopyIc) {
                //复制到粘贴板
                SdkContext.currentActivity?.let { activity ->
                    try {
                        // A clipboard failure is caught and only logged. Without a current
                        // activity nothing is copied, yet the click still counts as handled.
                        val cpm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("data", deviceName)
                        cpm.setPrimaryClip(mClipData)
                        GMToastUtils.showLength("已成功复制到粘贴板")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                return true
            }
            return false
        }

        override fun onPayment(context: Context?, payment: String): Boolean {
            // The payment string goes to the callback given to init, if there is one.
            telriBexInitCallback?.payment(payment)
            return false
        }
    }
}
