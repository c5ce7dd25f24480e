/*
 * Base class for the SDK's HTTP requests. A subclass supplies the base URL and path, and most send
 * methods stamp a timestamp into the params, encode them with HttpRequestHelper, add common
 * headers, and hand everything to the helper with a wrapper callback. The wrapper turns the
 * helper's result into a CallBack call: empty bodies and non-ResponseBean results succeed, a
 * parsed ResponseBean is routed by its code, and transport or parse failures become a defeat bean
 * with code -1 or -2. setCallBack must come before sending, because the wrapper is built at send
 * time and is null when no callback is set.
 */
package com.galravex.telribex.base.network;

import android.text.TextUtils;

import com.mitenia.HttpUtil;
import com.mitenia.Response;
import com.mitenia.json.JsonConverter;
import com.mitenia.json.TypeReference;
import com.galravex.telribex.bean.SDKLoginResultBean;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.telribex.support.SdkContext;

/**
 * 网络请求基类
 * 统一处理请求分发
 *
 */
public abstract class AbsBaseRequest {

    //接口返回数据异常
    private static final int DEFEAT_CODE_DATA_ERROR = -2;
    //请求失败
    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;

    /**
     * 数据回调
     */
    private CallBack mCallBack = null;

    private boolean decodeData = true;

    /**
     * One helper per request object, and every send method goes through it.
     */
    private final HttpRequestHelper mHttpRequestHelper = new HttpRequestHelper();

    /**
     * 设置基地址
     *
     * @return BaseUrl
     */
    public abstract String setBaseUrl();

    /**
     * 设置请求地址
     *
     * @return url
     */
    public abstract String setUrl();

    /**
     * 网络请求失败
     *
     * @param errorCode 错误码
     */
    private void callRequestDefeat(int errorCode) {
        // Without a callback the failure is dropped.
        if (mCallBack == null) {
            return;
        }

        ResponseBean<?> defeat = new ResponseBean<>();
        defeat.setCode(errorCode);
        String errorMsg = "";
        // Any other code, such as a nonzero errCode passed through from onFailure, keeps that code
        // with an empty message.
        if (errorCode == DEFEAT_CODE_REQUEST_ERROR) {
            errorMsg = "请求失败";
        } else if (errorCode == DEFEAT_CODE_DATA_ERROR) {
            errorMsg = "数据异常";
        }
        defeat.setMsg(errorMsg);
        mCallBack.onRequestDefeat(defeat);
    }

    /**
     * 添加header
     *
     * @return header
     */
    public Map<String, String> addRequestHeaders() {
        // Default null. Only the file senders, sendPutJsonRequest and sendPostJsonThreeRequest use
        // these headers, and they skip the common headers.
        return null;
    }

    /**
     * 处理回调的数据(如果后台接口要求返回数据需要进行加解密)
     *
     * @param source 原JSON数据
     * @return 解密后的数据
     */
    public String decryptResponseSource(String source) {
        // Identity by default. It is applied to every non-empty body before JSON parsing, and an
        // exception thrown here is reported as a -2 data error.
        return source;
    }

    private String url() {
        // Plain concatenation: base /api with path /login gives /api/login. No separator is added
        // or removed.
        return setBaseUrl() + setUrl();
    }

    private Map<String, String> getCommonHeaders() {
        //增加公共header
        Map<String, String> commonHeaders = new HashMap<>();
        // appId and login state are read on every request, while the version string is fixed.
        commonHeaders.put("x-Appid", SdkContext.appId);
        commonHeaders.put("sdk-version", "2.0.0");

        SDKLoginResultBean loginResultBean = SdkContext.loginResult;
        if (loginResultBean != null) {
            // X-token is sent only once a login result exists, and a null token becomes an empty
            // value.
            commonHeaders.put("X-token", loginResultBean.getToken() == null ? "" : loginResultBean.getToken());
        }
        return commonHeaders;
    }

    private com.mitenia.CallBack newURLHttpCallBack() {
        if (mCallBack == null) {
            // The helper then receives a null callback.
            return null;
        }
        return new com.mitenia.CallBack() {
            @Override
            public void onFailure(int errCode, final String errMsg, Throwable throwable) {
                // An errCode of 0 is reported as -1.
                callRequestDefeat(errCode == 0 ? DEFEAT_CODE_REQUEST_ERROR : errCode);
            }

            @Override
            public void onResponse(Response response) {
                // Reads the field when the response arrives, so a callback replaced or cleared
                // after sending changes who gets this result.
                if (mCallBack == null) {
                    return;
                }
                String originJson = response.body;
                // An empty or null body counts as success whatever the HTTP status. For example, a
                // 204 yields a bean carrying only code 204.
                if (TextUtils.isEmpty(originJson)) {
                    ResponseBean<?> responseBean = new ResponseBean<>();
                    responseBean.setCode(response.code);
                    mCallBack.onRequestSuccess(responseBean);
                    return;
                }
                try {
                    String json = decryptResponseSource(originJson);
                    // The target type comes from the CallBack's TypeReference parameter.
                    Object bean = JsonConverter.jsonToObject(json, mCallBack);
                    if (bean instanceof ResponseBean<?>) {
                        ResponseBean<?> responseBean = (ResponseBean<?>) bean;
                        // HttpUtil decides from the code in the body, not the HTTP status.
                        if (HttpUtil.isSucceedRequestWithCode(responseBean.getCode())) {
                            mCallBack.onRequestSuccess(responseBean);
                        } else {
                            mCallBack.onRequestDefeat(responseBean);
                        }
                    } else {
                        // Beans of any other type always count as success.
                        mCallBack.onRequestSuccess(bean);
                    }
                } catch (Exception e) {
                    // Any exception, whether from decrypting, parsing or the callback methods
                    // themselves, ends in a -2 data error.
                    e.printStackTrace();
                    callRequestDefeat(DEFEAT_CODE_DATA_ERROR);
                }
            }
        };
    }

