/*
 * Wraps the ETAS IFAA SDK. It checks which biometrics the device supports and has enrolled, and it
 * runs registration, authentication and deregistration for a user against a server. Each operation
 * first rebuilds the shared ifaaBaseInfo through initIfaa, then runs the SDK's local init step,
 * and reports a failed init straight to the IFaaCallBack. After a successful init, the init
 * message is sent to the /user/ifaa/auth URL through EtasExcecuteObservable on an io thread, and
 * the reply feeds the SDK's register, auth or dereg step. For reg and auth the SDK output is sent
 * a second time before regFinish or authFinish checks the final reply, and results reach the
 * caller through activity.runOnUiThread as an IfaaResultBean, code 0 on success and -1 on failure.
 */
package com.alderel.ifaa;

import android.app.Activity;
import android.content.Context;

import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon;
import com.esandinfo.etas.biz.EtasAuthentication;
import com.esandinfo.etas.biz.EtasAuthenticatorCallback;
import com.esandinfo.etas.biz.EtasDeregister;
import com.esandinfo.etas.biz.EtasRegister;
import com.esandinfo.etas.biz.EtasStatus;
import com.alderel.ifaa.utils.EtasExcecuteObservable;
import com.alderel.ifaa.utils.IFaaCallBack;
import com.alderel.ifaa.utils.IfaaResultBean;
import com.alderel.ifaa.utils.LocalManagerUtil;
import com.alderel.ifaa.utils.Utils;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One mutable ifaaBaseInfo is shared by every operation, and the later server steps of reg and
 * auth read its URL from the field when they run, so a new initIfaa replaces what a running chain
 * reads.
 */
public class IfaaUtil {

    /**
     * Lazily created single instance, set only inside getInstance.
     */
    private static IfaaUtil ifaaUtil = null;

    /**
     * The null check is repeated inside the class lock, so two threads that both pass the first
     * check still construct only one object.
     */
    public static IfaaUtil getInstance() {
        if (ifaaUtil == null) {
            synchronized (IfaaUtil.class) {
                if (ifaaUtil == null) {
                    ifaaUtil = new IfaaUtil();
                }
            }
        }
        return ifaaUtil;
    }


    /**
     * 字符串表示数组
     * 0:指纹 1:人脸 2:提示内容
     * 指纹和人脸的取值 0:不支持  1:支持并且已录入 2:支持但是没有录入
     * @return 支持情况数组
     */
    public String[] checkSupportIfaa(Activity activity) {
        // Slot order follows the javadoc. Slot 2 is overwritten as each check runs, so the last
        // message that applies is the one returned.
        String[] supportList = new String[3] ;
        // SDK query for the biometric types the device supports. An empty list is answered as
        // neither supported, and no enrollment probe runs.
        List<IfaaBaseInfo.IFAAAuthTypeEnum> supportBIOTypesList = ETASManager.getSupportBIOTypes(activity);
        boolean isSupportFinger = false ;
        boolean isSupportFace = false ;
        if (supportBIOTypesList.size() == 0) {
            supportList[0] = "0" ;
            supportList[1] = "0" ;
            supportList[2] = "不支持指纹和人脸" ;
        } else {
            // Only the fingerprint and face entries are acted on; other enum values in the list
            // leave both flags unchanged.
            for (IfaaBaseInfo.IFAAAuthTypeEnum supportBIOType : supportBIOTypesList) {
                if (supportBIOType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    isSupportFinger = true ;
                }
                if (supportBIOType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                    isSupportFace = true ;
                }
            }
            // Generic default for slot 2; it survives only when the list holds neither fingerprint
            // nor face, because each supported branch below replaces it.
            supportList[2] = "支持指纹或人脸" ;
            if (isSupportFinger) {
                supportList[0] = "1" ;
                supportList[2] = "支持指纹" ;
                // Enrollment probe: hasLoginFingerOrFace calls initIfaa, which replaces the shared
                // ifaaBaseInfo, and it returns true only when regInit succeeds.
                boolean isLoginFinger = hasLoginFingerOrFace(activity, TYPE_CERT_LOGIN_FINGER) ;
                if (!isLoginFinger) {
                    supportList[0] = "2" ;
                    supportList[2] = "没有录入指纹" ;
                }
            } else {
                supportList[0] = "0" ;
            }
            // Face messages are written after the fingerprint ones, so mixed results keep the face
            // text: fingerprint "1" with face "2" leaves the face-not-enrolled message in slot 2.
            if (isSupportFace) {
                supportList[1] = "1" ;
                supportList[2] = "支持人脸" ;
                boolean isLoginFace = hasLoginFingerOrFace(activity, TYPE_CERT_LOGIN_FACE) ;
                if (!isLoginFace) {
                    supportList[1] = "2" ;
                    supportList[2] = "没有录入人脸" ;
                }
            } else {
                supportList[1] = "0" ;
            }

            // The pair (1,1) and the pair (2,2) get a combined message that replaces the face
            // text. Mixed pairs such as (1,0) keep the last single message, here the fingerprint
            // one from the first branch.
            if (supportList[0].equals("1") && supportList[1].equals("1")) {
                supportList[2] = "支持指纹和人脸" ;
            }

            if (supportList[0].equals("2") && supportList[1].equals("2")) {
                supportList[2] = "没有录入指纹和人脸" ;
            }
        }

        return supportList ;
    }

