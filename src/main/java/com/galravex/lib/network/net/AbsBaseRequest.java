package com.galravex.lib.network.net;

import android.text.TextUtils;

import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.utils.JsonUtils;
import com.mitenia.HttpUtil;
import com.mitenia.Response;
import com.mitenia.json.JsonConverter;
import com.mitenia.json.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the SDK's requests: a subclass names its address, a CallBack receives the parsed answer.
 * -1 reports a failed call, -2 an answer that can't be read; a parsed ResponseBean is routed to
 * success or failure by its own code.
 */
public abstract class AbsBaseRequest {

    //接口返回数据异常
    private static final int DEFEAT_CODE_DATA_ERROR = -2;
    //请求失败
    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;

    private CallBack mCallBack = null;

    private final HttpRequestHelper mHttpRequestHelper = new HttpRequestHelper();

    public abstract String setBaseUrl();

    public abstract String setUrl();

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public CallBack getCallBack() {
        return mCallBack;
    }

    /**
     * The base and the path joined by one slash, e.g. "http://h/" and "/api/x" give "http://h/api/x".
     */
    private String url() {
        String baseUrl = setBaseUrl();
        String url = setUrl();
        if (baseUrl != null && baseUrl.endsWith("/") && url.startsWith("/")) {
            url = url.substring(1);
        }
        return baseUrl + url;
    }

    private void callRequestDefeat(int errorCode) {
        if (mCallBack == null) {
            return;
        }
        ResponseBean<?> defeat = new ResponseBean<>();
        defeat.setCode(errorCode);
        String errorMsg = "";
        if (errorCode == DEFEAT_CODE_REQUEST_ERROR) {
            errorMsg = "请求失败";
        } else if (errorCode == DEFEAT_CODE_DATA_ERROR) {
            errorMsg = "数据异常";
        }
        defeat.setMsg(errorMsg);
        mCallBack.onRequestDefeat(defeat);
    }

    private com.mitenia.CallBack newURLHttpCallBack() {
        if (mCallBack == null) {
            return null;
        }
        return new com.mitenia.CallBack() {
            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                // 0 (no answer) becomes -1; an HTTP status outside 2xx passes through.
                callRequestDefeat(errCode == 0 ? DEFEAT_CODE_REQUEST_ERROR : errCode);
            }

            @Override
            public void onResponse(Response response) {
                if (mCallBack == null) {
                    return;
                }
                // An empty body is a success that carries only the HTTP status.
                if (TextUtils.isEmpty(response.body)) {
                    ResponseBean<?> bean = new ResponseBean<>();
                    bean.setCode(response.code);
                    mCallBack.onRequestSuccess(bean);
                    return;
                }
                try {
                    // The callback doubles as the type reference that sets the target type.
                    Object bean = JsonConverter.jsonToObject(response.body, mCallBack);
                    if (bean instanceof ResponseBean<?>) {
                        ResponseBean<?> responseBean = (ResponseBean<?>) bean;
                        if (HttpUtil.isSucceedRequestWithCode(responseBean.getCode())) {
                            mCallBack.onRequestSuccess(responseBean);
                        } else {
                            mCallBack.onRequestDefeat(responseBean);
                        }
                    } else {
                        mCallBack.onRequestSuccess(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callRequestDefeat(DEFEAT_CODE_DATA_ERROR);
                }
            }
        };
    }

    /**
     * The caller's map gets a timestamp in seconds, so it must be mutable.
     */
    private Map<String, Object> handleParams(Map<String, Object> params) {
        params.put("timestamp", System.currentTimeMillis() / 1000);
        return mHttpRequestHelper.onHandleParams(params);
    }

    /**
     * This and the other senders of parameters drop the request for an empty path, and no
     * callback fires.
     */
    public void sendGetRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), handleParams(params), null);
    }

    public void sendPostRequest() {
        sendPostRequest(new LinkedHashMap<>());
    }

    public void sendPostRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), handleParams(params), null);
    }

    public void sendPostJsonRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), handleParams(params), null);
    }

    /**
     * Posts logs to the log store as {"__logs__":[log, ...]}, each log a JSON object.
     */
    public void sendAliYunPostRequest(List<String> logs) {
        List<Object> items = new ArrayList<>();
        for (String log : logs) {
            items.add(JsonUtils.getMap(log));
        }
        sendLogs(items);
    }

    /**
     * Posts one log to the log store; with handleParams it first gets the timestamp and parameter
     * handling of the other senders.
     */
    public void sendAliYunPostRequest(Map<String, Object> params, boolean handleParams) {
        sendLogs(Collections.singletonList(handleParams ? handleParams(params) : params));
    }

    private void sendLogs(List<Object> logs) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("__logs__", logs);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), body, addRequestHeaders());
    }

    /**
     * Headers of this request's calls to the log store, e.g. its signature; none by default.
     */
    public Map<String, String> addRequestHeaders() {
        return null;
    }

    /**
     * A multipart form of the parameters in their order; the first File among them is the file.
     * Nothing is added to them, so a storage endpoint gets exactly its policy fields.
     */
    public void sendFilePostRequest(Map<String, Object> params) {
        Map<String, Object> fields = new LinkedHashMap<>();
        String fileKey = "file";
        File file = null;
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (file == null && param.getValue() instanceof File) {
                fileKey = param.getKey();
                file = (File) param.getValue();
            } else {
                fields.put(param.getKey(), param.getValue());
            }
        }
        mHttpRequestHelper.sendPostFileRequest(url(), newURLHttpCallBack(), fields, fileKey, file, null);
    }

    /**
     * 实体回调
     *
     * @param <T> 实体类
     */
    public static class CallBack<T> extends TypeReference<T> {

        public void onRequestSuccess(T bean) {
        }

        public void onRequestDefeat(ResponseBean defeat) {
        }
    }
}
