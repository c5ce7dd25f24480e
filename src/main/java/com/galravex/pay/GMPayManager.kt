/*
 * Gates game payment requests behind a permission flag, opens PayActivity with the order details,
 * and passes the payment results back to one stored callback. onPayInit must be called with 1
 * before getPayGame. Otherwise a toast is shown and nothing starts. Each accepted getPayGame call
 * replaces the stored callback, so results for earlier requests reach the latest caller.
 * queryOrderStatus posts an order number and maps the returned status onto the same callback.
 */
package com.galravex.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.mitenia.json.JsonConverter
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.bean.PayResponseBean
import com.galravex.pay.callback.IPaySuccessCallback
import pay.request.PostbackRequest

object GMPayManager {
    /**
     * Shared by all four forwarding methods below. It stays null until a getPayGame call passes
     * the permission check, so forwarding before then does nothing.
     */
    private var mPlaceOrderCallback: IPaySuccessCallback? = null
    private const val TAG = "GMPAY"
    /**
     * Only the value 1 enables payments. The default of 0 blocks both getPayGame overloads.
     */
    private var mType = 0
    @JvmStatic
    fun getPayGame(context: Context, payBean: PayBean, callback: IPaySuccessCallback) {
        if (mType != 1) {
            Log.e("SDKConfigure", "支付模块没有权限,请联系运营获取权限")
            GMToastUtils.show(context.getString(ProxyUtils.getString(context, "xqhy_pay_no_payment_permission")))
            return
        }
        // The callback is stored before the fields are checked, so a request with missing fields
        // still replaces the previous caller's callback.
        mPlaceOrderCallback = callback
        // Price, role id, role name, server id and server name must all be non-empty. If any is
        // empty, the failure is only logged and the callback is never invoked.
        if (payBean.price.isNotEmpty() && payBean.role_id.isNotEmpty() && payBean.role_name.isNotEmpty() && payBean.server_id.isNotEmpty() && payBean.server_name.isNotEmpty()) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("payBean", payBean)
            context.startActivity(intent)
        } else {
            Log.e("GMPayManager", "支付参数可能为空")
        }
    }
    @JvmStatic
    fun getPayGame(context: Context, payBean: PayBean, params: Map<String, Any?>?, callback: IPaySuccessCallback) {
        if (mType != 1) {
            Log.e("SDKConfigure", "支付模块没有权限,请联系运营获取权限")
            GMToastUtils.show(context.getString(ProxyUtils.getString(context, "xqhy_pay_no_payment_permission")))
            return
        }
        mPlaceOrderCallback = callback
        if (payBean.price.isNotEmpty() && payBean.role_id.isNotEmpty() && payBean.role_name.isNotEmpty() && payBean.server_id.isNotEmpty() && payBean.server_name.isNotEmpty()) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("payBean", payBean)
            // The extra map is sent as a single JSON string under "customParam". It is not sent as
            // separate extras.
            intent.putExtra("customParam", JsonConverter.objectToJson(params))
            context.startActivity(intent)
        } else {
            Log.e("GMPayManager", "支付参数可能为空")
        }
    }
    fun onPayInit(type: Int) {
        mType = type
        Log.i("SDKConfigure", "支付模块初始化成功")
    }

    /**
     * All four forwarders do nothing while no callback is stored.
     */
    fun payErrorCallback(error: String) {
        mPlaceOrderCallback?.payResultError(error)
    }

    fun payOrderErrorCallback(error: String) {
        mPlaceOrderCallback?.orderResultError(error)
    }

    /**
     * The argument order here is order then payType, the reverse of paySuccessCallback.
     */
    fun payOrderSuccessCallback(order: String, payType: Int) {
        mPlaceOrderCallback?.orderResultSuccess(order, payType)
    }

    fun paySuccessCallback(payType: Int, order: String) {
        mPlaceOrderCallback?.payResultSuccess(payType, order)
    }

    /**
     * 查询订单状态
     * payType:支付类型
     * context：支付上下文
     * orderId：订单id
     */
    fun queryOrderStatus(context: Context, orderId: String, payType: Int) {
        PostbackRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    Log.d(TAG, "Order interface query failed")
                    // A failure that carries no message reports nothing to the callback.
                    data?.msg?.let { payErrorCallback(it) }
                }

                override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {
                    // Statuses other than "success" and "fail" trigger no callback.
                    if (data?.data?.status == "success") {
                        paySuccessCallback(payType, orderId)
                        // After success is reported, the stored order record is deleted and the
                        // Activity passed as context is finished.
                        PayOrderSql.delete(orderId)
                        (context as Activity).finish()
                        Log.d(TAG, "query pay success $orderId")
                    } else if (data?.data?.status == "fail") {

                            // The failure text is the SDK's own string resource, not the server's
                            // message.
                            payErrorCallback(SDKContextHolder.getContext().getString(ProxyUtils.getString(SDKContextHolder.getContext(), "xqhy_pay_fail")))
                        Log.d(TAG, "query pay  fail$orderId")
                    }
                }

            })
        }.sendPostRequest(
            mutableMapOf<String, Any>(
                "order_no" to orderId
            )
        )
    }
}