    /**
     * Operation type codes passed as strings. "0" and "1" are the cert-login fingerprint and face
     * types, and "2" and "3" are the account-login ones; initIfaa maps them to SDK transaction
     * type names.
     */
    private static String TYPE_CERT_LOGIN_FINGER = "0" ;
    private static String TYPE_CERT_LOGIN_FACE = "1" ;
    private static String TYPE_ACCOUNT_LOGIN_FINGER = "2" ;
    private static String TYPE_ACCOUNT_LOGIN_FACE = "3" ;

    /**
     * SDK request context for the current operation. It is rebuilt by each initIfaa call, handed
     * to the SDK objects, and read for the URL by the later server steps.
     */
    private IfaaBaseInfo ifaaBaseInfo = null ;
    /**
     * Builds a fresh IfaaBaseInfo for one operation. transId becomes the transaction ID, and
     * userName is used both as payload and as user ID. type must be non-null, because equals is
     * called on it.
     */
    public void initIfaa(Context context, IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthTypeEnum, String userName, String transId, String type) {
        ifaaBaseInfo = new IfaaBaseInfo(context);
        ifaaBaseInfo.setAuthType(ifaaAuthTypeEnum);
        ifaaBaseInfo.setTransactionID(transId);
        ifaaBaseInfo.setTransactionPayload(userName);
        // Unmatched codes fall back to the "Other" transaction type rather than failing.
        if (type.equals(TYPE_CERT_LOGIN_FINGER)) {
            ifaaBaseInfo.setTransactionType("CertLoginFinger");
        } else if (type.equals(TYPE_CERT_LOGIN_FACE)) {
            ifaaBaseInfo.setTransactionType("CertLoginFace");
        } else if (type.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
            ifaaBaseInfo.setTransactionType("AccountLoginFinger");
        } else if (type.equals(TYPE_ACCOUNT_LOGIN_FACE)) {
            ifaaBaseInfo.setTransactionType("AccountLoginFace");
        } else {
            ifaaBaseInfo.setTransactionType("Other");
        }
        ifaaBaseInfo.setUserID(userName);
        // Default auth UI texts are set only for the three recognised languages; for any other
        // value usingDefaultAuthUI is not called at all.
        LocalManagerUtil.LanguageEnum sysLanguage = LocalManagerUtil.getSysLanguage();
        if (LocalManagerUtil.LanguageEnum.CN == sysLanguage) {
            ifaaBaseInfo.usingDefaultAuthUI("EsandDemo认证", "输入密码");
        } else if (LocalManagerUtil.LanguageEnum.FT == sysLanguage) {
            ifaaBaseInfo.usingDefaultAuthUI("EsandDemo認證", "輸入密碼");
        } else if (LocalManagerUtil.LanguageEnum.EN == sysLanguage) {
            ifaaBaseInfo.usingDefaultAuthUI("EsandDemo verify", "Enter password");
        }
        // Base URL; every network step in this class appends /user/ifaa/auth to it.
        ifaaBaseInfo.setUrl(Utils.getIfaaUrl(context));
    }


