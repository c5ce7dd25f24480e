/*
 * Describes the POST to the logstore's shards path on the log base URL built by ApmInitializer,
 * and signs every call with the STS credentials held in SDKConstant. The path is built once, when
 * the class is first loaded, from the logstore name stored at that moment.
 */
package xqd.xqd.xqd.upload;

import android.util.Base64;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LogShardsRequest extends AbsBaseRequest {

    public static final String logPath = "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";

    @Override
    public String setUrl() {
        return logPath;
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.apmUrl;
    }

    /**
     * Signs the call with the STS token: "LOG AccessKeyId:Signature", the signature a Base64
     * HMAC-SHA1 by AccessKeySecret of the method, (empty) Content-MD5, content type, date, the
     * x-acs-/x-log- headers sorted as "name:value" and the path, one a line.
     */
    @Override
    public Map<String, String> addRequestHeaders() {
        // The TreeMap keeps the signed headers sorted by name for the signature text.
        // Authorization and Date are added only after the loop, so they stay out of it.
        Map<String, String> headers = new TreeMap<>();
        headers.put("x-acs-security-token", SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
        headers.put("x-log-apiversion", "0.6.0");
        headers.put("x-log-signaturemethod", "hmac-sha1");
        // The date is an English, GMT, RFC 1123 style string, and the same value is both signed
        // and sent as Date.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        StringBuilder text = new StringBuilder("POST\n\napplication/json; charset=UTF-8\n").append(date);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            text.append('\n').append(header.getKey()).append(':').append(header.getValue());
        }
        text.append('\n').append(setUrl());
        // If signing throws, for example because the secret is null, the request goes without
        // Authorization but still with Date.
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_SECRET().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            headers.put("Authorization", "LOG " + SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_ID() + ":" + signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.put("Date", date);
        return headers;
    }
}
