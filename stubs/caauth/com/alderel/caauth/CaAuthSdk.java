// Stand-in for the sign-in SDK com.alderel.caauth (face, Alipay and mobile sign-in), a sign-in service that
// can't be had here. It refuses every sign-in; only a test's own call to setAnswer may give another answer.
package com.alderel.caauth;

import android.app.Activity;

public class CaAuthSdk {

    private static final ResultBean REFUSED = new ResultBean(-1, "认证服务不可用", "");
    private static ResultBean answer = REFUSED;

    private final int env;

    private CaAuthSdk(int env) {
        this.env = env;
    }

    /** env 1 is the test environment, 2 the release one. */
    public static CaAuthSdk getInstance(int env) {
        return new CaAuthSdk(env);
    }

    /** For tests only: the answer every later sign-in gets; null restores the refusal. */
    public static void setAnswer(ResultBean bean) {
        answer = bean == null ? REFUSED : bean;
    }

    public void faceAuthFkWithoutNoticeAndPermission(Activity activity, String url, String faceIdToken,
                                                     boolean showNotice, CaCallBack callBack) {
        reply(activity, callBack);
    }

    public void aliPayAuth(Activity activity, String state, CaCallBack callBack) {
        reply(activity, callBack);
    }

    public void localMobileAuth(Activity activity, CaCallBack callBack) {
        reply(activity, callBack);
    }

    private void reply(Activity activity, final CaCallBack callBack) {
        final ResultBean bean = answer;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.caResult(bean);
            }
        });
    }
}