    private void checkIfaaStatus(IfaaBaseInfo ifaaBaseInfo) {
        final EtasStatus etasStatus = new EtasStatus(ifaaBaseInfo);
        EtasResult result = etasStatus.checkStatusInit();
        if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED) {

        } else if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            EtasExcecuteObservable etasExcecuteObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl() + "/user/ifaa/auth");
            etasExcecuteObservable.excecute(result.getMsg()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String s) {
                    EtasResult result = etasStatus.parseResult(s);
                    if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                        EtasResult checkResult = etasStatus.checkLocalStatus(result.getMsg());
                        if (checkResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {

                        }
                    }
                }
            });
        }

    }

    /**
     * 检查有没有录入过指纹或者人脸
     */
    private boolean hasLoginFingerOrFace(Context activity, final String biometryType) {

        // Only "0" selects fingerprint here, and every other code selects face. This method's
        // shown callers pass only "0" or "1".
        IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthTypeEnum ;
        if (biometryType.equals(TYPE_CERT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        } else {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }
        // A fixed user name and a random UUID transaction ID are used because only the local
        // regInit step runs here, with nothing sent to the server.
        String randomNumber = UUID.randomUUID().toString();
        initIfaa(activity, ifaaAuthTypeEnum, "11111111", randomNumber, biometryType);

        // regInit serves purely as a probe: SUCCESS gives true, and every other code,
        // STATUS_NOT_ENROLLED included, gives false.
        final EtasRegister etasRegister = new EtasRegister(ifaaBaseInfo);
        EtasResult regInitResult = etasRegister.regInit();
        if (regInitResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            if (regInitResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                return false;
            }
            return false ;
        }
        return true ;
    }

    /**
     * 注册
     */
    public void reg(final Activity activity, final String biometryType, String phone, final IFaaCallBack iFaaCallBack) {
        // Maps the type code to a biometric: "0" and "2" give fingerprint, "1" and "3" give face,
        // and any other code falls back to fingerprint.
        IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthTypeEnum ;
        if (biometryType.equals(TYPE_CERT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        } else if (biometryType.equals(TYPE_CERT_LOGIN_FACE)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }  else if (biometryType.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        }  else if (biometryType.equals(TYPE_ACCOUNT_LOGIN_FACE)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }  else {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        }
        // Each call gets a new random transaction ID, and through initIfaa the phone value becomes
        // both user ID and payload.
        String randomNumber = UUID.randomUUID().toString();
        initIfaa(activity, ifaaAuthTypeEnum, phone, randomNumber, biometryType);

        final EtasRegister etasRegister = new EtasRegister(ifaaBaseInfo);
        // The local SDK step must succeed before any network work starts, because its message is
        // the first request body sent to the server.
        EtasResult regInitResult = etasRegister.regInit();
        // STATUS_NOT_ENROLLED reaches iFaaCallBack with its own message, any other init failure
        // with the SDK message.
        if (regInitResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            if (regInitResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Text is chosen by type code: "0" and "2" get the fingerprint text, and
                        // every other code gets the face text.
                        if (biometryType.equals(TYPE_CERT_LOGIN_FINGER) || biometryType.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入指纹", ""));
                        } else {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入人脸", ""));
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, regInitResult.getMsg(), ""));
                    }
                });
            }
            // Returning here keeps the server chain from starting after a failed init.
            return ;
        }

        // First round trip: the regInit message goes to the server on an io thread, and the reply
        // becomes the input of the register stage.
        EtasExcecuteObservable etasExcecuteObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl() + "/user/ifaa/auth");
        etasExcecuteObservable.excecute(regInitResult.getMsg()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(final String s) {
                        // Observable.create wraps the callback-style register call. A successful
                        // SDK result is emitted as one item. A non-success result becomes onError
                        // with the SDK message, which skips the second send and goes to the final
                        // onError.
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                etasRegister.register(s, new EtasAuthenticatorCallback() {
                                    @Override
                                    public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {

                                    }

                                    @Override
                                    public void onResult(EtasResult etasResult) {
                                        if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                            subscriber.onError(new Exception(etasResult.getMsg()));
                                            return;
                                        }
                                        subscriber.onNext(etasResult.getMsg());
                                    }
                                });
                            }
                        });
                    }
                })

                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        // Second round trip: the SDK registration output is sent to the same
                        // endpoint, and the reply is the jsonStr that regFinish checks.
                        EtasExcecuteObservable etasExcecuteObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl() + "/user/ifaa/auth");
                        return etasExcecuteObservable.excecute(s);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures from either send or from register all arrive here.
                // sendAuthStatusCodeComplete is called on the register object before the -1 result
                // is reported.
                etasRegister.sendAuthStatusCodeComplete();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, e.getMessage(), ""));
                    }
                });
            }

            @Override
            public void onNext(String jsonStr) {
                // regFinish validates the second server reply. Only SUCCESS yields code 0; any
                // other code reports the SDK message.
                final EtasResult etasResult = etasRegister.regFinish(jsonStr);
                if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iFaaCallBack.result(new IfaaResultBean(0, "注册成功", ""));
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iFaaCallBack.result(new IfaaResultBean(-1, etasResult.getMsg(), ""));
                        }
                    });

                }
            }
        });
    }

    /**
     * 认证
     */
    public void auth(final Activity activity, final String biometryType, String phone, final IFaaCallBack iFaaCallBack) {
        // Same type-to-biometric mapping as reg, with unknown codes using fingerprint.
        IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthTypeEnum ;
        if (biometryType.equals(TYPE_CERT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        } else if (biometryType.equals(TYPE_CERT_LOGIN_FACE)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }  else if (biometryType.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        }  else if (biometryType.equals(TYPE_ACCOUNT_LOGIN_FACE)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }  else {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        }
        String randomNumber = UUID.randomUUID().toString();
        initIfaa(activity, ifaaAuthTypeEnum, phone, randomNumber, biometryType);

        // Authentication has the same shape as reg: authInit runs locally, its message goes to the
        // server, SDK auth runs on the reply, the output is sent again, and authFinish checks the
        // result.
        final EtasAuthentication etasAuthentication = new EtasAuthentication(ifaaBaseInfo);
        EtasResult authInitResult = etasAuthentication.authInit();
        // As in reg, every init failure reaches iFaaCallBack.
        if (authInitResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            if (authInitResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (biometryType.equals(TYPE_CERT_LOGIN_FINGER) || biometryType.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入指纹", ""));
                        } else {
                            iFaaCallBack.result(new IfaaResultBean(-1, "没有录入人脸", ""));
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, authInitResult.getMsg(), ""));
                    }
                });
            }
            return ;
        }

        EtasExcecuteObservable etasExcecuteObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl() + "/user/ifaa/auth");
        etasExcecuteObservable.excecute(authInitResult.getMsg()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(final String jsonStr) {
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                etasAuthentication.auth(jsonStr, new EtasAuthenticatorCallback() {
                                    @Override
                                    public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {

                                    }

                                    @Override
                                    public void onResult(EtasResult etasResult) {
                                        // A null result emits nothing, so the chain neither
                                        // continues nor reports anything for that call.
                                        if (etasResult != null) {
                                            if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {

                                                String errorMsg = "" ;
                                                // The device does not support multiple enrolled
                                                // fingers, so checkLocalStatus on the SDK message is
                                                // used to tell whether the registered finger was
                                                // removed. STATUS_DELETED yields a
                                                // deregister-then-register message; any other code
                                                // asks the user to use the registered finger.
                                                if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR_MULTI_FP_NOT_SUPPORT) {
                                                    EtasStatus etasStatus = new EtasStatus(ifaaBaseInfo);
                                                    EtasResult result = etasStatus.checkLocalStatus(etasResult.getMsg());
                                                    if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_DELETED) {
                                                        errorMsg = "此手机不支持多指位，并且注册的那个指位已经被删除，需要注销后在注册方能使用" ;
                                                    } else {
                                                        errorMsg = "此手机不支持多指位，请用注册的那根手指进行操作" ;
                                                    }
                                                } else {
                                                    errorMsg = etasResult.getMsg() ;
                                                }
                                                // The chosen text becomes the Exception message,
                                                // which the final onError passes to the callback as
                                                // the -1 message.
                                                subscriber.onError(new Exception(errorMsg));
                                                return;
                                            }
                                            subscriber.onNext(etasResult.getMsg());
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        // Second send: the SDK auth output goes to the server, and the reply is
                        // what authFinish checks.
                        EtasExcecuteObservable etasExcecuteObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl() + "/user/ifaa/auth");
                        return etasExcecuteObservable.excecute(s);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // As in reg, errors from either send or from auth arrive here, and
                // sendAuthStatusCodeComplete is called before reporting.
                etasAuthentication.sendAuthStatusCodeComplete();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, e.getMessage(), ""));
                    }
                });
            }

            @Override
            public void onNext(final String s) {
                // authFinish checks the server's final reply. On SUCCESS the same reply string is
                // parsed for a token at ifaa.token.
                final EtasResult etasResult = etasAuthentication.authFinish(s);
                if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // optString gives an empty string when token is absent, while malformed
                        // JSON or a missing ifaa object throws and lands in the catch below.
                        final String token = jsonObject.getJSONObject("ifaa").optString("token");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iFaaCallBack.result(new IfaaResultBean(0, "认证成功", token));
                            }
                        });
                    } catch (Exception e) {
                        // A parsing problem does not turn a verified authentication into a
                        // failure: code 0 is still sent, only with an empty token.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iFaaCallBack.result(new IfaaResultBean(0, "认证成功", ""));
                            }
                        });
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iFaaCallBack.result(new IfaaResultBean(-1, etasResult.getMsg(), ""));
                        }
                    });
                }
            }
        });
    }

    /**
     * 反注册
     */
    public void unreg(final Activity activity, final String biometryType, String phone, final IFaaCallBack iFaaCallBack) {
        // Same type-to-biometric mapping as reg and auth.
        IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthTypeEnum ;
        if (biometryType.equals(TYPE_CERT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        } else if (biometryType.equals(TYPE_CERT_LOGIN_FACE)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }  else if (biometryType.equals(TYPE_ACCOUNT_LOGIN_FINGER)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        }  else if (biometryType.equals(TYPE_ACCOUNT_LOGIN_FACE)) {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
        }  else {
            ifaaAuthTypeEnum = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
        }
        String randomNumber = UUID.randomUUID().toString();
        initIfaa(activity, ifaaAuthTypeEnum, phone, randomNumber, biometryType);

        // Deregistration needs only one server round trip: the deregInit message goes out, the
        // reply goes into dereg, and the dereg result is final.
        final EtasDeregister ifaaDeregister = new EtasDeregister(ifaaBaseInfo);
        EtasResult deregInitResult = ifaaDeregister.deregInit();
        // As in reg and auth, every deregInit failure is reported, with the SDK message.
        if (deregInitResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iFaaCallBack.result(new IfaaResultBean(-1, deregInitResult.getMsg(), ""));
                }
            });
            return ;
        }

        EtasExcecuteObservable etasExcecuteObservable = new EtasExcecuteObservable(ifaaBaseInfo.getUrl() + "/user/ifaa/auth");
        // A plain Observer suffices because no later stage follows. Send errors go straight to the
        // callback, and no sendAuthStatusCodeComplete call is made, unlike reg and auth.
        etasExcecuteObservable.excecute(deregInitResult.getMsg()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iFaaCallBack.result(new IfaaResultBean(-1, e.getMessage(), ""));
                    }
                });
            }

            @Override
            public void onNext(String s) {
                // dereg works on the server reply and reports through its own callback. SUCCESS
                // becomes code 0, and anything else becomes -1 with the SDK message.
                ifaaDeregister.dereg(s, new EtasAuthenticatorCallback() {
                    @Override
                    public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {

                    }

                    @Override
                    public void onResult(final EtasResult etasResult) {
                        if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iFaaCallBack.result(new IfaaResultBean(0, "注销成功", ""));
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iFaaCallBack.result(new IfaaResultBean(-1, etasResult.getMsg(), ""));
                                }
                            });
                        }
                    }
                });
            }
        });
    }


}
