/*
 * STAND-IN (part of StubServer): the ad attribution module's order check. It answers from the pay
 * endpoints' order store (PayApi.ORDERS): a paid order gives payStatus 1 and the purchase to
 * report (pushData), an unpaid one payStatus 0 and no push data.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TripartiteApi {

    private TripartiteApi() {
    }

    static void register(StubServer s) {
        s.route("/api/pay/orderStatus", req -> {
            PayApi.Order order = PayApi.ORDERS.get(String.valueOf(req.get("order")));
            if (order == null) {
                return StubServer.json(404, "no such order", null);
            }
            List<Map<String, String>> pushData = new ArrayList<>();
            if (order.paid) {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("product_name", order.params.get("props_name"));
                push.put("product_id", order.params.get("prodid"));
                push.put("order", order.orderNo);
                push.put("payment_channel", String.valueOf(order.payWay));
                push.put("amount", new BigDecimal(order.price).stripTrailingZeros().toPlainString());
                pushData.add(push);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payStatus", order.paid ? 1 : 0);
            data.put("pushData", pushData);
            return StubServer.ok(data);
        });
    }
}
