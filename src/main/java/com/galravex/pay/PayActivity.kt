/*
 * Runs the in-game payment page: it reads the purchase (PayBean) and extra parameters from the
 * launching intent, shows them, and fetches more payment methods into a grid. A tap picks a
 * numeric pay code; the code creates an order on the server and hands the response to the matching
 * channel (Alipay or Huabei SDK, NowPay plugin, union-pay Alipay mini program, or a WeChat H5
 * page). The running loading animation is shared state that blocks a second order while one is in
 * progress. Each new order is saved in PayOrderSql and deleted when a result arrives. For channels
 * finished in another app, onResume polls the server through a weakly held main-looper handler
 * until it gets a final status.
 */
package com.galravex.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitenia.json.JsonConverter
import com.alipay.sdk.app.EnvUtils
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.EmulatorUtils
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.bean.PayListBean
import com.galravex.pay.bean.PayResponseBean
import com.galravex.pay.callback.PayCallback
import com.galravex.pay.wechat.WechatPayWebActivity
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pay.ui.PayListAdapter
import sdk.pay.core.huabei.HuabeiPayHelper
import sdk.pay.core.nowpay.NowPayManager
import pay.request.CreateOrderRequest
import pay.request.PayTypesRequest
import pay.request.PostbackRequest
import pay.support.PackageChecker
import pay.support.PayConfig
import pay.support.setDebouncedClickListener
import sdk.union.pay.plugin.AppPayManager
import sdk.union.pay.plugin.AppPayRequest

class PayActivity : BaseActivity(), PayCallback {
    /**
     * Created lazily on first use. It holds the activity weakly, so a delayed poll message still
     * queued on the main looper does not keep a destroyed page alive.
     */
    private val weakHandler: WeakReferenceHandler by lazy { WeakReferenceHandler(this) }
    private var isSandBox: Boolean = false//是否是支付宝沙箱环境
    /**
     * Stays null until the end of onCreate. Every order with code 5 or 6 calls init on it again
     * before paying, and onDestroy releases its plugin.
     */
    private var nowPayManager: NowPayManager? = null
    private lateinit var mIvback: ImageView
    private lateinit var mTvGameInfo: TextView
    private lateinit var mTvPayMoney: TextView
    private lateinit var mTvPayMsg: TextView
    private lateinit var mIvAliPay: ImageView
    private lateinit var mIvWxchatPay: ImageView
    private lateinit var qtPay: LinearLayout
    private lateinit var wxPay: LinearLayout
    private lateinit var mIvHbPay: ImageView
    private lateinit var payRcy: RecyclerView
    private var payListAdapter: PayListAdapter? = null
    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation
    /**
     * Pairs decoded from the "customParam" JSON extra. They are copied first into every order
     * request, so a PayBean field with the same key overwrites them.
     */
    private var mParam: Map<String, Any>? = null
    /**
     * This code decides the branch taken after the order is created and whether onResume starts
     * polling. The codes handled here are 1, 2, 5, 6, 12, 22 and 24.
     */
    private var payType = 1//默认支付宝
    /**
     * Order number from the latest create-order response. The result callbacks, the poll handler
     * and the PayOrderSql deletions all read it.
     */
    private var order = ""
    private var mPayBean: PayBean? = null
    /**
     * Reset to 0 by onResume. checkOrderStatus increments it before sending, so the answer to the
     * third query sees 3.
     */
    private var checkOrderNum = 0 //检查次数
    private lateinit var mTvSandBox: TextView

