package com.alderel.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pays an order through Alipay's PayTask off the main thread and hands the outcome to the callback on
 * the main thread: code 0 and the result text for resultStatus "9000", else the status as code and the memo.
 */
public class AliPayUtil {

    private static final String PAY_SUCCESS = "9000";
    private static AliPayUtil aliPayUtil = null;

    public static synchronized AliPayUtil getInstance() {
        if (aliPayUtil == null) {
            aliPayUtil = new AliPayUtil();
        }
        return aliPayUtil;
    }

    public void aliPay(final Activity activity, final String orderString, final AliPayCallBack callBack) {
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                return new PayTask(activity).payV2(orderString, true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map<String, String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callBack.callBack(new CallBackBean(-1, e.getMessage(), ""));
            }

            @Override
            public void onNext(Map<String, String> payResult) {
                String status = payResult.get("resultStatus");
                if (PAY_SUCCESS.equals(status)) {
                    callBack.callBack(new CallBackBean(0, "支付成功", payResult.get("result")));
                } else {
                    callBack.callBack(new CallBackBean(Integer.parseInt(status), payResult.get("memo"), ""));
                }
            }
        });
    }
}
