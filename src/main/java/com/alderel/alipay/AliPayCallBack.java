/*
 * Receives the outcome of AliPayUtil.aliPay as a CallBackBean.
 */
package com.alderel.alipay;

public interface AliPayCallBack {

    void callBack(CallBackBean bean);
}
