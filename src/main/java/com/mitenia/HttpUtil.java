/*
 * Static helpers shared by the HTTP classes of this package: blank checks, conditional logging,
 * exception throwers, query-string building, timeout conversion, header list updates, a
 * serialization-based deep copy and a 2xx success test. The methods are independent and keep no
 * state.
 */
package com.mitenia;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtil {

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    public static boolean isEmpty(String string) {
        return null == string || string.equals("") || string.trim().equals("");
    }

    /**
     * Logs only when the string is non-blank and HttpConstant.isOpenLog is on.
     */
    public static void printLog(String string) {
        if (!HttpUtil.isEmpty(string) && HttpConstant.isOpenLog) {
            Log.i("httpLog", string);
        }
    }

    protected static void throwNullPointException(String string) {
        throw new NullPointerException(string);
    }

    public static void throwRuntimeException(String string) {
        throw new RuntimeException(string);
    }

    public static void checkThrowNullPointException(Object object, String s) {
        if (object == null) {
            throw new NullPointerException(s);
        }
    }

    /**
     * 拼接URL和参数
     */
    protected static String appendUrlAndParams(String url, Map<String, Object> requestParams) {
        // Each entry becomes key=value, joined by & after a leading ?. For example, a=1 and q set
        // to "x y" give url?a=1&q=x+y. Only String values are encoded; keys and other values go in
        // through toString. A null or empty map leaves the URL unchanged.
        if (requestParams != null && !requestParams.isEmpty()) {
            StringBuilder paramsString = new StringBuilder();
            paramsString.append("?");
            boolean isFirstElement = true;

            for (Map.Entry<String, Object> requestParam : requestParams.entrySet()) {
                if (!isFirstElement) {
                    paramsString.append("&");
                }
                paramsString.append(requestParam.getKey());
                paramsString.append("=");
                Object value = requestParam.getValue();
                if (value instanceof String) {
                    paramsString.append(urlEncode((String) value));
                } else {
                    paramsString.append(value);
                }
                isFirstElement = false;
            }
            url = url + paramsString;
        }
        return url;
    }

    /**
     * Encodes as UTF-8 form data, so spaces become +. If encoding fails, the input comes back
     * unchanged.
     */
    protected static String urlEncode(String string) {
        try {
            string = URLEncoder.encode(string, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Converts to milliseconds, so 5 seconds gives 5000. A non-positive timeout or a null unit
     * gives 0.
     */
    protected static int toMillis(int timeout, TimeUnit timeUnit) {
        if (timeout > 0 && timeUnit != null) {
            timeout = (int) timeUnit.toMillis(timeout);
        } else {
            timeout = 0;
        }
        return timeout;
    }

    /**
     * Creates a one-element list for a new key. For an existing key it appends the value, or with
     * isReplace clears the list first so the value becomes the only one. A null map is ignored.
     */
    protected static void saveHeader(Map<String, List<String>> reference, String key, String value, boolean isReplace) {
        if (reference == null) {
            return;
        }
        List<String> keyList = reference.get(key);
        if (keyList == null) {
            keyList = new ArrayList<>();
            keyList.add(value);
            reference.put(key, keyList);
        } else {
            if (isReplace) {
                keyList.clear();
            }
            keyList.add(value);
        }
    }

    /**
     * Copies through Java serialization, so the object and everything it references must be
     * Serializable. Any failure is printed and null is returned.
     */
    protected static Object deepClone(Object object) {
        ObjectOutputStream objectOutputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True only for codes 200 through 299.
     */
    public static boolean isSucceedRequestWithCode(int code) {
        if (code >= 200 && code <= 299) {
            return true;
        }
        return false;
    }
}