    /**
     * The Alipay environment and isSandBox are set before super.onCreate and initView, because initView
     * reads isSandBox to show the sandbox label. A launch carrying intent data calls finish(), but
     * the rest of onCreate still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        val data = intent?.data
        Log.e(TAG, "onCreate:url----- $data")
        if (data != null) {
            //关闭当前页面
            finish()
        }// 判断是否支付宝支付沙盒
        // Only the exact string "check" switches the Alipay SDK to its sandbox. Any other value
        // leaves the SDK environment untouched.
        if (SDKConstant.BUILD_ENVIRONMENT == "check") {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
            isSandBox = true
            Log.d(TAG, "支付宝沙箱环境启动")
        }

        super.onCreate(savedInstanceState)
        // Layout, view ids, animations, drawables and strings are all looked up by name through
        // ProxyUtils, not through R constants.
        setContentView(ProxyUtils.getLayout(this, "activity_pay"))
        initView()
        setWindowBg()
        // The pay-method request is asynchronous. The adapter already exists from initView, so a
        // quick response still has somewhere to go even before initListener attaches the click
        // listener.
        payTypes()
        initListener()
        // Created only after the Alipay environment is settled, so it starts in the chosen environment.
        nowPayManager = NowPayManager()
    }

    /**
     * Must run before initListener, which attaches handlers to these lateinit views and to
     * payListAdapter.
     */
    private fun initView() {
        payRcy = findViewById(ProxyUtils.getControl(this, "game_pay_rcy"))
        mIvLoading = findViewById(ProxyUtils.getControl(this, "pay_loading_view"))
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
        mTvGameInfo = findViewById(ProxyUtils.getControl(this, "tv_pay_game_info"))
        mTvPayMoney = findViewById(ProxyUtils.getControl(this, "tv_pay_money"))
        mTvPayMsg = findViewById(ProxyUtils.getControl(this, "tv_pay_msg"))
        mIvAliPay = findViewById(ProxyUtils.getControl(this, "iv_pay_ali"))
        mIvWxchatPay = findViewById(ProxyUtils.getControl(this, "iv_pay_wxchat"))
        mIvback = findViewById(ProxyUtils.getControl(this, "back"))
        qtPay = findViewById(ProxyUtils.getControl(this, "qt_pay"))
        wxPay = findViewById(ProxyUtils.getControl(this, "wx_pay"))
        mIvHbPay = findViewById(ProxyUtils.getControl(this, "iv_pay_hb"))
        mTvSandBox = findViewById(ProxyUtils.getControl(this, "tv_sandbox"))
        if (isSandBox) mTvSandBox.visibility = View.VISIBLE
        // A missing or wrongly typed extra leaves mPayBean null. The header texts then stay unset,
        // and onPlaceOrder later returns without sending anything.
        mPayBean = intent.getSerializableExtra("payBean") as? PayBean
        val customParam = intent.getStringExtra("customParam")
        if (customParam != null) {
            mParam = JsonUtils.getMap(customParam)
        }
        Log.d(TAG, "支付自定义参数: $mParam")
        mIvback.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources, ProxyUtils.getDrawable(this, "xqhy_icon_close"), null
            )
        )
        mPayBean?.apply {
            mTvGameInfo.text =
                getString(ProxyUtils.getString(this@PayActivity, "xqhy_pay_server_role_name"), server_name, role_name)
            // The price is shown as-is with the yuan sign after it; for example, a price of 6
            // displays as "6元".
            mTvPayMoney.text = "${price}元"
            mTvPayMsg.text = props_name
        }
        payListAdapter = PayListAdapter(this)
        // Three-column grid of extra methods. Its visibility changes only when payTypes gets an
        // answer.
        payRcy.layoutManager = GridLayoutManager(this, 3)
        payRcy.adapter = payListAdapter
    }

    private fun initListener() {
        //返回
        mIvback.setDebouncedClickListener {
            //防止连续下单
            if (mIvLoading.animation == null) {
                finish()
            } else {
                GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_payment_wait_moment")))
            }
        }
        //其它方式
        qtPay.setDebouncedClickListener {
            // Swaps the "other methods" entry for the WeChat row.
            qtPay.visibility = View.GONE
            wxPay.visibility = View.VISIBLE
        }
        //支付宝支付
        mIvAliPay.setDebouncedClickListener {
            // On an emulator, Alipay and WeChat go to the code page instead of placing an order
            // here.
            if (EmulatorUtils.isEmulator()) {
                startCodeActivity(1)
            } else {
                submitOrder(1)
            }
        }
        //微信 支付
        mIvWxchatPay.setDebouncedClickListener {
            if (EmulatorUtils.isEmulator()) {
                startCodeActivity(2)
            } else {
                submitOrder(2)
            }
        }
        //花呗分期支付
        mIvHbPay.setDebouncedClickListener {
            if (EmulatorUtils.isEmulator()) {
                GMToastUtils.show(
                    getString(
                        ProxyUtils.getString(
                            this, "xqhy_pay_method_nonsupport"
                        )
                    )
                )
            } else {
                submitOrder(12)
            }
        }
        //其它支付方式支付
        payListAdapter?.listener = object : PayListAdapter.OnPayClickListener {
            // payWay comes from the tapped list item. Codes 5 and 6 set payType and call
            // onPlaceOrder directly, so they skip the busy check and the spinner. Codes not listed
            // below are ignored.
            override fun onClick(position: Int, payWay: Int) {
                when (payWay) {
                    //支付宝、微信支付
                    1, 2 -> {
                        if (EmulatorUtils.isEmulator()) {
                            startCodeActivity(payWay)
                        } else {
                            submitOrder(payWay)
                        }
                    }
                    //现在支付
                    5, 6 -> {
                        payType = payWay
                        onPlaceOrder()
                    }
                    //花呗分期支付
                    12 -> {
                        if (EmulatorUtils.isEmulator()) {
                            GMToastUtils.show(
                                getString(
                                    ProxyUtils.getString(
                                        this@PayActivity, "xqhy_pay_method_nonsupport"
                                    )
                                )
                            )
                        } else {
                            submitOrder(payWay)
                        }
                    }
                    //支付宝小程序、微信h5支付
                    22, 24 -> {
                        // Codes 22 and 24 have no emulator check and always go through
                        // submitOrder.
                        submitOrder(payWay)
                    }
                }
            }
        }
    }

    /**
     * 下单
     */
    private fun onPlaceOrder() {
        // Builds the request from mParam and mPayBean and branches on payType once the server
        // answers. Both callers set payType before calling this.
        if (mPayBean == null) {
            Log.d(TAG, "payBean is null")
            return
        }
        val pMap = mutableMapOf<String, Any>()
        mParam?.let { pMap.putAll(it) }
        mPayBean?.apply {
            // The HashMap cast holds because mutableMapOf returns a LinkedHashMap on the JVM. From
            // this page "sdk_version" is always 1 and "scene" always 10, while "pay_way" carries
            // the chosen code, for example 12 for instalments.
            val map = mutableMapOf(
                "game_id" to game_id,
                "main_servid" to main_servid,
                "main_server_name" to main_server_name,
                "server_id" to server_id,
                "role_id" to role_id,
                "server_name" to server_name,
                "trade_no" to trade_no,
                "price" to price,
                "props_name" to props_name,
                "role_name" to role_name,
                "payplatform2cp" to payplatform2cp,
                "uid" to userId,
                "prodid" to prodid,
                "sdk_version" to 1,
                "scene" to 10,
                "role_level" to role_level,
                "job_id" to job_id,
                "job_name" to job_name,
                "pay_way" to payType
            ) as HashMap<String, Any>
            // Kept in the companion object, so the value is shared by every instance of this
            // activity.
            PayActivity.params = map
            pMap += map
            Log.d(TAG, "params: $pMap")
            PayConfig.channel = payType//下单为当前选择的渠道支付
            CreateOrderRequest().apply {
                callBack = object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
                    override fun onRequestSuccess(bean: ResponseBean<PayResponseBean>?) {
                        // When the response has no order number, calling toString on null stores
                        // the text "null".
                        order = bean?.data?.order_no.toString()
                        //下单成功回调
                        GMPayManager.payOrderSuccessCallback(order, payType)//上报下单状态
                        // Code 1 or 12 goes to the Alipay SDK through HuabeiPayHelper, 2 to a
                        // WeChat H5 page with a referer, 5 or 6 to the NowPay plugin, 22 to the
                        // union-pay Alipay mini program, and 24 to union-pay WeChat H5.
                        when (payType) {
                            1, 12 -> {//支付宝、花呗分期支付
                                bean?.data?.order?.let {
                                    aliHuaBeiPay(it, payType, order)
                                }
                            }

                            2 -> {//微信h5支付
                                // A missing URL or referer is passed on as the text "null".
                                weChatH5(bean?.data?.mWeb_url.toString(), bean?.data?.referer.toString())
                            }

                            5 -> {//现在支付
                                nowPayManager?.init(this@PayActivity)//初始化
                                nowPayManager?.apply {
                                    // The activity's payType and order are read through
                                    // this@PayActivity first. The assignments below run with the
                                    // manager as the innermost receiver, and
                                    // setCallResultReceiver(this) registers the manager, not the
                                    // activity.
                                    val orderInfo = bean?.data?.order
                                    val currentPayType = this@PayActivity.payType
                                    val currentOrder = this@PayActivity.order
                                    plugin?.let {
                                        it.setCustomLoading(customLoading).setCallResultReceiver(this).pay(orderInfo)
                                        //设置支付方式
                                        payType = currentPayType
                                        //设置订单号
                                        order = currentOrder
                                    }
                                }
                                // Routes the manager's results to this activity's payResultSuccess
                                // and payResultError.
                                nowPayManager?.callback = this@PayActivity
                            }

                            6 -> {//现在支付小程序
                                nowPayManager?.init(this@PayActivity)//初始化
                                nowPayManager?.apply {
                                    val orderInfo = bean?.data?.order
                                    val currentPayType = this@PayActivity.payType
                                    val currentOrder = this@PayActivity.order
                                    plugin?.let {
                                        // Differs from code 5 only by setMiniProgramEnv(0).
                                        it.setCustomLoading(customLoading).setMiniProgramEnv(0)
                                            .setCallResultReceiver(this).pay(orderInfo)
                                        //设置支付方式
                                        payType = currentPayType
                                        //设置订单号
                                        order = currentOrder
                                    }
                                }
                                nowPayManager?.callback = this@PayActivity
                            }

                            22 -> {//支付宝小程序支付
                                bean?.data?.order?.let {
                                    unionAliMin(it)
                                }
                            }

                            24 -> {//微信h5支付
                                bean?.data?.order?.let {
                                    unionWechatH5(it)
                                }
                            }
                        }
                        // Runs for every channel after dispatch, even when the target app was
                        // missing. The saved row is keyed by order and deleted once a result comes
                        // back.
                        val orderTime =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                        //将订单记录保存 下次登录判断是否支付成功
                        PayOrderSql.insert(order, orderTime, mPayBean!!.prodid, mPayBean!!.price)
                    }

                    //下单失败回调
                    override fun onRequestDefeat(bean: ResponseBean<*>?) {
                        // A null response reports nothing and leaves the spinner and the page as
                        // they are.
                        bean?.let {
                            GMPayManager.payOrderErrorCallback(it.msg)//上报下单状态
                            GMToastUtils.show(it.msg)
                            //停止动画
                            stopProgressAnimation()
                            finish()
                        }
                    }

                }
            }.sendPostRequest(pMap)
        }
    }

    /**
     * 获取支付方式
     */
    private fun payTypes() {
        // Asks for the extra methods of this game id. A null or empty list returns early and
        // leaves the grid's visibility unchanged.
        PayTypesRequest().apply {
            callBack = object : AbsBaseRequest.CallBack<ResponseBean<ArrayList<PayListBean>>>() {

                @SuppressLint("NotifyDataSetChanged")
                override fun onRequestSuccess(data: ResponseBean<ArrayList<PayListBean>>?) {
                    val isEmpty = data?.data.isNullOrEmpty()
                    if (isEmpty) return
                    payRcy.visibility = View.VISIBLE
                    data?.let {
                        payListAdapter?.apply {
                            val list = it.data
                            // The adapter's list is swapped out whole and the grid is fully
                            // redrawn.
                            this.data?.clear()
                            this.data = list
                            notifyDataSetChanged()
                        }
                    }

                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.d(TAG, data?.msg.toString())
                    // On failure the grid is hidden, and only the fixed Alipay and WeChat buttons
                    // remain.
                    payRcy.visibility = View.GONE
                }
            }
        }.sendPostRequest(mutableMapOf<String, Any>("game_id" to HttpConstant.SDK_GAME_ID))
    }

    private fun startCodeActivity(payWay: Int) {
        // Converts to the code page's own values: WeChat 2 becomes 4 and anything else becomes 3,
        // so Alipay 1 becomes 3.
        val intent = Intent(this@PayActivity, PayCodeActivity::class.java)
        intent.putExtra("payType", if (payWay == 2) 4 else 3)
        intent.putExtra("payBean", mPayBean)
        // The map is turned back into JSON so the code page can read it the same way initView
        // does.
        mParam?.let { intent.putExtra("customParam", JsonConverter.objectToJson(it)) }
        startActivity(intent)
        // Closes this page so only the code page remains on the back stack.
        finish()
    }

    private fun startProgressAnimation() {
        // The attached animation is the busy flag read by submitOrder and the back button.
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    private fun stopProgressAnimation() {
        // Clearing the animation lifts the busy flag, so a new order can be placed.
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    /**
     * 支付提交
     * @param payWay Int
     */
    private fun submitOrder(payWay: Int) {
        //防止连续下单
        if (mIvLoading.animation == null) {
            // payType is set before onPlaceOrder reads it into the request and into the response
            // branch.
            this.payType = payWay
            startProgressAnimation()
            onPlaceOrder()
        } else {
            GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_payment_wait_moment")))
        }
    }

    /**
     * 支付宝花呗分期支付
     */
    private fun aliHuaBeiPay(order: String, payType: Int, orderId: String) {
        // The callback is set on HuabeiPayHelper itself, not on the instance, so it points at
        // whichever PayActivity set it last.
        HuabeiPayHelper.getInstance().apply {
            HuabeiPayHelper.callback = this@PayActivity
        }.pay(this, order, payType, orderId)
    }

    /**
     * 支付宝小程序支付
     */
    private fun unionAliMin(order: String) {
        // The Alipay package name comes from a string resource, not a literal.
        val isInstalled = PackageChecker.isInstalled(
            this,
            getString(ProxyUtils.getString(this, "xqhy_pay_alipay_package"))
        )//检测是否有安装支付宝app
        if (isInstalled) {
            val request = AppPayRequest().apply {
                channelCode = "04"
                orderString = order
            }
            AppPayManager.getInstance(this).pay(request)
            // The spinner stops right after hand-off. On return, onResume restarts it and polls,
            // because payType is 22.
            stopProgressAnimation()
        } else {
            GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_alipay_not_installed")))
            stopProgressAnimation()
            finish()
        }
    }

    /**
     * 微信h5支付
     */
    private fun unionWechatH5(order: String) {
        val isInstalled = PackageChecker.isInstalled(
            this,
            getString(ProxyUtils.getString(this, "xqhy_pay_wechat_package"))
        )//检测是否有安装微信app
        if (isInstalled) {//已安装微信
            // For code 24 the server's order string itself is opened as the page URL.
            startActivity(Intent(this, WechatPayWebActivity::class.java).apply { putExtra("URL", order) })
            stopProgressAnimation()
        } else {
            GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_wechat_not_installed")))
            stopProgressAnimation()
            finish()
        }
    }

    /**
     * 微信h5
     */
    private fun weChatH5(webUrl: String, referer: String) {
        // Unlike unionWechatH5, this uses a fixed WeChat package name and also forwards the
        // referer from the order response.
        val isInstalled = PackageChecker.isInstalled(this, "com.tencent.mm")//检测是否有安装微信app
        if (isInstalled) {//已安装微信
            startActivity(Intent(this, WechatPayWebActivity::class.java).apply {
                putExtra("URL", webUrl)
                putExtra("referer", referer)
            })
            stopProgressAnimation()
        } else {
            GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_wechat_not_installed")))
            stopProgressAnimation()
            finish()
        }
    }

    override fun onDestroy() {
        // 释放现在支付插件
        nowPayManager?.plugin?.onActivityDestroy()
        // Removes any pending status query so none fires after destroy. weakHandler is lazy, so
        // this line creates it if no poll ever ran.
        weakHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun payResultError() {
        //删除先记录的订单
        PayOrderSql.delete(order)
        //关闭支付页面
        finish()
        Log.d(TAG, "pay fail $order")
    }

    override fun payResultSuccess() {
        //支付成功删除下单记录
        PayOrderSql.delete(order)
        //关闭支付页面
        finish()
        Log.d(TAG, "pay success $order")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e(TAG, "onNewIntent: ")
    }

    override fun onResume() {
        super.onResume()
        // Codes 2, 22 and 24 finish in another app, so every resume with one of them set starts a
        // fresh round: the counter resets and the first query runs after 500 ms. With the default
        // 1, nothing is polled.
        when (payType) {
            // 延时查询支付结果
            2, 24, 22 -> {
                Log.e(TAG, "onResume: 开始查询支付结果")
                startProgressAnimation()
                checkOrderNum = 0
                weakHandler.sendEmptyMessageDelayed(0, 500)
            }
        }
    }

    /*
      * 查询订单
      *
      * **/
    private fun checkOrderStatus(orderId: String) {
        // On "success" it reports, deletes the record and stops polling. On "fail" it retries or
        // gives up, as the comment below explains.
        checkOrderNum++
        PostbackRequest().apply {
            callBack = object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
                override fun onRequestSuccess(bean: ResponseBean<PayResponseBean>?) {
                    if (bean?.data?.status == "success") {
                        GMPayManager.paySuccessCallback(payType, orderId)  //上报支付状态
                        PayOrderSql.delete(orderId)
                        //关闭轮询 ，和页面
                        weakHandler.removeCallbacksAndMessages(null)
                        // orderId was captured when the query was sent. If a newer order has
                        // replaced order since then, the page stays open.
                        if (orderId == order) finish()
                        Log.d(TAG, "query pay success $orderId")
                    } else if (bean?.data?.status == "fail") {
                        // Gives up on the third "fail". With a first query at 500 ms and retries
                        // every 1000 ms, that comes at about 2500 ms. Any other status schedules
                        // nothing further and stops the spinner, so the page can be closed.
                        if (checkOrderNum >= 3) {
                            weakHandler.removeCallbacksAndMessages(null)
                            stopProgressAnimation()
                            if (orderId == order) {
                                val failText = getString(ProxyUtils.getString(this@PayActivity, "xqhy_pay_fail"))
                                GMPayManager.payErrorCallback(failText)//上报支付状态
                                finish()
                            }
                        } else {
                            weakHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                        Log.d(TAG, "query pay  fail$orderId")
                    } else {
                        stopProgressAnimation()
                    }
                }

                // A failed request that carries a message reports a payment error and closes the
                // page. No retry is scheduled.
                override fun onRequestDefeat(bean: ResponseBean<*>?) {
                    Log.d(TAG, "Order interface query failed")
                    bean?.msg?.let {
                        GMPayManager.payErrorCallback(it)
                        finish()
                    }
                }
            }
        }.sendPostRequest(mutableMapOf<String, Any>("order_no" to orderId))
    }

    /**
     * Nested, not inner, so it holds no implicit reference to the activity. Every message,
     * whatever its what value, queries the activity's current order.
     */
    class WeakReferenceHandler(obj: PayActivity) : Handler(Looper.getMainLooper()) {
        private val mRef = WeakReference(obj)
        override fun handleMessage(msg: Message) {
            val activity = mRef.get() ?: return
            activity.checkOrderStatus(activity.order)
        }
    }

    companion object {
        private const val TAG = "GMPAY"
        /**
         * lateinit, so reading it before the first onPlaceOrder throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var params: HashMap<String, Any>
    }
}
