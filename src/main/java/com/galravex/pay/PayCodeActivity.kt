/*
 * Shows a payment QR code for an order built from the PayBean and pay type passed in the intent.
 * onCreate sets the layout, and initView fills the labels and calls submitOrder, which posts a
 * CreateOrderRequest. On success it stores the returned order number in order, decodes and shows
 * the Base64 QR image and records the order through PayOrderSql. It then starts two timers: a
 * CountDownTimer showing the expiry in seconds, and a main-looper handler that calls
 * GMPayManager.queryOrderStatus every 10 seconds. Polling stops when the countdown finishes or the
 * activity is destroyed, and a close click triggers one more status query.
 */
package com.galravex.pay

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.bean.PayResponseBean

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import pay.request.CreateOrderRequest
import pay.support.PayConfig
import pay.support.setDebouncedClickListener

class PayCodeActivity : BaseActivity() {

    private lateinit var imgPayCode: ImageView
    internal lateinit var tvCountDown: TextView
    private lateinit var tvAmount: TextView
    private lateinit var tvProductName: TextView
    private lateinit var tvServer: TextView
    private lateinit var tvDesc: TextView
    internal lateinit var tvPayCodeExpired: TextView
    private lateinit var imgClose: ImageView
    private var mPayBean: PayBean? = null
    private var mParam: Map<String?, Any?>? = null
    private val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Defaults to 3, the same fallback initView uses when the intent has no payType extra; it is
     * passed to every status query and to the order request.
     */
    internal var payType = 3
    /**
     * Stays empty until the order request succeeds, so a close click before then queries with an
     * empty order number.
     */
    internal var order = ""
    private val weakHandler: ActivityHandler by lazy {
        ActivityHandler(this)
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive; once
     * the reference is cleared, handleMessage neither queries nor reschedules, and the loop ends.
     */
    class ActivityHandler(activity: PayCodeActivity) :
        Handler(Looper.getMainLooper()) {
        @JvmField
        val activityRef: WeakReference<PayCodeActivity> =
            WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                // Queues the next message 0 before querying, so each delivery schedules another
                // one 10 seconds later; only removeCallbacksAndMessages breaks this cycle.
                sendEmptyMessageDelayed(0, 10000)
                GMPayManager.queryOrderStatus(activity, activity.order, activity.payType)
            }
        }
    }


    // Base64转Bitmap
    private fun decodeBase64ToBitmap(base64Str: String): Bitmap? {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException and the method returns
        // null; bytes that decode but are not an image make BitmapFactory return null too.
        val imgByte = try {
            // 去除Base64前缀（如 "data:image/png;base64,"）
            val pureBase64 = if (base64Str.contains("data:image/png;base64,")) {
                base64Str.replace("data:image/png;base64,", "")
            } else {
                base64Str
            }

            Base64.decode(pureBase64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null// 解码失败时返回null
        }

        return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.size)
    }

    private fun initListener() {
        // Runs one status query for the current order, then finishes; pending polling is cleared
        // in onDestroy.
        imgClose.setDebouncedClickListener {
            GMPayManager.queryOrderStatus(this, order, payType)
            finish()
        }
    }

    private fun initView() {
        imgPayCode = findViewById(ProxyUtils.getControl(this, "img_pay_code"))
        tvCountDown = findViewById(ProxyUtils.getControl(this, "tv_countdown"))
        tvAmount = findViewById(ProxyUtils.getControl(this, "tv_pay_code_amount"))
        tvProductName = findViewById(ProxyUtils.getControl(this, "tv_pay_code_product_name"))
        tvServer = findViewById(ProxyUtils.getControl(this, "tv_pay_code_server"))
        tvDesc = findViewById(ProxyUtils.getControl(this, "tv_pay_code_desc"))
        tvPayCodeExpired = findViewById(ProxyUtils.getControl(this, "tv_pay_code_expired"))
        imgClose = findViewById(ProxyUtils.getControl(this, "pay_code_close"))

        // A missing extra, or one that is not a PayBean, leaves mPayBean null, so the labels keep
        // their layout text and submitOrder returns without sending a request.
        mPayBean = intent.getSerializableExtra("payBean") as? PayBean
        payType = intent.getIntExtra("payType", 3)
        val customParam = intent.getStringExtra("customParam")
        if (customParam != null) {
            // These custom parameters are merged into the order request in submitOrder, beneath
            // the fixed fields.
            mParam = JsonUtils.getMap(customParam)
        }

        Log.d(TAG, "支付自定义参数: $mParam")
        mPayBean?.let {
            tvServer.text = getString(
                ProxyUtils.getString(this, "xqhy_pay_server_role_name"),
                it.server_name, it.role_name
            )
            tvAmount.text = "${it.price}元"
            tvProductName.text = getString(
                ProxyUtils.getString(this, "xqhy_pay_product_name"),
                it.props_name
            )
        }

        tvDesc.text =
            getString(ProxyUtils.getString(this, "xqhy_pay_code_desc"), when (payType) {
                12, 1, 3 ->
                    "支付宝"

                2, 4 ->
                    "微信"

                else -> ""
            })

        // Sends the order request at the end of view setup, so it is sent before onCreate reaches
        // setWindowBg and initListener.
        submitOrder()
    }

    // 开始倒计时（单位：毫秒，比如 60*1000 表示 60 秒）
    private fun startCountdown(time: Long) {
        // 初始化倒计时，参数：总时长，间隔时间（ms）
        countDownTimer = object : CountDownTimer(time, 1000) {
            /**
             * 每隔指定时间回调一次
             * @param millisUntilFinished 剩余时间（ms）
             */
            override fun onTick(millisUntilFinished: Long) {
                // 转换成秒
                val second = millisUntilFinished / 1000
                // Integer division truncates, so 299,400 ms remaining shows "299s".
                tvCountDown.text = "${second}s"
            }

            /**
             * 倒计时结束回调
             */
            override fun onFinish() {
                tvCountDown.text = "0s"
                // Stops the 10-second polling once the code has expired; the query below replaces
                // it with a single final check.
                weakHandler.removeCallbacksAndMessages(null)
                tvPayCodeExpired.visibility = View.VISIBLE
                GMPayManager.queryOrderStatus(this@PayCodeActivity, order, payType)
            }
        }

        // 启动倒计时
        countDownTimer?.start()
    }

    private fun startQuery() {
        // Delays the first message by 10 seconds, after which ActivityHandler keeps rescheduling
        // itself, so queries run about 10, 20 and 30 seconds after the order is created, and so
        // on.
        weakHandler.postDelayed({
            weakHandler.sendEmptyMessage(0)
        }, 10000)
    }

    /**
     * 停止倒计时（页面销毁时调用，避免内存泄漏）
     */
    private fun stopCountdown() {
        // Cancelling keeps onTick and onFinish from touching views or querying after destruction.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun submitOrder() {
        if (mPayBean == null) {
            Log.d(TAG, "payBean is null")
            return
        }
        // 请求参数
        val map = mutableMapOf<String?, Any?>()
        // 添加用户额外的自定义参数
        mParam?.let { map.putAll(it) }
        // 添加支付固定参数
        mPayBean?.let {
            // Stored in the companion object, so it is shared by all instances and replaced on
            // every submitOrder call that gets this far.
            PayCodeActivity.params = mutableMapOf<String, Any?>(
                "game_id" to it.game_id,
                "main_servid" to it.main_servid, // 主游服务器ID
                "main_server_name" to it.main_server_name, // 主游服务器名称
                "server_id" to it.server_id, // 子区服ID
                "role_id" to it.role_id, // 角色ID
                "server_name" to it.server_name, // 子区服名称
                "trade_no" to it.trade_no, // 商户订单号
                "price" to it.price, // 商品价格
                "props_name" to it.props_name, // 商品名称
                "role_name" to it.role_name, // 角色名称
                "payplatform2cp" to it.payplatform2cp,
                "uid" to it.userId, // 用户ID
                "prodid" to it.prodid, // 商品ID
                "sdk_version" to 1,
                "scene" to 10,
                "role_level" to it.role_level,
                "job_id" to it.job_id,
                "job_name" to it.job_name,
                "pay_way" to payType,
                // 新增二维码图片字段
                "is_code_img" to 1
            ) as HashMap<String, Any?>
            // On map addition the right-hand entries win, so a custom parameter with a fixed key
            // such as "price" is overwritten by the PayBean value.
            val requestParams = map + PayCodeActivity.params

            Log.d(TAG, "params: $requestParams")
            // 设置支付方式
            PayConfig.channel = payType
            val request = CreateOrderRequest()
            request.setCallBack(object :
                AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
                override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {
                    order = data?.data?.order_no.toString()
                    GMPayManager.payOrderSuccessCallback(order, payType)
                    // 后端返回的二维码Base64
                    val realCodeBase64 = data?.data?.qr_img
                    // 解码Base64为Bitmap
                    val realQrBitmap = realCodeBase64?.let { decodeBase64ToBitmap(it) }
                    // 显示二维码
                    imgPayCode.setImageBitmap(realQrBitmap)
                    val time = data?.data?.expire_time
                    // After the page is destroyed, neither the countdown nor the polling starts.
                    if (!isDestroyed) time?.let {
                        Log.d(TAG, "time:$time")
                        // expire_time is taken as seconds, so 300 becomes a 300,000 ms countdown.
                        startCountdown(it.toLong() * 1000)
                    }

                    // 格式化当前时间
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // The timestamp uses "yyyy-MM-dd HH:mm:ss" in the device locale; mPayBean was
                    // checked at the top of submitOrder and is not reassigned in this class.
                    val formattedDate = formatter.format(Date())
                    // 插入数据
                    PayOrderSql.insert(
                        order, formattedDate, mPayBean!!.prodid, mPayBean!!.price
                    )
                    if (!isDestroyed) startQuery()
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    data?.let {
                        // A null response body skips both the error callback and the toast.
                        GMPayManager.payOrderErrorCallback(it.msg)
                        GMToastUtils.show(it.msg)
                    }
                }
            })

            request.sendPostRequest(requestParams)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置根视图
        setContentView(ProxyUtils.getLayout(this, "activity_pay_code"))
        // The layout has to be set first because initView looks up its views by id.
        initView()
        setWindowBg()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止倒计时
        stopCountdown()
        // Removes pending polling messages and the delayed starter posted by startQuery, so no
        // status query fires after destruction.
        weakHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Because it is lateinit, reading it before a submitOrder call with a non-null PayBean
         * would throw.
         */
        private lateinit var params: HashMap<String, Any?>

        private const val TAG = "GMPAY"
    }
}
