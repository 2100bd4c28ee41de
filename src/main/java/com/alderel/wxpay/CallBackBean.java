/*
 * Holds a code, message and data string, set only in the constructor; WxPayUtil hands one with
 * code -1 to WxCallBack when sending fails.
 */
package com.alderel.wxpay;

public class CallBackBean {

    private int code;
    private String msg;
    private String data;

    public CallBackBean(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