    /**
     * 设置回调接口
     *
     * @param callBack 结果回调
     */
    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 发送get请求 有默认参数封装
     */
    public void sendGetRequest(Map<String, Object> params) {
        // An empty path returns silently, with no request and no callback.
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        // Writes into the caller's map, so params must be non-null and mutable. Time is in
        // seconds, so 1234567 ms becomes 1234.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        // The helper's returned map is what gets sent, not the raw params.
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), encodeParams, getCommonHeaders());
    }

    /**
     * 发送get请求 有默认参数封装
     */
    public void sendGetRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        Map<String, String> commonHeaders = getCommonHeaders();
        // putAll runs after the common headers, so a caller header with the same key, such as
        // X-token, replaces the common one.
        if (headers != null && !headers.isEmpty()) {
            commonHeaders.putAll(headers);
        }
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), encodeParams, commonHeaders);
    }

    /**
     * 发送get请求 有默认参数封装
     *
     * @param params         业务参数
     * @param connectTimeout 连接超时时间
     * @param readTimeout    读超时时间
     */
    public void sendGetRequest(Map<String, Object> params, int connectTimeout, int readTimeout) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        // The timeouts go straight to the helper.
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), encodeParams, getCommonHeaders(), connectTimeout, readTimeout);
    }

    /**
     * 发送post请求 有默认参数封装
     */
    public void sendPostRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), encodeParams, getCommonHeaders());
    }

    /**
     * 发送post请求 有默认参数封装
     */
    public void sendPostRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        Map<String, String> commonHeaders = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) {
            commonHeaders.putAll(headers);
        }
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), encodeParams, commonHeaders);
    }

    /**
     * 发送文件Post请求
     */
    public void sendAliYunFilePostRequest(Map<String, Object> params, File file) {
        // No empty-path check, timestamp or param encoding here. The file goes under the form
        // field name file, with addRequestHeaders() instead of the common headers.
        mHttpRequestHelper.sendPostFileRequest(url(), newURLHttpCallBack(), params, "file", file, addRequestHeaders());
    }

    /**
     * 发送文件put请求
     */
    public void sendAliYunFilePutRequest(File file) {
        // Only the path is checked, but the request goes to the full url(), and no params or
        // headers are sent.
        String url = setUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mHttpRequestHelper.sendPutFileRequest(url(), file, newURLHttpCallBack());
    }

    /**
     * 发送json-post请求
     */
    public void sendPostJsonRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), encodeParams, getCommonHeaders());
    }

    /**
     * 发送json-post请求
     */
    public void sendPostJsonRequestWithoutRSA(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        // Same as sendPostJsonRequest, except the encoding goes through onHandleParamsWithoutRSA.
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParamsWithoutRSA(params);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), encodeParams, getCommonHeaders());
    }

    public void sendPostJsonThreeRequest(Map<String, Object> params) {
        // Skips the empty-path check and the timestamp. Params go through addParams3, and headers
        // come only from addRequestHeaders().
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), mHttpRequestHelper.addParams3(params),
                addRequestHeaders());
    }

    /**
     * 发送json-post请求
     */
    public void sendPostJsonRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        Map<String, String> commonHeaders = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) {
            commonHeaders.putAll(headers);
        }
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), encodeParams, commonHeaders);
    }

    /**
     * 发送Put-Json请求
     */
    public void sendPutJsonRequest(Map<String, Object> params) {
        // Sends params unchanged, with no timestamp or path check, using addRequestHeaders().
        mHttpRequestHelper.sendPutJsonRequest(url(), newURLHttpCallBack(), params, addRequestHeaders());
    }

    /**
     * 实体回调
     *
     * @param <T> 实体类
     */
    public static class CallBack<T> extends TypeReference<T> {

        /**
         * 数据回调
         *
         * @param bean 数据实体类
         */
        public void onRequestSuccess(T bean) {
        }

        /**
         * 请求失败 接口数据异常
         *
         * @param defeat 失败
         */
        public void onRequestDefeat(ResponseBean defeat) {

        }

    }

    /**
     * 发送put请求 有默认参数封装
     */
    public void sendPutRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendPutRequest(url(), newURLHttpCallBack(), encodeParams, getCommonHeaders());
    }

    /**
     * 发送put请求 有默认参数封装
     */
    public void sendPutRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> encodeParams = mHttpRequestHelper.onHandleParams(params);
        Map<String, String> commonHeaders = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) {
            // Caller headers override common ones that share a key.
            commonHeaders.putAll(headers);
        }
        mHttpRequestHelper.sendPutRequest(url(), newURLHttpCallBack(), encodeParams, commonHeaders);
    }


}
