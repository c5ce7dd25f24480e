/*
 * Generic holder for one server reply, filled through its setters and read through its getters;
 * the caller picks T, as in ResponseBean<ChangePhoneBean> in the login models.
 */
package com.galravex.lib.network.net.bean;

/**
 * The SDK server's answer: {"code":..,"msg":..,"data":..}. A code in 2xx is a success.
 */
public class ResponseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data through its own toString, so a data class without one shows its default
        // class name and hash.
        return "ResponseBean{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
