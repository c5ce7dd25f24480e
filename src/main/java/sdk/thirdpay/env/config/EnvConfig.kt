package sdk.thirdpay.env.config

import com.alipay.sdk.app.EnvUtils

/**
 * Pay environment; SANDBOX sends Alipay payments to the Alipay SDK's sandbox.
 */
object EnvConfig {
    enum class Mode { ONLINE, SANDBOX }

    var mode: Mode = Mode.ONLINE
        set(value) {
            field = value
            EnvUtils.setEnv(if (value == Mode.SANDBOX) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
        }
}
