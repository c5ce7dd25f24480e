/*
 * Holds the pay channel globally; CreateOrderRequest reads it to choose its host.
 */
package pay.support

object PayConfig {

    /**
     * 支付渠道
     */
    var channel: Int = 0

}
