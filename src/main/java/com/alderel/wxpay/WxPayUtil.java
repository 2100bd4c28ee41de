package com.alderel.wxpay;

import android.app.Activity;

import com.alderel.auth.h5.util.CommonConst;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a PayReq through the WeChat open SDK with the integrator's app id (CommonConst.WX_APP_ID). WeChat
 * reports the payment itself to the host app; the callback hears only of a request that could not be sent.
 */
public class WxPayUtil {

    private static WxPayUtil wxPayUtil = null;

    public static synchronized WxPayUtil getInstance() {
        if (wxPayUtil == null) {
            wxPayUtil = new WxPayUtil();
        }
        return wxPayUtil;
    }

    public void wxPay(Activity activity, String partnerId, String prepayId, String nonceStr, String timeStamp,
                      String packageValue, String sign, WxCallBack callBack) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, CommonConst.WX_APP_ID, true);
        PayReq req = new PayReq();
        req.appId = CommonConst.WX_APP_ID;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        if (!api.sendReq(req)) {
            callBack.callBack(new CallBackBean(-1, "微信支付请求发送失败", ""));
        }
    }
}
