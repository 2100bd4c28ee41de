// Stand-in for Alipay's PayTask (com.alipay.sdk.app), which is not served: no payment can be made here, so
// every order comes back unpaid ("6001"); only a test's own call to setResult may give another outcome.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> result;

    public PayTask(Activity activity) {
    }

    /** For tests only: the outcome every later payV2 gets; null restores "unpaid". */
    public static void setResult(Map<String, String> outcome) {
        result = outcome;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (result != null) {
            return result;
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "用户中途取消");
        return unpaid;
    }
}
