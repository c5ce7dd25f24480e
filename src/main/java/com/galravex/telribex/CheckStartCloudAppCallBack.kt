/*
 * Handles the reply to the client-parameters request made before a cloud app starts. Both outcomes
 * dismiss the loading dialog first. A success stores the returned client bean on the shared login
 * result and passes it to SDKTelriBexManager.startCloudApp, together with the session values held
 * in the constructor fields. A failure only logs, so no session is started.
 */
package com.galravex.telribex

import android.util.Log
import com.galravex.lib.network.net.bean.ResponseBean
import app.telribex.support.SdkContext
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.view.CPSDKLoadingDialogHolder

class CheckStartCloudAppCallBack(
    val loadingDialog: CPSDKLoadingDialogHolder,
    val userId: String,
    val userPhoneId: String,
    val bindStatus: Int,
    val instanceId: String,
    val deviceName: String,
    val deviceId: String?,
    val regionId: Long,
    val domainName: String
) :
    AbsBaseRequest.CallBack<ResponseBean<SDKLoginResultBean.ClientDTOBean>>() {
    override fun onRequestSuccess(data: ResponseBean<SDKLoginResultBean.ClientDTOBean>?) {
        loadingDialog.dismiss()
        data?.apply {
            Log.d(SdkContext.logTag, "CpSDKClientParamsRequest onRequestSuccess")
            val clientDTOBean = data.data
            // Requires SdkContext.loginResult to be set already, which init's login callback does.
            // restartDevice later reads the token and secret from the clientDTO stored here.
            SdkContext.loginResult!!.clientDTO = clientDTOBean
            // If the response has no data bean, clientToken and clientSecretKey are passed as null
            // instead of stopping the start.
            SDKTelriBexManager.startCloudApp(
                userId,
                userPhoneId,
                bindStatus,
                instanceId,
                deviceName,
                deviceId,
                regionId,
                domainName,
                clientDTOBean?.clientToken,
                clientDTOBean?.clientSecretKey
            )
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        loadingDialog.dismiss()
        Log.d(SdkContext.logTag, "CpSDKClientParamsRequest onRequestDefeat")
    }
}
