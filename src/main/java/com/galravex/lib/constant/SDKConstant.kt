package com.galravex.lib.constant

/**
 * Values of the running SDK: the app id, key and channel given to SDKConfigure.init, which modules
 * are on, and the log store access that the APM STS token request fills in.
 */
object SDKConstant {
    var SDK_APP_ID = ""
    var SDK_APP_KEY = ""
    var SDK_CHANNEL = ""

    /** "check" builds pay against the Alipay sandbox. */
    var BUILD_ENVIRONMENT = ""

    var IS_INIT_PAY = false
    var IS_INIT_TRIPARTITE = false

    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_ENDPOINT = ""
    var ALIYUN_LOGSTORE_APM = ""
}
