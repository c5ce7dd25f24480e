/*
 * Robolectric tests that drive SDKTelriBexManager's public calls against a stub HTTP server, then
 * check what the server received, what the CloudSdk singleton was handed and which callbacks
 * fired. setUp builds a resumed activity, starts the server through TestBackend and points
 * TelriBexUrlConstant.BASE_URL at it. tearDown finishes the cloud SDK, calls fini on the
 * singleton, clears the stored login result and stops the server, so each test starts logged out.
 * Starting the cloud app and the menu actions need the login result that init stores, so most
 * tests call init first. Asynchronous answers are awaited by idling the main looper in waitFor,
 * and statistics events are read back from the server's records through StatisticsApi.
 */
package com.galravex.telribex

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Looper
import android.util.Base64
import android.view.View
import app.telribex.support.CheckStateStore
import app.telribex.support.ReadFileTask
import app.telribex.support.SdkContext
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.callback.TelriBexInitCallback
import com.galravex.telribex.util.TelriBexUrlConstant
import com.mitenia.CallBack
import com.mitenia.Response
import com.sq.sdk.cloudgame.CloudSdk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.galravex.statistics.constant.StatisConstant
import stubserver.StatisticsApi
import stubserver.StubServer
import testsupport.TestBackend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SDKTelriBexManagerTest {
    private lateinit var server: StubServer
    private lateinit var activity: Activity
    /**
     * Shared singleton from getInstance; the tests read its sdkConfig, startConfig, floatMenu and
     * lastReboot fields to see what the SDK handed it, and tearDown calls fini on it.
     */
    private val cloud = CloudSdk.getInstance()
    /**
     * Set only by the callback below; init clears both fields and then waits until one of them
     * changes, so they always describe the latest init.
     */
    private var success = false
    private var errorCode: Int? = null
    private val callback = object : TelriBexInitCallback {
        override fun initSuccess() {
            success = true
        }

        // Only the code is kept: initErrors expects 400 when the settings file is missing and 4001
        // when the JWT is null.
        override fun initError(code: Int, msg: String?) {
            errorCode = code
        }

        override fun payment(payment: String) {}
    }

    /** An activity whose assets lack the settings file. */
    class NoSettingsActivity : Activity() {
        /**
         * The system's assets do not hold the app's own asset files, so init running in this
         * activity cannot find its settings.
         */
        override fun getAssets(): AssetManager = Resources.getSystem().assets
    }

    @Before
    fun setUp() {
        // setup() runs create, start and resume, so the menu views can be found and popups shown
        // on this activity.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // TestBackend repoints HttpConstant's addresses; TelriBexUrlConstant's base URL is a
        // separate field, so it is set on the next line.
        server = TestBackend.start(activity)
        TelriBexUrlConstant.BASE_URL = server.baseUrl()
    }

    @After
    fun tearDown() {
        // The finish test shows what this releases: the popups, the online-time timer and the
        // cloud config. Clearing the singleton and the login result after it keeps one test's
        // login from leaking into the next.
        SDKTelriBexManager.finishCloudSDK(activity)
        cloud.fini()
        SdkContext.loginResult = null
        server.stop()
    }

    /**
     * Checks cond up to 500 times, idling the main looper between checks so posted callbacks run,
     * with 10 ms sleeps: about 5 s plus the idle time. The final assertTrue fails the test if cond
     * never held.
     */
    private fun waitFor(cond: () -> Boolean) {
        repeat(500) {
            if (cond()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(cond())
    }

    /**
     * jwt can be passed as null to reach the missing-token error, and act can be another activity.
     * The call blocks until the callback reports either outcome.
     */
    private fun init(type: Int, jwt: String? = "jwt-1", act: Activity = activity) {
        success = false
        errorCode = null
        SDKTelriBexManager.init(act, "uid-1", jwt, "ch-1", type, callback)
        waitFor { success || errorCode != null }
    }

    /**
     * Fixed arguments. The tests later find device-1, ctoken, csecret and phone-1 in the start
     * config.
     */
    private fun start() = SDKTelriBexManager.checkStartCloudApp(
        "ff-1", "phone-1", 1, "inst-1", "device-1", "dev-id", 3L, "domain", "ctoken", "csecret"
    )

    /** A menu tap; the click guard lets one through every 500 ms. */
    private fun click(id: Int) {
        // A 600 ms pause clears the 500 ms guard window even when taps follow each other closely.
        // The !! fails the test at once if the view is not in the activity.
        Thread.sleep(600)
        activity.findViewById<View>(id)!!.performClick()
    }

    /**
     * Taps OK on the most recent dialog. The restart and exit flows open one to confirm.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.cpDialogOk)!!.performClick()

    /**
     * Matching on the path suffix means the base URL prefix does not matter.
     */
    private fun requests(path: String) = server.received.filter { it.path.endsWith(path) }

    /** The properties of each statistics event or login record of that name. */
    private fun events(name: String, records: List<Map<String, String>> = StatisticsApi.of(server).events) =
        records.filter { it["event_name"] == name }.map { JSONObject(it["properties"]!!) }

    /**
     * Channel type 1 posts a form with the JWT to sdkLogin; type 2 posts JSON with the channel
     * user id to outGameLogin. Only the type-1 run also checks the online-time check, the timer,
     * the cloud config, the package name from the settings and the statistics login record.
     */
    @Test
    fun initLogsInByChannelTypeThenChecksOnlineTimeAndInitsCloudSdk() {
        init(1)
        assertTrue(success)
        // single() also asserts that exactly one login request was sent.
        val form = requests("sdkLogin").single()
        assertEquals("jwt-1", form.get("channelJwt"))
        assertTrue(form.header("Content-Type").contains("form"))
        val check = requests("onlineTimeCheck").single()
        // The token from the stored login result goes out as the X-token header. onlineMinute is 0
        // because no minutes were stored in preferences.
        assertEquals(SdkContext.loginResult!!.token, check.header("X-token"))
        assertEquals("0", check.get("onlineMinute"))
        assertNotNull(SDKTelriBexManager.onlineTimeTimer)
        assertNotNull(cloud.sdkConfig)
        assertEquals("com.cloudgame.g1001", SdkContext.packageName)
        // the login report waits for the statistics SDK
        waitFor { StatisticsApi.of(server).logins.isNotEmpty() }
        // The extra wait lets any duplicate login record arrive before single() checks that there
        // is exactly one.
        Thread.sleep(200)
        val login = events("login", StatisticsApi.of(server).logins).single()
        assertEquals(SdkContext.loginResult!!.uid, login.getString("user_id"))
        assertEquals("1001", StatisticsApi.of(server).logins.single()["appid"])

        // server.received keeps growing across both inits, yet filtering on outGameLogin still
        // finds exactly one request from the second init.
        SDKTelriBexManager.finishCloudSDK(activity)
        init(2)
        assertTrue(success)
        val json = requests("outGameLogin").single()
        assertEquals("uid-1", json.get("channelUserId"))
        assertTrue(json.header("Content-Type").contains("json"))
        // With type 2 the package name is the host app's own, while with type 1 it came from the
        // settings.
        assertEquals(activity.packageName, SdkContext.packageName)
    }

    /**
     * Missing settings fail with 400 before any network request. A null JWT fails with 4001 and
     * leaves initSuccess false.
     */
    @Test
    fun initErrors() {
        init(1, act = Robolectric.buildActivity(NoSettingsActivity::class.java).create().get())
        assertEquals(400, errorCode)
        assertTrue(requests("sdkLogin").isEmpty())

        init(1, jwt = null)
        assertEquals(4001, errorCode)
        assertFalse(SDKTelriBexManager.initSuccess)
    }

    /**
     * Calls the login-success handler directly with an empty login bean and no network, showing
     * that the handler alone sets initSuccess and tells the game.
     */
    @Test
    fun initCallBackTellsTheGameOfALogin() {
        val answer = ResponseBean<SDKLoginResultBean>().apply { data = SDKLoginResultBean() }
        SdkInitCallBack(activity, callback).onRequestSuccess(answer)
        assertTrue(success && SDKTelriBexManager.initSuccess)
    }

    /**
     * With no login result yet, the first start is ignored and startConfig stays null.
     */
    @Test
    fun checkStartCloudAppStartsOnlyAfterLogin() {
        start()
        assertNull(cloud.startConfig)
        init(1)
        start()
        val config = cloud.startConfig!!
        assertEquals(listOf("device-1"), config.deviceNameList)
        assertEquals("ctoken", config.clientToken)
        assertEquals("csecret", config.clientSecretKey)
        assertEquals(SdkContext.packageName, config.pkgName)
        // gameConfig is Base64 (NO_WRAP) JSON holding the channel uid, the JWT, the phone id and
        // the SDK user id from login.
        val game = JSONObject(String(Base64.decode(config.gameConfig, Base64.NO_WRAP)))
        assertEquals("uid-1", game.getString("uid"))
        assertEquals("jwt-1", game.getString("token"))
        assertEquals("phone-1", game.getString("userPhoneId"))
        assertEquals(SdkContext.loginResult!!.uid, game.getString("sdkUserId"))
    }

    /**
     * Restart waits for the dialog's OK. The reboot then carries the client token as accessToken,
     * and a restart event reports restart_end 1. The copy icon puts the device name on the
     * clipboard.
     */
    @Test
    fun menuRestartRebootsAndReportsAndCopyPutsDeviceName() {
        init(1)
        start()
        click(R.id.restartLayout)
        confirm()
        assertEquals("ctoken", cloud.lastReboot!!.getString("accessToken"))
        waitFor { events("restart").isNotEmpty() }
        assertEquals("1", events("restart").single().getString("restart_end"))
        click(R.id.cpCopyIc)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("device-1", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun exitStopsAtOnceWithCheckState1ElseAfterConfirmation() {
        // 120 stored minutes: the server answers check state 1
        activity.getSharedPreferences("xqhy_cp_SDK", 0).edit().putInt("KEY_SDK_ONLINE_TIME", 120).commit()
        // The stored minutes go out with the online-time check during this init.
        init(1)
        start()
        // With check state 1 the float menu goes at once, no dialog opens, and the exit event
        // carries button_determine 0.
        click(R.id.backGameLayout)
        assertNull(cloud.floatMenu)
        waitFor { events("hook_click_client").isNotEmpty() }
        assertEquals("0", events("hook_click_client").single().getString("button_determine"))

        // Setting check state 0 directly switches the same session to the confirming path. start
        // runs again because the first exit cleared the float menu.
        CheckStateStore.setCheckState(activity, 0)
        start()
        click(R.id.backGameLayout)
        assertNotNull(cloud.floatMenu)
        confirm()
        assertNull(cloud.floatMenu)
        // Events accumulate across both exits, so index 1 is this exit's record.
        waitFor { events("hook_click_client").size == 2 }
        // The confirmed path reports this text instead of 0.
        assertEquals("二次确认弹窗点击'确定'", events("hook_click_client")[1].getString("button_determine"))
    }

    /**
     * finishCloudSDK undoes both popups and the portrait request, and also clears the online-time
     * timer and the cloud config.
     */
    @Test
    fun floatWindowAndPortraitPopShownAndReleasedByFinish() {
        init(1)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        SDKTelriBexManager.showUserTelriBexWindow()
        val float = app.latestPopupWindow
        assertTrue(float.isShowing)
        SDKTelriBexManager.showPortraitFullPop("http://127.0.0.1/page")
        val portrait = app.latestPopupWindow
        assertTrue(portrait.isShowing)
        // Showing the portrait page locks the activity to portrait until finishCloudSDK sets it
        // back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        SDKTelriBexManager.finishCloudSDK(activity)
        assertFalse(float.isShowing)
        assertFalse(portrait.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertNull(SDKTelriBexManager.onlineTimeTimer)
        assertNull(cloud.sdkConfig)
    }

    @Test
    fun eventDataReportFromJsonAndMap() {
        init(1)
        // TestBackend clears the statistics token and login obtains a new one, so the test waits
        // for it before reporting.
        waitFor { StatisConstant.stsToken.isNotEmpty() }
        // The JSON-string form keeps number types, as getInt on n shows.
        SDKTelriBexManager.eventDataReport("from_json", "{\"a\":\"x\",\"n\":2}")
        SDKTelriBexManager.eventDataReport("from_map", mapOf("b" to "y"))
        waitFor { events("from_json").isNotEmpty() && events("from_map").isNotEmpty() }
        assertEquals("x", events("from_json").single().getString("a"))
        assertEquals(2, events("from_json").single().getInt("n"))
        assertEquals("y", events("from_map").single().getString("b"))
    }

    @Test
    fun sendPostRequestSkipsBlankArguments() {
        // A blank body sends no request.
        SDKTelriBexManager.sendPostRequest(server.baseUrl(), "/account/pb/api/app/h5/v1/post", "")
        SDKTelriBexManager.sendPostRequest(server.baseUrl(), "/account/pb/api/app/h5/v1/post", "{\"a\":1}")
        waitFor { requests("h5/v1/post").isNotEmpty() }
        // The extra wait gives a late request from the blank call time to arrive, so single()
        // would catch it.
        Thread.sleep(200)
        assertEquals("1", requests("h5/v1/post").single().get("a"))
    }

    @Test
    fun readFileTaskUploadsFileByPut() {
        val file = File.createTempFile("shot", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        var answer: Response? = null
        // One object serves as both read callback and upload target: getUrl gives the address, and
        // getCallback receives the server's answer.
        val target = object : ReadFileTask.FileReadCallback, HttpRequestHelper.UploadTarget {
            override fun getUrl() = server.baseUrl() + "oss/upload?name=shot.jpg"
            override fun getCallback() = object : CallBack {
                override fun onFailure(code: Int, msg: String?, t: Throwable?) {}
                override fun onResponse(response: Response) {
                    answer = response
                }
            }
        }
        // waitFor idles the main looper until the response is set. The server must then hold one
        // PUT with image/jpeg and exactly the file's three bytes.
        ReadFileTask(target).execute(file)
        waitFor { answer != null }
        val put = requests("oss/upload").single()
        assertEquals("PUT", put.method)
        assertEquals("image/jpeg", put.header("Content-Type"))
        assertArrayEquals(byteArrayOf(1, 2, 3), put.body)
    }
}
