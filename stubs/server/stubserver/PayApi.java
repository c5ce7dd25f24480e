/*
 * STAND-IN (part of StubServer): the pay endpoints of the SDK's server. Orders are kept in memory
 * and are never paid here; a test may mark one paid through ORDERS.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Serves the pay endpoints from the in-memory ORDERS map. orderCreate checks price, pay_way and
 * the ids, stores an order under a time-stamped number and answers with a pay link or an order
 * string. postback reports that order as fail until a test sets paid, because nothing here takes
 * payment. The qr_img it returns is a 16 x 16 pattern drawn from the link's SHA-256 hash, which no
 * QR reader can scan, since a QR code needs at least 21 x 21 modules.
 */
public final class PayApi {

    /** One order as the server keeps it. */
    public static final class Order {
        public final String orderNo;
        public final int payWay;
        public final String price;
        public final Map<String, String> params;
        /** Set by a test alone: the stand-in takes no payment. */
        public volatile boolean paid;

        public Order(String orderNo, int payWay, String price, Map<String, String> params) {
            this.orderNo = orderNo;
            this.payWay = payWay;
            this.price = price;
            this.params = params;
        }
    }

    /** Every order created, by order number. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    /** How long a QR code is valid, in seconds. */
    public static volatile int codeExpirySeconds = 300;

    private static final AtomicLong SEQ = new AtomicLong();
    /** pay_way, title, subtitle, folded (1) or not */
    private static final Object[][] PAY_WAYS = {
        {1, "支付宝", "", 0}, {2, "微信", "", 0}, {12, "花呗分期", "分期付款", 1},
        {5, "现在支付", "", 0}, {22, "支付宝小程序", "", 0}, {24, "微信H5", "", 0},
    };

    private PayApi() {
    }

    static void register(StubServer s) {
        s.route("/api/pay/payTypes", req -> {
            if (isEmpty(req.get("game_id"))) {
                return StubServer.json(400, "game_id missing", null);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] way : PAY_WAYS) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("pay_way", way[0]);
                m.put("main_title", way[1]);
                m.put("sub_title", way[2]);
                m.put("folding", way[3]);
                list.add(m);
            }
            return StubServer.ok(list);
        });
        s.route("/api/pay/orderCreate", PayApi::orderCreate);
        s.route("/api/pay/postback", req -> {
            Order order = ORDERS.get(String.valueOf(req.get("order_no")));
            if (order == null) {
                return StubServer.json(404, "no such order", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order_no", order.orderNo);
            data.put("status", order.paid ? "success" : "fail");
            return StubServer.ok(data);
        });
        // the WeChat H5 pay page: sends the browser on to the WeChat app
        s.route("/h5pay", req -> new StubServer.Reply(200, ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=weixin://wap/pay?order_no="
                + req.get("order_no") + "\"></head></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }

    private static StubServer.Reply orderCreate(StubServer.Req req) throws Exception {
        String price = req.get("price");
        int payWay;
        try {
            payWay = Integer.parseInt(String.valueOf(req.get("pay_way")));
            if (Double.parseDouble(String.valueOf(price)) <= 0) {
                return StubServer.json(400, "price must be above 0", null);
            }
        } catch (NumberFormatException e) {
            return StubServer.json(400, "price or pay_way is not a number", null);
        }
        for (String key : new String[] {"game_id", "role_id", "server_id"}) {
            if (isEmpty(req.get(key))) {
                return StubServer.json(400, key + " missing", null);
            }
        }
        String orderNo = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + SEQ.incrementAndGet();
        ORDERS.put(orderNo, new Order(orderNo, payWay, price, new LinkedHashMap<>(req.params)));
        String host = "http://" + req.header("Host");
        String payUrl = host + "/h5pay?order_no=" + orderNo;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", orderNo);
        switch (payWay) {
            case 2:
                data.put("mweb_url", payUrl);
                data.put("referer", host + "/game/" + req.get("game_id"));
                break;
            case 24:
                data.put("order", payUrl);
                break;
            default:
                data.put("order", "out_trade_no=" + orderNo + "&total_amount=" + price + "&pay_way=" + payWay
                        + "&subject=" + req.get("props_name"));
        }
        if ("1".equals(req.get("is_code_img"))) {
            data.put("qr_img", "data:image/png;base64," + codeImage(payUrl));
            data.put("expire_time", String.valueOf(codeExpirySeconds));
        }
        StubServer.log("order " + orderNo + " pay_way " + payWay + " price " + price + " (unpaid)");
        return StubServer.ok(data);
    }

    /** A PNG of 16 x 16 squares drawn from the hash of the text: one picture per pay link. */
    private static String codeImage(String text) throws Exception {
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        int scale = 8;
        BufferedImage img = new BufferedImage(16 * scale, 16 * scale, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            int rgb = (bits[i / 8] >> (i % 8) & 1) == 1 ? 0x000000 : 0xFFFFFF;
            for (int p = 0; p < scale * scale; p++) {
                img.setRGB(i % 16 * scale + p % scale, i / 16 * scale + p / scale, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
