/*
 * Handles the reply to an order status query. When the server reports payStatus 1, the pending
 * order is removed from the local pay table and each pushed purchase record is reported through
 * TripartiteSdkManager.onPaySubmit. Any other status, or a failed request, only logs.
 */
package com.galravex.tripartite

import android.util.Log

import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.tripartite.bean.PayResponseBean

//订单查询回调
class CheckOrderStatusCallback(private val order: String) :
    AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
    override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {
        val beanResponse = data?.data
        val pushData = beanResponse?.pushData
        // A null body or null data counts as unpaid, so the local order stays in the table.
        if (beanResponse != null && beanResponse.payStatus == 1) {
            PayOrderSql.delete(order)
            // pushData may be null or empty even when paid; the order is still deleted.
            if (!pushData.isNullOrEmpty()) {
                pushData.forEach {
                    // amount is read as a decimal and cut to whole yuan: "6.00" gives 6, "" gives 0.
                    TripartiteSdkManager.onPaySubmit(
                        it.product_type,
                        it.product_name,
                        it.product_id,
                        it.order,
                        it.payment_channel,
                        it.amount.toDoubleOrNull()?.toInt() ?: 0
                    )
                }
            }
            Log.d("GMPAY", "Order query and payment succeeded")
        } else {
            Log.d("GMPAY", "Order query payment failed")
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.d("GMPAY", "Order interface query failed")
    }
}
