/*
 * Receives a CallBackBean; WxPayUtil calls it only when sending fails.
 */
package com.alderel.wxpay;

public interface WxCallBack {

    void callBack(CallBackBean bean);
}
