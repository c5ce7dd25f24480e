package com.galravex.telribex.bean

/**
 * Cloud login result (data of sdkLogin and outGameLogin). clientDTO holds the credentials of the
 * cloud phone once the game hands them in.
 */
class SDKLoginResultBean {
    var uid: String? = null
    var username: String? = null
    var token: String? = null
    var fireFoxCloudUid: String? = null
    var clientDTO: ClientDTOBean? = null
    var appParams: AppParamsBean? = null

    class ClientDTOBean {
        var clientToken: String? = null
        var clientSecretKey: String? = null
    }

    class AppParamsBean {
        // The cloud app's package; reading it before it is set throws.
        lateinit var packageName: String
    }
}
