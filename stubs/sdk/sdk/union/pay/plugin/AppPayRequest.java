/*
 * STAND-IN: the union pay plugin's request (a billing service), not the real one.
 */
package sdk.union.pay.plugin;

public class AppPayRequest {
    /** "04": the Alipay mini program. */
    public String channelCode;
    /** The order string from the SDK's server. */
    public String orderString;
}
