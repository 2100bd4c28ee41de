/*
 * Hosts a web page in a WebView and gives it a JSON bridge to native certificate storage, PIN
 * handling, signing, envelope encryption, biometric checks, payments, QR scanning and image
 * picking. The page calls nativeMethod with a JSON request, and dealJson dispatches on its
 * "action". Simple actions return a JSON reply at once. Asynchronous ones store the page's
 * callback name and id, start an SDK call or child activity, and later call that JavaScript
 * function through evaluateJavascript. Callback names, pending upload callbacks, the release flag
 * and the one-time biometric token are fields shared across requests, and onActivityResult routes
 * child results back by request code.
 */
package com.alderel.auth.h5.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.esandinfo.etas.ETASManager;
import com.alderel.alipay.AliPayCallBack;
import com.alderel.alipay.AliPayUtil;
import com.alderel.alipay.CallBackBean;
import com.alderel.auth.h5.R;
import com.alderel.auth.h5.util.AuthCallBack;
import com.alderel.auth.h5.util.AuthResultBean;
import com.alderel.auth.h5.util.CaAuthUi;
import com.alderel.auth.h5.util.CommonConst;
import com.alderel.auth.h5.util.JsonUtil;
import com.alderel.caauth.CaAuthSdk;
import com.alderel.caauth.CaCallBack;
import com.alderel.caauth.ResultBean;
import com.alderel.dao.Cert;
import com.alderel.dao.CertDao;
import com.alderel.dao.LocalDataDao;
import com.alderel.ifaa.IfaaUtil;
import com.alderel.ifaa.utils.IFaaCallBack;
import com.alderel.ifaa.utils.IfaaResultBean;
import com.alderel.permission.CheckPermServer;
import com.alderel.scsk.ScskResultException;
import com.alderel.util.CommonUtil;
import com.alderel.util.CommonValue;
import com.alderel.util.SafeEngineUtil;
import com.alderel.util.SpUtil;
import com.alderel.wxpay.WxCallBack;
import com.alderel.wxpay.WxPayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequestPermissionsResultCallback so the outcome of the permission request made in
 * onCreate arrives in onRequestPermissionsResult, where a refusal closes the screen before the
 * page can be used.
 */
public class AppWebActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int CAPTURE_CODE = 0;
    /**
     * Static, so a value given through the second constructor or the setter is shared by every
     * instance of this class and outlives any single activity; authCompletion is the only reader
     * and skips it when it is null.
     */
    private static AuthCallBack authCallBack = null;
    WebView webView;
    LocalDataDao localDataDao;
    CertDao certDao;
    File file;
    String newPath;
    /**
     * Function name and request id of the latest asynchronous page request; most result helpers
     * read this pair, so a result is always delivered to whichever callback was stored last, even
     * if it belongs to a newer request than the one that produced the result.
     */
    private String callBack = "";
    private String callBackId = "";
    /**
     * Separate pair used only by faceAuthFinishResult, set when faceAuth arrives without
     * "urlString"; other actions overwriting callBack do not change where a pending token-based
     * face result goes.
     */
    private String authfinishcallBack = "";
    private String authfinishcallBackId = "";
    /**
     * Pair used by faceAuthCallBackResult and faceAuthCallBackResultFail, set when faceAuth
     * arrives with "urlString"; onActivityResult answers it for request code 1.
     */
    private String authresultcallBack = "";
    private String authresultcallBackId = "";
    private ProgressDialog progressDialog = null;
    /**
     * Starts from the "mode" intent extra; an aliPayAuth request carrying "release" overwrites it,
     * and later aliPayAuth and localMobileAuth calls read it to pick CaAuthSdk.getInstance(2) when
     * true and getInstance(1) when false.
     */
    private boolean isRelease = false;
    /**
     * Page loaded in onCreate; its host is also the reference that shouldOverrideUrlLoading
     * compares every navigation against.
     */
    private String URL = "";
    /**
     * Filled from intent extras only when the extra is non-empty, otherwise left as "";
     * getUserInfo returns these three values unchanged.
     */
    private String name = "";
    private String idNumber = "";
    private String phone = "";
    /**
     * Rewritten on every showFileChooser call; onActivityResult tests whether a file now exists at
     * this path to tell a camera capture from a gallery pick.
     */
    private String mCameraFilePath = "";
    CheckPermServer mCheckPermServer;
    String filePath = "";
    /**
     * Raw map from the "map" extra; each entry becomes a cookie for URL before the first load, and
     * null or empty maps set nothing.
     */
    HashMap map;
    private Bitmap mBitmap = null;

    /**
     * Compared against requestCode in onActivityResult; this class itself only starts activities
     * with codes 2, 3 and 4, while 1 and 5 are matched here for results of activities started
     * through CaAuthUi.
     */
    private final int REQUEST_CODE_FACE_AUTH = 1;
    private final int REQUEST_CODE_SCAN = 2;
    private final int REQUEST_CODE_FILE_CHOOSER = 3;
    private final int START_CROP_IMAGE_REQUEST = 4;
    private final int START_OPEN_PAGE = 5;

    /**
     * One-time token produced by startBiometryAuth; sign and decodeEnveloper accept a request
     * without a PIN only when its "token" equals this value, and reset it to "" after each attempt
     * so one biometric success authorises at most one operation.
     */
    String IFAAToken = "";

    /**
     * Pending WebView upload callbacks; only one is set per chooser request, the array form by
     * onShowFileChooser and the single-Uri form by the older openFileChooser overloads. Each must
     * be answered once, with a Uri or with null, and then set to null so a later result cannot
     * reach a stale request.
     */
    private ValueCallback mUploadCallBackAboveL;
    private ValueCallback mUploadCallBack;


    /**
     * The framework creates the activity through this no-argument constructor when it is launched
     * by an Intent.
     */
    public AppWebActivity() {
    }

    /**
     * Only sets the static callback; because the field is static, an instance launched by the
     * framework still sees a callback set through this constructor.
     */
    public AppWebActivity(AuthCallBack authCallBack) {
        this.authCallBack = authCallBack;
    }

    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    public void setAuthCallBack(AuthCallBack authCallBack) {
        this.authCallBack = authCallBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_auth_web);
        // Initialises the IFAA manager with the application context before any biometric action
        // from the page can reach IfaaUtil.
        ETASManager.IFAAInit(getApplicationContext());
        // Missing "mode" extra means false, which later selects the SDK instance built with
        // argument 1.
        isRelease = getIntent().getBooleanExtra("mode", false);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            this.URL = url;
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            this.name = getIntent().getStringExtra("name");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("idNumber"))) {
            this.idNumber = getIntent().getStringExtra("idNumber");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("phone"))) {
            this.phone = getIntent().getStringExtra("phone");
        }
        // Null when the extra is absent; the size check before setCookies covers that case.
        this.map = (HashMap) getIntent().getSerializableExtra("map");

        // Asks for the runtime permissions up front; a refusal is handled in
        // onRequestPermissionsResult by closing the activity.
        CommonUtil.permissionGet(this);

        // Order matters: the view, clients and bridge are installed first, settings second, and
        // cookies are written before loadUrl so the very first request to URL already carries
        // them.
        initWebView();
        initWebViewSettings();

        if (map != null && map.size() > 0) {
            setCookies(this.URL, map);
        }
        webView.loadUrl(URL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for request code 1 with every permission granted; any other request code,
        // or any single denial, shows a toast and finishes the activity.
        if (1 == requestCode && CommonUtil.hasAllPermissionGranted(grantResults)) {
        } else {
            CommonUtil.showToast(this, "当前应用缺少必要权限,请重启后再试!");
            this.finish();
        }
    }

    /**
     * Joins all entries into one string of "key=value;" pairs and stores it with a single
     * CookieManager call; for example a map {token=abc, uid=7} yields "token=abc;uid=7;", with the
     * pair order following HashMap iteration order.
     */
    private void setCookies(String url, HashMap map) {
        String strCookies = "";
        Set set = map.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            Map.Entry<String, String> entry = (Map.Entry) i.next();
            strCookies += entry.getKey() + "=" + entry.getValue() + ";";
        }
        synCookies(url, strCookies);
    }

    /**
     * Enables cookie acceptance, writes the cookie string for the URL and flushes it to persistent
     * storage; any exception is swallowed, so a failure here leaves the page loading without the
     * cookies rather than stopping the activity.
     */
    private void synCookies(String url, String cookie) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            cookieManager.setCookie(url, cookie);

            //已经就绪，可以直接获取cookie来访问了
            cookieManager.flush();
        } catch (Exception ex) {

        }
    }

    private void initWebView() {
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        // The page reaches the bridge as window.androidJS.nativeMethod(jsonString); only methods
        // annotated with @JavascriptInterface on JsInteration are exposed.
        webView.addJavascriptInterface(new JsInteration(), "androidJS");
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if ((url.startsWith("http:") || url.startsWith("https:")) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(URL).getHost())) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AppWebActivity.this.startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                // Reached when parsing or startActivity throws, for example when no installed app
                // handles the link; returning false then lets the WebView try to load it itself.
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request without prompting, so the page or resource
            // with the bad certificate never loads.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        // These openFileChooser overloads are not overrides; WebView releases before Lollipop look
        // them up by name, and each stores the single-Uri callback before opening the same image
        // chooser.
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            mUploadCallBack = uploadFile;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback uploadMsgs, String fileType) {

            mUploadCallBack = uploadMsgs;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                    String acceptType, String capture) {

            mUploadCallBack = uploadFile;
            showFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            mUploadCallBackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }
    };

    /**
     * Builds the permission helper once and reuses it; its dialog button sets result code 1 and
     * asks the user to enable the camera permission. The method returns true, meaning the caller
     * may continue, only when permissionSet reports false for PERMISSION_LAUNCH.
     */
    private boolean initPermission() {
        if (mCheckPermServer == null) {
            mCheckPermServer = new CheckPermServer(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(1);
                    Toast.makeText(AppWebActivity.this, "请先开启相机权限", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return !mCheckPermServer.permissionSet(AppWebActivity.this, CheckPermServer.PERMISSION_LAUNCH);
    }

    private void showFileChooser() {
        // Without permission the pending upload callback is answered with null at once, so the
        // page's file input is released instead of waiting for a result that will never come.
        if(!initPermission()){
            clearUploadMessage();
            return;
        }

        Intent openAlbumIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openAlbumIntent.setType("image/*");

        Intent openCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Fresh target for a camera photo at the external storage root, named by the current time
        // in milliseconds plus ".png"; onActivityResult later looks for a file at exactly this
        // path.
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = getApplicationInfo().packageName;
            Uri photoOutputUri = FileProvider.getUriForFile(
                    AppWebActivity.this,
                    packageName + ".alderel.fileProvider",
                    new File(mCameraFilePath));
            // Both intents get the same output Uri, so whichever app the user picks is told where
            // a captured image should be written.
            openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        } else {
            openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }

        // The album intent is the chooser's main target and the camera intent is offered as an
        // extra entry; either way the result returns with REQUEST_CODE_FILE_CHOOSER.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, openAlbumIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{openCameraIntent});

        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
    }

    private void initWebViewSettings() {
        WebSettings webSetting = webView.getSettings();
        // JavaScript must be on for the page itself and for any call into the androidJS bridge.
        webSetting.setJavaScriptEnabled(true);
        // Every load bypasses the HTTP cache, so the page is always fetched from the network.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        // 1024 * 1024 * 5 gives 5,242,880 bytes, a 5 MiB application cache limit.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 5);
    }


    /**
     * Bridge object registered as "androidJS"; the WebView invokes its annotated methods on its
     * own background thread rather than the UI thread, which is why dealJson posts window changes
     * and finish calls through runOnUiThread.
     */
    public class JsInteration {

        /**
         * Returns synchronously to the calling script. Malformed JSON gives "" after printing the
         * stack trace; asynchronous actions also return "" here and deliver their real outcome
         * later through the stored JavaScript callback.
         */
        @JavascriptInterface
        public String nativeMethod(String params) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                return dealJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

    }


    /**
     * Launches the scanner with code 2; if the permission check fails it returns silently and the
     * page's scan callback is never called. Only non-empty entries become "url1" to "url4" extras.
     */
    private void doScan(String url1, String url2, String url3, String url4) {
        if(!initPermission()){
            return;
        }

        Intent i = new Intent(this, CaptureActivity.class);
        if (!TextUtils.isEmpty(url1))
            i.putExtra("url1", url1);
        if (!TextUtils.isEmpty(url2))
            i.putExtra("url2", url2);
        if (!TextUtils.isEmpty(url3))
            i.putExtra("url3", url3);
        if (!TextUtils.isEmpty(url4))
            i.putExtra("url4", url4);

        startActivityForResult(i, REQUEST_CODE_SCAN);
    }

    /**
     * Dispatches one bridge request on its "action" string and returns the JSON reply text. The
     * result starts as "" and stays "" for actions that answer later through a stored callback,
     * for actions with no reply such as back or closePage, and for any unrecognised action name.
     */
    private String dealJson(JSONObject jsonObject) {
        String result = "";
        if (jsonObject.has("action")) {
            String actionName = jsonObject.optString("action");
            if (actionName.equals("back")) {
                // The bridge runs off the UI thread, so finishing is posted to the UI thread.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppWebActivity.this.finish();
                    }
                });
            } else if (actionName.equals("faceAuth")) {
                // faceAuth has two modes: with params.urlString it opens an authentication page
                // and answers later through onActivityResult code 1; without it, it runs a
                // token-based face check directly through CaAuthSdk and answers through
                // faceAuthFinishResult.
                if (jsonObject.has("callback")) {
                    callBack = jsonObject.optString("callback");
                    callBackId = jsonObject.optString("callbackId");
                    if (jsonObject.has("params")) {
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            // The same callback pair is copied into the authresult fields here, so
                            // the later reply from onActivityResult still reaches this request
                            // even if another action overwrites callBack meanwhile.
                            if (params.has("urlString")) {
                                authresultcallBack = jsonObject.optString("callback");
                                authresultcallBackId = jsonObject.optString("callbackId");
                                String url = params.optString("urlString");
                                // These locals shadow the name, idNumber and phone fields, so the
                                // values sent are the page's params, each "" when absent, not the
                                // intent extras.
                                String name = "", idNumber = "", phone = "";
                                if (params.has("name")) {
                                    name = params.optString("name");
                                }
                                if (params.has("idNumber")) {
                                    idNumber = params.optString("idNumber");
                                }
                                if (params.has("phone")) {
                                    phone = params.optString("phone");
                                }
                                CaAuthUi.startAuthActivity(this, url, name, idNumber, phone);
                            } else {
                                // Token mode needs both "faceIdToken" and "release", checked in
                                // that order; the first missing one produces a failure reply and
                                // no SDK call.
                                authfinishcallBack = jsonObject.optString("callback");
                                authfinishcallBackId = jsonObject.optString("callbackId");
                                if (!params.has("faceIdToken")) {
                                    result = JsonUtil.getJsonFail("faceId为空");
                                } else {
                                    String faceId = params.optString("faceIdToken");
                                    if (!params.has("release")) {
                                        result = JsonUtil.getJsonFail("release为空");
                                    } else {
                                        String isRelease = params.optString("release");
                                        // The local isRelease shadows the field and does not
                                        // change it; "1" selects getInstance(2), any other text
                                        // such as "0" selects getInstance(1).
                                        CaAuthSdk.getInstance(isRelease.equals("1") ? 2 : 1)
                                                .faceAuthFkWithoutNoticeAndPermission(AppWebActivity.this,
                                                        "",
                                                        faceId,
                                                        false,
                                                        new CaCallBack() {
                                                            @Override
                                                            public void caResult(ResultBean bean) {
                                                                // Code 0 forwards the SDK data with status "0"; any
                                                                // other code is passed on as its decimal text, for
                                                                // example -2 becomes "-2".
                                                                if (bean.getCode() == 0) {
                                                                    faceAuthFinishResult("0", bean.getData());
                                                                } else {
                                                                    faceAuthFinishResult(bean.getCode() + "", bean.getMsg());
                                                                }
                                                            }
                                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    }
                } else {
                    // Without a callback the request is dropped after a toast, and the script
                    // receives "".
                    CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                }
            } else if (actionName.equals("aliPayAuth")) {
                if (jsonObject.has("callback")) {
                    callBack = jsonObject.optString("callback");
                    callBackId = jsonObject.optString("callbackId");
                    if (jsonObject.has("params")) {
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            // "state" is required; it is passed to the SDK as is.
                            if (!params.has("state")) {
                                result = JsonUtil.getJsonFail("状态为空");
                            } else {
                                String state = params.optString("state");
                                // When "release" is present it overwrites the activity's isRelease
                                // field, so this choice also applies to later aliPayAuth and
                                // localMobileAuth requests that omit it.
                                if (params.has("release")) {
                                    String isH5Release = params.optString("release");
                                    if (isH5Release.equals("1")) {
                                        isRelease = true;
                                    } else {
                                        isRelease = false;
                                    }
                                }
                                CaAuthSdk.getInstance(isRelease ? 2 : 1)
                                        .aliPayAuth(this, state, new CaCallBack() {
                                            @Override
                                            public void caResult(ResultBean bean) {
                                                if (bean.getCode() == 0) {
                                                    // Success passes the SDK data on as the auth code;
                                                    // failure keeps the SDK's own code and sends an
                                                    // empty auth code.
                                                    aliPayAuthResult(0, bean.getMsg(), bean.getData());
                                                } else {
                                                    aliPayAuthResult(bean.getCode(), bean.getMsg(), "");
                                                }
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    }
                } else {
                    CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                }
            } else if (actionName.equals("authCompletion")) {
                // Requires "code"; "state" defaults to "". The pair goes back both as the activity
                // result extras and to the static AuthCallBack when one is set. finish only
                // schedules destruction, so the callback call after it still runs, and no reply is
                // sent to the page on success.
                if (jsonObject.has("params")) {
                    try {
                        JSONObject params = jsonObject.getJSONObject("params");
                        String state = "";
                        if (!params.has("code")) {
                            result = JsonUtil.getJsonFail("状态码为空");
                        } else {
                            String code = params.optString("code");
                            if (params.has("state")) {
                                state = params.optString("state");
                            }
                            setResult(RESULT_OK, new Intent().putExtra("code", code).putExtra("state", state));
                            finish();
                            if (authCallBack != null) {
                                authCallBack.authResult(new AuthResultBean(state, code));
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("localMobileAuth")) {
                // Uses the current isRelease field, which may have been changed by an earlier
                // aliPayAuth request rather than by the launching intent.
                if (jsonObject.has("callback")) {
                    callBack = jsonObject.optString("callback");
                    callBackId = jsonObject.optString("callbackId");

                    CaAuthSdk.getInstance(isRelease ? 2 : 1)
                            .localMobileAuth(this, new CaCallBack() {
                                @Override
                                public void caResult(ResultBean bean) {
                                    if (bean.getCode() == 0) {
                                        localMobileAuthResult("0", bean.getMsg(), bean.getData());
                                    } else {
                                        // Failure codes are passed as decimal text;
                                        // localMobileAuthResult parses them back with
                                        // Integer.parseInt, which succeeds because the text comes
                                        // from an int.
                                        localMobileAuthResult(bean.getCode() + "", bean.getMsg(), "");
                                    }
                                }
                            });
                } else {
                    CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                }
            } else if (actionName.equals("deviceInfo")) {
                // Seven values are built in the order device id, version, app name, OS, OS
                // version, model and brand; they are handed to getJsonListSuccess together with
                // the key array from CommonConst, so a change to either array has to keep both in
                // the same order.
                String deviceId = CommonUtil.getDeviceId(this);
                String version = "1.1.0";
                String appName = "个人多源SDK";
                String os = "android";
                String osVersion = Build.VERSION.RELEASE;
                String model = Build.MODEL;
                String brand = Build.BRAND;
                String[] keyList = CommonConst.DEVICE_INFO_LIST;
                String[] valueList = new String[]{deviceId, version, appName, os, osVersion, model, brand};
                result = JsonUtil.getJsonListSuccess("获取设备信息集合成功", keyList, valueList);
            } else if (actionName.equals("getUserInfo")) {
                String[] keyList = CommonConst.USER_INFO_LIST;
                // Returns the intent-supplied user values, each "" when the launching intent left
                // it out or empty.
                String[] valueList = new String[]{name, idNumber, phone};
                result = JsonUtil.getJsonListSuccess("获取用户信息成功", keyList, valueList);

            } else if (actionName.equals("setEnvConfiguration")) {
                // Persists two flags through SpUtil: the release environment and the
                // coordinate-encrypt-key mode. The second one later decides which SafeEngineUtil
                // variant changePin, resetPin, saveCert and decodeEnveloper call.
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("release")) {
                            result = JsonUtil.getJsonFail("是否正式环境为空");
                        } else {
                            String isRelease = obParams.optString("release");
                            if (isRelease.equals("1")) {
                                SpUtil.getInstance(AppWebActivity.this).setBoolean(CommonValue.SP_KEY_IS_RELEASE, true);
                            } else {
                                SpUtil.getInstance(AppWebActivity.this).setBoolean(CommonValue.SP_KEY_IS_RELEASE, false);
                            }
                            // optString gives "" when the key is missing, so an absent
                            // isCoordinateEncryptKey stores false.
                            String isCoordinateEncryptKey = obParams.optString("isCoordinateEncryptKey");
                            if (isCoordinateEncryptKey.equals("1")) {
                                SpUtil.getInstance(AppWebActivity.this).setBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY, true);
                            } else {
                                SpUtil.getInstance(AppWebActivity.this).setBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY, false);
                            }
                            result = JsonUtil.getJsonSuccessWithoutData("设置环境成功");
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("setStatusBarStyle")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        // Each part is independent: "mode" alone changes only icon style,
                        // "barColor" alone only the color, and with neither key the reply is still
                        // success.
                        if (obParams.has("mode")) {
                            String mode = obParams.optString("mode");
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Window window = getWindow();
                                    // "1" sets SYSTEM_UI_FLAG_VISIBLE, which drops the
                                    // light-status-bar flag so icons are drawn light; any other
                                    // value sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons.
                                    if (mode.equals("1")) {
                                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    } else {
                                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    }
                                }
                            });
                        }
                        if (obParams.has("barColor")) {
                            String color = obParams.optString("barColor");
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Window window = getWindow();
                                    // The translucent flag is cleared and
                                    // DRAWS_SYSTEM_BAR_BACKGROUNDS added because setStatusBarColor
                                    // only takes effect when the window draws the bar background
                                    // itself; Color.parseColor accepts forms such as "#RRGGBB" or
                                    // "#AARRGGBB".
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.setStatusBarColor(Color.parseColor(color));
                                }
                            });
                        }
                        // The reply is built before the posted Runnables run, so it reports
                        // success without waiting for the window changes.
                        result = JsonUtil.getJsonSuccessWithoutData("设置状态栏成功");
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("closePage")) {
                // Closes with RESULT_OK and no data; unlike "back", finish is called directly from
                // the bridge thread.
                setResult(RESULT_OK);
                this.finish();
            } else if (actionName.equals("generateP10")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        // "pin", "commonName" and "algorithmType" are checked in that order and
                        // the first missing one is reported.
                        if (!obParams.has("pin")) {
                            result = JsonUtil.getJsonFail("证书密码为空");
                        } else {
                            String pin = obParams.optString("pin");
                            if (!obParams.has("commonName")) {
                                result = JsonUtil.getJsonFail("姓名为空");
                            } else {
                                String commonName = obParams.optString("commonName");
                                if (!obParams.has("algorithmType")) {
                                    result = JsonUtil.getJsonFail("证书类型为空");
                                } else {
                                    String algType = obParams.optString("algorithmType");
                                    try {
                                        // The returned array holds the container id and the P10
                                        // request on success; an empty first element means
                                        // failure, with the error text in the second element.
                                        String[] data = SafeEngineUtil.generateP10(AppWebActivity.this, pin, commonName, algType);
                                        if (!TextUtils.isEmpty(data[0])) {
                                            String[] keyList = new String[]{"containerId", "P10"};
                                            String[] valueList = new String[]{data[0], data[1]};
                                            result = JsonUtil.getJsonListSuccess("生成p10成功", keyList, valueList);
                                        } else {
                                            result = JsonUtil.getJsonFail(data[1]);
                                        }
                                    } catch (ScskResultException e) {
                                        // An engine exception returns immediately with its own
                                        // error code, skipping the shared return at the end of the
                                        // method.
                                        return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("saveData")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        // Both "key" and "value" must be present; the value is then passed to
                        // SpUtil.saveLocalData.
                        if (!obParams.has("key")) {
                            result = JsonUtil.getJsonFail("key为空");
                        } else {
                            if (!obParams.has("value")) {
                                result = JsonUtil.getJsonFail("value为空");
                            } else {
                                String value = obParams.optString("value");
                                SpUtil.getInstance(AppWebActivity.this).saveLocalData(value);
                                result = JsonUtil.getJsonSuccessWithoutData("数据存储成功");
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("readData")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        // Requires "key"; the reply carries whatever SpUtil.getLocalData returns.
                        if (!obParams.has("key")) {
                            result = JsonUtil.getJsonFail("key为空");
                        } else {
                            obParams.optString("key");
                            String localData = SpUtil.getInstance(AppWebActivity.this).getLocalData();
                            result = JsonUtil.getJsonSuccessWithoutKey("数据读取成功", localData);
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("verifyPin")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("pin")) {
                            result = JsonUtil.getJsonFail("证书密码为空");
                        } else {
                            String pin = obParams.optString("pin");
                            if (!obParams.has("containerId")) {
                                result = JsonUtil.getJsonFail("containerId为空");
                            } else {
                                String containerId = obParams.optString("containerId");
                                // Certificates are looked up by containerId in SpUtil; a null
                                // result is reported as a missing certificate before any PIN check
                                // runs.
                                Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                                if (cert == null) {
                                    result = JsonUtil.getJsonFail("证书不存在");
                                } else {
                                    String realPrivateKey = cert.getPrivateKey();
                                    try {
                                        // The PIN is checked against the stored private key; false
                                        // gives a wrong-PIN failure, and an engine exception
                                        // returns its own error code.
                                        boolean isRight = SafeEngineUtil.verifyPin(AppWebActivity.this, realPrivateKey, pin);
                                        if (isRight) {
                                            result = JsonUtil.getJsonSuccessWithoutData("证书密码正确");
                                        } else {
                                            result = JsonUtil.getJsonFail("证书密码错误");
                                        }
                                    } catch (ScskResultException e) {
                                        return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("changePin")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        // "oldPin", "newPin" and "containerId" are checked in that order; the
                        // stored certificate must then exist before any key work happens.
                        if (!obParams.has("oldPin")) {
                            result = JsonUtil.getJsonFail("旧证书密码为空");
                        } else {
                            String oldPin = obParams.optString("oldPin");
                            if (!obParams.has("newPin")) {
                                result = JsonUtil.getJsonFail("新证书密码为空");
                            } else {
                                String newPin = obParams.optString("newPin");
                                if (!obParams.has("containerId")) {
                                    result = JsonUtil.getJsonFail("containerId为空");
                                } else {
                                    String containerId = obParams.optString("containerId");
                                    Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                                    if (cert == null) {
                                        result = JsonUtil.getJsonFail("证书不存在");
                                    } else {
                                        String realPrivateKey = cert.getPrivateKey();
                                        try {
                                            // With the coordinate-encrypt-key flag on and signAlg
                                            // "2" in the certificate's userInfo, changePinPart
                                            // re-protects both private key and encrypt key and
                                            // returns status, new private key and new encrypt key.
                                            // Every other case uses changePin, which returns
                                            // status and new private key. Status "0" means
                                            // success.
                                            if (SpUtil.getInstance(AppWebActivity.this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)) {
                                                // userInfo has to be JSON object text; otherwise the
                                                // JSONException is caught by the outer handler and
                                                // reported as a failure with the parser's message.
                                                JSONObject userInfoOb = new JSONObject(cert.getUserInfo());
                                                String signAlg = userInfoOb.optString("signAlg");
                                                if (signAlg.equals("2")) {
                                                    String[] resultList = SafeEngineUtil.changePinPart(AppWebActivity.this, realPrivateKey, cert.getEncryptKey(), oldPin, newPin);
                                                    if (resultList[0].equals("0")) {
                                                        String newPriKey = resultList[1];
                                                        String newEnKey = resultList[2];
                                                        cert.setPrivateKey(newPriKey);
                                                        cert.setEncryptKey(newEnKey);
                                                        cert.setPin(newPin);
                                                        // The certificate is saved only after a "0" status,
                                                        // with the new key material and the new PIN, so a
                                                        // failed change leaves the stored copy as it was.
                                                        SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                        result = JsonUtil.getJsonSuccessWithoutData("修改密码成功");
                                                    } else {
                                                        result = JsonUtil.getJsonFail("修改密码失败");
                                                    }
                                                } else {
                                                    String[] resultList = SafeEngineUtil.changePin(AppWebActivity.this, realPrivateKey, oldPin, newPin);
                                                    if (resultList[0].equals("0")) {
                                                        String newPrivateKey = resultList[1];
                                                        cert.setPrivateKey(newPrivateKey);
                                                        cert.setPin(newPin);
                                                        SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                        result = JsonUtil.getJsonSuccessWithoutData("修改密码成功");
                                                    } else {
                                                        result = JsonUtil.getJsonFail("修改密码失败");
                                                    }
                                                }
                                            } else {
                                                String[] resultList = SafeEngineUtil.changePin(AppWebActivity.this, realPrivateKey, oldPin, newPin);
                                                if (resultList[0].equals("0")) {
                                                    String newPrivateKey = resultList[1];
                                                    cert.setPrivateKey(newPrivateKey);
                                                    cert.setPin(newPin);
                                                    SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                    result = JsonUtil.getJsonSuccessWithoutData("修改密码成功");
                                                } else {
                                                    result = JsonUtil.getJsonFail("修改密码失败");
                                                }
                                            }
                                        } catch (ScskResultException e) {
                                            return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("resetPin")) {
                // Same three-way flow as changePin, but the old PIN is not taken from the request;
                // it is read from the stored certificate, so only "newPin" and "containerId" are
                // required.
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("newPin")) {
                            result = JsonUtil.getJsonFail("新证书密码为空");
                        } else {
                            String newPin = obParams.optString("newPin");
                            if (!obParams.has("containerId")) {
                                result = JsonUtil.getJsonFail("containerId为空");
                            } else {
                                String containerId = obParams.optString("containerId");
                                Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                                if (cert == null) {
                                    result = JsonUtil.getJsonFail("证书不存在");
                                } else {
                                    String realPrivateKey = cert.getPrivateKey();
                                    String oldPin = cert.getPin();
                                    try {
                                        if (SpUtil.getInstance(AppWebActivity.this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)) {
                                            JSONObject userInfoOb = new JSONObject(cert.getUserInfo());
                                            String signAlg = userInfoOb.optString("signAlg");
                                            if (signAlg.equals("2")) {
                                                String[] resultList = SafeEngineUtil.changePinPart(AppWebActivity.this, realPrivateKey, cert.getEncryptKey(), oldPin, newPin);
                                                if (resultList[0].equals("0")) {
                                                    String newPriKey = resultList[1];
                                                    String newEnKey = resultList[2];
                                                    cert.setPrivateKey(newPriKey);
                                                    cert.setEncryptKey(newEnKey);
                                                    cert.setPin(newPin);
                                                    SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                    result = JsonUtil.getJsonSuccessWithoutData("重置密码成功");
                                                } else {
                                                    result = JsonUtil.getJsonFail("重置密码失败");
                                                }
                                            } else {
                                                String[] resultList = SafeEngineUtil.changePin(AppWebActivity.this, realPrivateKey, oldPin, newPin);
                                                if (resultList[0].equals("0")) {
                                                    String newPrivateKey = resultList[1];
                                                    cert.setPrivateKey(newPrivateKey);
                                                    cert.setPin(newPin);
                                                    SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                    result = JsonUtil.getJsonSuccessWithoutData("重置密码成功");
                                                } else {
                                                    result = JsonUtil.getJsonFail("重置密码失败");
                                                }
                                            }
                                        } else {
                                            String[] resultList = SafeEngineUtil.changePin(AppWebActivity.this, realPrivateKey, oldPin, newPin);
                                            if (resultList[0].equals("0")) {
                                                String newPrivateKey = resultList[1];
                                                cert.setPrivateKey(newPrivateKey);
                                                cert.setPin(newPin);
                                                SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                result = JsonUtil.getJsonSuccessWithoutData("重置密码成功");
                                            } else {
                                                result = JsonUtil.getJsonFail("重置密码失败");
                                            }
                                        }
                                    } catch (ScskResultException e) {
                                        return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("saveCert")) {
                // "signCert", "encryptCert", "encryptKey" and "containerId" are checked in that
                // order; the first missing one is reported.
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("signCert")) {
                            result = JsonUtil.getJsonFail("签名证书为空");
                        } else {
                            String signCert = obParams.optString("signCert");
                            if (!obParams.has("encryptCert")) {
                                result = JsonUtil.getJsonFail("加密证书为空");
                            } else {
                                String encryptCert = obParams.optString("encryptCert");
                                if (!obParams.has("encryptKey")) {
                                    result = JsonUtil.getJsonFail("加密私钥为空");
                                } else {
                                    String encryptKey = obParams.optString("encryptKey");
                                    if (!obParams.has("containerId")) {
                                        result = JsonUtil.getJsonFail("containerId为空");
                                    } else {
                                        String containerId = obParams.optString("containerId");
                                        // Encrypts a fixed literal with the supplied encryption
                                        // certificate; the resulting cipher is kept as a probe,
                                        // and the certificate is saved only if the chosen encrypt
                                        // key later decrypts this probe with status "0".
                                        String[] encodeList = SafeEngineUtil.encodeEnveloper(AppWebActivity.this, encryptCert, "11111111");
                                        if (encodeList[0].equals("0")) {
                                            String cipher = encodeList[1];
                                            Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                                            if (cert == null) {
                                                result = JsonUtil.getJsonFail("证书不存在");
                                            } else {
                                                String realPin = cert.getPin();
                                                String userInfo = "";
                                                // userInfo on the certificate is replaced only when
                                                // the request carries it; otherwise the stored value
                                                // is kept.
                                                if (obParams.has("userInfo")) {
                                                    userInfo = obParams.optString("userInfo");
                                                    cert.setUserInfo(userInfo);
                                                }
                                                cert.setSignCert(signCert);
                                                cert.setEncryptCert(encryptCert);
                                                if (SpUtil.getInstance(AppWebActivity.this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)) {
                                                    // Falls back to the request's userInfo when the
                                                    // stored one is null; when both are absent the text
                                                    // is "", new JSONObject throws, and the outer
                                                    // handler reports the parse failure.
                                                    JSONObject userInfoOb = new JSONObject(cert.getUserInfo() == null ? userInfo : cert.getUserInfo());
                                                    String signAlg = userInfoOb.optString("signAlg");
                                                    if (signAlg.equals("2")) {
                                                        // For signAlg "2" the supplied encrypt key is first
                                                        // processed with the stored private key and PIN; the
                                                        // processed key replaces the stored one and is
                                                        // checked with decodeEnveloperPart against the
                                                        // probe.
                                                        String[] resultList = SafeEngineUtil.dealD1Secret(AppWebActivity.this, encryptKey, encryptCert, cert.getPrivateKey(), realPin);
                                                        if (resultList[0].equals("0")) {
                                                            cert.setEncryptKey(resultList[1]);
                                                            String[] resultDecode = SafeEngineUtil.decodeEnveloperPart(AppWebActivity.this, cipher, resultList[1], realPin);
                                                            if (resultDecode[0].equals("0")) {
                                                                SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                                result = JsonUtil.getJsonSuccessWithoutData("存储证书成功");
                                                            } else {
                                                                result = JsonUtil.getJsonFail("存储证书失败");
                                                            }
                                                        } else {
                                                            result = JsonUtil.getJsonFail(resultList[1]);
                                                        }
                                                    } else {
                                                        // In every other case the supplied encrypt key is
                                                        // stored as given and checked with
                                                        // decodeEnveloperWithEnKey, which also takes the
                                                        // containerId.
                                                        cert.setEncryptKey(encryptKey);
                                                        String[] resultDecode = SafeEngineUtil.decodeEnveloperWithEnKey(AppWebActivity.this, cipher, containerId, encryptKey, realPin);
                                                        if (resultDecode[0].equals("0")) {
                                                            SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                            result = JsonUtil.getJsonSuccessWithoutData("存储证书成功");
                                                        } else {
                                                            result = JsonUtil.getJsonFail("存储证书失败");
                                                        }
                                                    }
                                                } else {
                                                    cert.setEncryptKey(encryptKey);
                                                    String[] resultDecode = SafeEngineUtil.decodeEnveloperWithEnKey(AppWebActivity.this, cipher, containerId, encryptKey, realPin);
                                                    if (resultDecode[0].equals("0")) {
                                                        SpUtil.getInstance(AppWebActivity.this).saveCert(cert);
                                                        result = JsonUtil.getJsonSuccessWithoutData("存储证书成功");
                                                    } else {
                                                        result = JsonUtil.getJsonFail("存储证书失败");
                                                    }
                                                }
                                            }
                                        } else {
                                            result = JsonUtil.getJsonFail("加密失败，加密证书错误");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("readCert")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("containerId")) {
                            result = JsonUtil.getJsonFail("containerId为空");
                        } else {
                            // Returns the stored signing certificate, encryption certificate and
                            // userInfo; no PIN is needed.
                            String containerId = obParams.optString("containerId");
                            Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                            if (cert == null) {
                                result = JsonUtil.getJsonFail("证书不存在");
                            } else {
                                String signCert = cert.getSignCert();
                                String encryptCert = cert.getEncryptCert();
                                String userInfo = cert.getUserInfo();
                                String[] keyList = new String[]{"signCert", "encryptCert", "userInfo"};
                                String[] valueList = new String[]{signCert, encryptCert, userInfo};
                                result = JsonUtil.getJsonListSuccess("读取证书成功", keyList, valueList);
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("readAllCerts")) {
                List<Cert> certBeanList = SpUtil.getInstance(AppWebActivity.this).getCertList();
                // The whole certificate list from SpUtil goes back under the key "certList".
                result = JsonUtil.getCertListSuccess("读取证书列表成功", "certList", certBeanList);
            } else if (actionName.equals("deleteCert")) {
                try {
                    // No "params" check precedes this call, so a missing params object makes
                    // getJSONObject throw and the reply carries the exception message.
                    JSONObject obParams = jsonObject.getJSONObject("params");
                    if (!obParams.has("containerId")) {
                        result = JsonUtil.getJsonFail("containerId为空");
                    } else {
                        String containerId = obParams.optString("containerId");
                        // The reply reports success after deleteCert returns.
                        SpUtil.getInstance(AppWebActivity.this).deleteCert(containerId);
                        result = JsonUtil.getJsonSuccessWithoutData("删除证书成功");
                    }
                } catch (JSONException e) {
                    result = JsonUtil.getJsonFail(e.getMessage());
                }
            } else if (actionName.equals("encodeEnveloper")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("plain")) {
                            result = JsonUtil.getJsonFail("待加密原文为空");
                        } else {
                            String plain = obParams.optString("plain");
                            if (!obParams.has("encryptCert")) {
                                result = JsonUtil.getJsonFail("加密证书");
                            } else {
                                String encryptCert = obParams.optString("encryptCert");
                                // The returned array holds status and either the cipher or an
                                // error text; status "0" means success.
                                String[] resultList = SafeEngineUtil.encodeEnveloper(AppWebActivity.this, encryptCert, plain);
                                if (resultList[0].equals("0")) {
                                    result = JsonUtil.getJsonSuccess("加密成功", "cipher", resultList[1]);
                                } else {
                                    result = JsonUtil.getJsonFail(resultList[1]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("decodeEnveloper")) {
                // share defaults to "0"; "pin" and "token" default to "" and at least one must be
                // non-empty.
                String pin = "", token = "", share = "0";
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("cipher")) {
                            result = JsonUtil.getJsonFail("密文为空");
                        } else {
                            String cipher = obParams.optString("cipher");
                            if (!obParams.has("containerId")) {
                                result = JsonUtil.getJsonFail("containerId为空");
                            } else {
                                String containerId = obParams.optString("containerId");
                                if (obParams.has("pin")) {
                                    pin = obParams.optString("pin");
                                }
                                if (obParams.has("token")) {
                                    token = obParams.optString("token");
                                }
                                if (obParams.has("share")) {
                                    share = obParams.optString("share");
                                }
                                // A non-empty PIN takes priority; the token path is used only when
                                // the PIN is empty.
                                if (TextUtils.isEmpty(pin) && TextUtils.isEmpty(token)) {
                                    result = JsonUtil.getJsonFail("pin和token不能同时为空");
                                } else {
                                    String[] resultList;
                                    Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                                    if (cert == null) {
                                        result = JsonUtil.getJsonFail("证书不存在");
                                    } else {
                                        if (!TextUtils.isEmpty(pin)) {
                                            // The decrypt variant depends on three inputs: with
                                            // the coordinate-encrypt-key flag on and signAlg "2",
                                            // the Part variants use the stored encrypt key;
                                            // otherwise the containerId variants are used, and
                                            // share "1" selects the 5652 form of either. For
                                            // example flag on, signAlg "1", share "1" calls
                                            // decodeEnveloper5652(cipher, containerId, pin).
                                            if (SpUtil.getInstance(AppWebActivity.this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)) {
                                                JSONObject userInfoOb = new JSONObject(cert.getUserInfo());
                                                String signAlg = userInfoOb.optString("signAlg");
                                                if (signAlg.equals("2")) {
                                                    if (share.equals("1")) {
                                                        resultList = SafeEngineUtil.decodeEnveloperPart5652(AppWebActivity.this, cipher, cert.getEncryptKey(), pin);
                                                    } else {
                                                        resultList = SafeEngineUtil.decodeEnveloperPart(AppWebActivity.this, cipher, cert.getEncryptKey(), pin);
                                                    }
                                                } else {
                                                    if (share.equals("1")) {
                                                        resultList = SafeEngineUtil.decodeEnveloper5652(AppWebActivity.this, cipher, containerId, pin);
                                                    } else {
                                                        resultList = SafeEngineUtil.decodeEnveloper(AppWebActivity.this, cipher, containerId, pin);
                                                    }
                                                }
                                            } else {
                                                if (share.equals("1")) {
                                                    resultList = SafeEngineUtil.decodeEnveloper5652(AppWebActivity.this, cipher, containerId, pin);
                                                } else {
                                                    resultList = SafeEngineUtil.decodeEnveloper(AppWebActivity.this, cipher, containerId, pin);
                                                }
                                            }
                                        } else {
                                            // At this point the PIN is empty and the token is not,
                                            // so the token must equal the value from the last
                                            // successful startBiometryAuth; on a match the stored
                                            // PIN is used, while a mismatch returns at once and
                                            // leaves IFAAToken as it was.
                                            if (!token.equals(IFAAToken)) {
                                                result = JsonUtil.getJsonFail("免密token无效");
                                                return result;
                                            }
                                            pin = cert.getPin();
                                            if (SpUtil.getInstance(AppWebActivity.this).getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY)) {
                                                JSONObject userInfoOb = new JSONObject(cert.getUserInfo());
                                                String signAlg = userInfoOb.optString("signAlg");
                                                if (signAlg.equals("2")) {
                                                    if (share.equals("1")) {
                                                        resultList = SafeEngineUtil.decodeEnveloperPart5652(AppWebActivity.this, cipher, cert.getEncryptKey(), pin);
                                                    } else {
                                                        resultList = SafeEngineUtil.decodeEnveloperPart(AppWebActivity.this, cipher, cert.getEncryptKey(), pin);
                                                    }
                                                } else {
                                                    if (share.equals("1")) {
                                                        resultList = SafeEngineUtil.decodeEnveloper5652(AppWebActivity.this, cipher, containerId, pin);
                                                    } else {
                                                        resultList = SafeEngineUtil.decodeEnveloper(AppWebActivity.this, cipher, containerId, pin);
                                                    }
                                                }
                                            } else {
                                                if (share.equals("1")) {
                                                    resultList = SafeEngineUtil.decodeEnveloper5652(AppWebActivity.this, cipher, containerId, pin);
                                                } else {
                                                    resultList = SafeEngineUtil.decodeEnveloper(AppWebActivity.this, cipher, containerId, pin);
                                                }
                                            }
                                        }
                                        // The returned array holds status and either the plaintext
                                        // or an error text; status "0" means success.
                                        if (resultList[0].equals("0")) {
                                            result = JsonUtil.getJsonSuccess("解密成功", "plain", resultList[1]);
                                        } else {
                                            result = JsonUtil.getJsonFail(resultList[1]);
                                        }
                                        // Cleared after every finished attempt, including
                                        // PIN-based ones, so any decrypt also uses up an
                                        // outstanding biometric token.
                                        IFAAToken = "";
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                        // A parse failure also clears the token, so a malformed request cannot
                        // keep it alive for a later attempt.
                        IFAAToken = "";
                    }
                }
            } else if (actionName.equals("AESCrypt")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("message")) {
                            result = JsonUtil.getJsonFail("原文为空");
                        } else {
                            String message = obParams.optString("message");
                            if (!obParams.has("operation")) {
                                result = JsonUtil.getJsonFail("加解密类型为空");
                            } else {
                                String operation = obParams.optString("operation");
                                // "0" encrypts and any other value, not only "1", decrypts; an
                                // empty output from either direction is reported as failure.
                                if (operation.equals("0")) {
                                    String encrypted = SafeEngineUtil.encryptAES(message);
                                    if (!TextUtils.isEmpty(encrypted)) {
                                        result = JsonUtil.getJsonSuccess("加密成功", "message", encrypted);
                                    } else {
                                        result = JsonUtil.getJsonFail("加密失败");
                                    }
                                } else {
                                    String decrypted = SafeEngineUtil.decryptAES(message);
                                    if (!TextUtils.isEmpty(decrypted)) {
                                        result = JsonUtil.getJsonSuccess("解密成功", "message", decrypted);
                                    } else {
                                        result = JsonUtil.getJsonFail("解密失败");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("sign")) {
                String pin = "", token = "", share = "0";
                boolean isBase64 = false;
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (!params.has("content")) {
                            result = JsonUtil.getJsonFail("待签名原文为空");
                        } else {
                            String content = params.optString("content");
                            // optInt returns 0 when the value cannot be read as a number, so a
                            // non-numeric signHash behaves like an absent one.
                            int signHash = 0;
                            if (params.has("pin")) {
                                pin = params.optString("pin");
                            }
                            if (params.has("token")) {
                                token = params.optString("token");
                            }
                            if (params.has("share")) {
                                share = params.optString("share");
                            }
                            if (params.has("signHash")) {
                                signHash = params.optInt("signHash");
                            }
                            if (TextUtils.isEmpty(pin) && TextUtils.isEmpty(token)) {
                                result = JsonUtil.getJsonFail("pin和token不能同时为空");
                            } else {
                                if (!params.has("containerId")) {
                                    result = JsonUtil.getJsonFail("containerId为空");
                                } else {
                                    String containerId = params.optString("containerId");
                                    if (!params.has("algorithmType")) {
                                        result = JsonUtil.getJsonFail("algorithmType为空");
                                    } else {
                                        String algorithmType = params.optString("algorithmType");
                                        String[] signResult;
                                        Cert cert = SpUtil.getInstance(AppWebActivity.this).getCert(containerId);
                                        if (cert == null) {
                                            result = JsonUtil.getJsonFail("证书不存在");
                                        } else {

                                            cert.getPrivateKey();
                                            // msgWrapper "1" marks the content as Base64-wrapped;
                                            // any other value or no key leaves it plain.
                                            if (params.has("msgWrapper")) {
                                                String msgWrapper = params.optString("msgWrapper");
                                                if (msgWrapper.equals("1")) {
                                                    isBase64 = true;
                                                }
                                            }

                                            // share "1" produces a P7 signature through
                                            // signRawDataWithP7, the only variant that receives
                                            // signHash; otherwise signRawData signs without it.
                                            if (!TextUtils.isEmpty(pin)) {
                                                if (share.equals("1")) {
                                                    signResult = SafeEngineUtil.signRawDataWithP7(AppWebActivity.this, content, pin, containerId, algorithmType, isBase64, signHash);
                                                } else {
                                                    signResult = SafeEngineUtil.signRawData(AppWebActivity.this, content, pin, containerId, algorithmType, isBase64);
                                                }

                                            } else {
                                                // Same single-use token rule as decodeEnveloper: a
                                                // mismatch returns at once, and a match signs with
                                                // the PIN stored on the certificate.
                                                if (!token.equals(IFAAToken)) {
                                                    result = JsonUtil.getJsonFail("免密token无效");
                                                    return result;
                                                }
                                                pin = cert.getPin();
                                                if (share.equals("1")) {
                                                    signResult = SafeEngineUtil.signRawDataWithP7(AppWebActivity.this, content, pin, containerId, algorithmType, isBase64, signHash);
                                                } else {
                                                    signResult = SafeEngineUtil.signRawData(AppWebActivity.this, content, pin, containerId, algorithmType, isBase64);
                                                }
                                            }
                                            // The returned array holds status and either the
                                            // signature or an error text; status "0" means
                                            // success.
                                            if (signResult[0].equals("0")) {
                                                result = JsonUtil.getJsonSuccess("证书签名成功", "signature", signResult[1]);
                                            } else {
                                                result = JsonUtil.getJsonFail(signResult[1]);
                                            }
                                            IFAAToken = "";
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                        IFAAToken = "";
                    }
                }
            } else if (actionName.equals("verifySignature")) {
                // Unlike sign, the Base64 flag is passed as the text "0" or "1" rather than a
                // boolean.
                String isBase64 = "0";
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (!params.has("content")) {
                            result = JsonUtil.getJsonFail("签名原文为空");
                        } else {
                            String content = params.optString("content");
                            if (!params.has("signature")) {
                                result = JsonUtil.getJsonFail("签名值");
                            } else {
                                String signature = params.optString("signature");
                                if (!params.has("signCert")) {
                                    result = JsonUtil.getJsonFail("签名证书为空");
                                } else {
                                    String signCert = params.optString("signCert");
                                    if (!params.has("algorithmId")) {
                                        result = JsonUtil.getJsonFail("algorithmId为空");
                                    } else {
                                        // The request field is "algorithmId", stored in a local
                                        // named algorithmType; verification uses the certificate
                                        // supplied by the request, not one from storage, and needs
                                        // no PIN or token.
                                        String algorithmType = params.optString("algorithmId");
                                        String[] resultSign;

                                        if (params.has("msgWrapper")) {
                                            String msgWrapper = params.optString("msgWrapper");
                                            if (msgWrapper.equals("1")) {
                                                isBase64 = "1";
                                            }
                                        }
                                        resultSign = SafeEngineUtil.verifySign(signCert, content, signature, algorithmType, isBase64);
                                        if (resultSign[0].equals("0")) {
                                            result = JsonUtil.getJsonSuccessWithoutData("验证签名成功");
                                        } else {
                                            result = JsonUtil.getJsonFail(resultSign[1]);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("certItem")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (!params.has("itemNo")) {
                            result = JsonUtil.getJsonFail("证书基本项编号为空");
                        } else {
                            String itemNo = params.optString("itemNo");
                            if (!params.has("cert")) {
                                result = JsonUtil.getJsonFail("证书为空");
                            } else {
                                String cert = params.optString("cert");
                                try {
                                    // Looks up one basic field of the supplied certificate by
                                    // itemNo; an empty answer is reported as failure and an engine
                                    // exception returns its own error code.
                                    String item = SafeEngineUtil.getCertDetail(cert, itemNo);
                                    if (!TextUtils.isEmpty(item)) {
                                        result = JsonUtil.getJsonSuccess("获取证书基本项成功", "item", item);
                                    } else {
                                        result = JsonUtil.getJsonFail("获取证书基本项失败");
                                    }
                                } catch (ScskResultException e) {
                                    return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("certExtension")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (!params.has("oid")) {
                            result = JsonUtil.getJsonFail("证书拓展项编号为空");
                        } else {
                            String oid = params.optString("oid");
                            if (!params.has("cert")) {
                                result = JsonUtil.getJsonFail("证书为空");
                            } else {
                                String cert = params.optString("cert");
                                try {
                                    // Looks up one extension of the supplied certificate by oid,
                                    // with the same empty-means-failure and exception rules as
                                    // certItem.
                                    String extension = SafeEngineUtil.getCertExtension(cert, oid);
                                    if (!TextUtils.isEmpty(extension)) {
                                        result = JsonUtil.getJsonSuccess("获取证书拓展项成功", "extension", extension);
                                    } else {
                                        result = JsonUtil.getJsonFail("获取证书拓展项失败");
                                    }
                                } catch (ScskResultException e) {
                                    return JsonUtil.getJsonFailWithCode(e.getMessage(), e.getErrorCode());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("version")) {
                // Constant reply carrying "v3" under the key "version".
                result = JsonUtil.getJsonSuccess("获取证书SDK版本号成功", "version", "v3");
            } else if (actionName.equals("aliPay")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    if (jsonObject.has("callback")) {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            if (!params.has("orderString")) {
                                result = JsonUtil.getJsonFail("订单信息为空");
                            } else {
                                String orderString = params.optString("orderString");
                                // The payment outcome is delivered through aliPayAuthResult, so a
                                // failure keeps the payment library's own code.
                                AliPayUtil.getInstance().aliPay(AppWebActivity.this, orderString, new AliPayCallBack() {
                                    @Override
                                    public void callBack(CallBackBean bean) {
                                        aliPayAuthResult(bean.getCode(), bean.getMsg(), bean.getData());
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    } else {
                        CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                        result = JsonUtil.getJsonFail("无回调地址");
                    }
                }
            } else if (actionName.equals("wxPay")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    if (jsonObject.has("callback")) {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            // "partnerId", "prepayId", "nonceStr", "timeStamp", "package" and
                            // "sign" are required in that order; the first missing one is reported
                            // and no payment starts.
                            if (!params.has("partnerId")) {
                                result = JsonUtil.getJsonFail("partnerId为空");
                            } else {
                                String partnerId = params.optString("partnerId");
                                if (!params.has("prepayId")) {
                                    result = JsonUtil.getJsonFail("prepayId为空");
                                } else {
                                    String prepayId = params.optString("prepayId");
                                    if (!params.has("nonceStr")) {
                                        result = JsonUtil.getJsonFail("nonceStr为空");
                                    } else {
                                        String nonceStr = params.optString("nonceStr");
                                        if (!params.has("timeStamp")) {
                                            result = JsonUtil.getJsonFail("timeStamp为空");
                                        } else {
                                            String timeStamp = params.optString("timeStamp");
                                            if (!params.has("package")) {
                                                result = JsonUtil.getJsonFail("package为空");
                                            } else {
                                                String packageValue = params.optString("package");
                                                if (!params.has("sign")) {
                                                    result = JsonUtil.getJsonFail("sign为空");
                                                } else {
                                                    String sign = params.optString("sign");
                                                    WxPayUtil.getInstance().wxPay(AppWebActivity.this, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, new WxCallBack() {
                                                        @Override
                                                        public void callBack(com.alderel.wxpay.CallBackBean bean) {
                                                            // wxPayResult replaces any failure code with -1,
                                                            // unlike the Alipay path.
                                                            wxPayResult(bean.getCode(), bean.getMsg(), bean.getData());
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    } else {
                        CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                        result = JsonUtil.getJsonFail("无回调地址");
                    }
                }
            } else if (actionName.equals("callPhone")) {
                // The callback pair is stored even when absent, in which case optString gives ""
                // for both.
                callBack = jsonObject.optString("callback");
                callBackId = jsonObject.optString("callbackId");
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("phone")) {
                            result = JsonUtil.getJsonFail("电话号码为空");
                        } else {
                            String phone = obParams.optString("phone");
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // ACTION_DIAL opens the dialer with the number filled in but
                                    // places no call, so no call permission is involved; success
                                    // is reported as soon as the dialer is started.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + phone);
                                    intent.setData(data);
                                    AppWebActivity.this.startActivity(intent);
                                    phoneResult("成功");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("openURL")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    try {
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (!params.has("url")) {
                            result = JsonUtil.getJsonFail("网址为空");
                        } else {
                            String url = params.optString("url");
                            // Any URL is handed to the system with ACTION_VIEW; there is no host
                            // comparison like the one in shouldOverrideUrlLoading.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            result = JsonUtil.getJsonSuccessWithoutData("打开网页成功");
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            } else if (actionName.equals("scan")) {
                if (!jsonObject.has("callback")) {
                    result = JsonUtil.getJsonFail("无回调地址");
                } else {
                    callBack = jsonObject.optString("callback");
                    callBackId = jsonObject.optString("callbackId");
                    String url1 = "", url2 = "", url3 = "", url4 = "";
                    try {
                        // A missing "params" object throws here and blocks the scan. When
                        // "urlList" is present it must hold at least four entries: with three,
                        // getString(3) throws, the failure reply is set and doScan is skipped.
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (params.has("urlList")) {
                            JSONArray urlList = params.getJSONArray("urlList");
                            url1 = urlList.getString(0);
                            url2 = urlList.getString(1);
                            url3 = urlList.getString(2);
                            url4 = urlList.getString(3);
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                    // result is still "" only when no parsing error happened, so the scan starts
                    // only after a clean parse.
                    if (TextUtils.isEmpty(result)) {
                        doScan(url1, url2, url3, url4);
                    }
                }
            } else if (actionName.equals("checkBiometryAuth")) {
                String[] keyList = CommonConst.IFAA_INIT_LIST;
                // The returned status array is paired with CommonConst.IFAA_INIT_LIST in the
                // reply.
                String[] checkSupportIfaaList = IfaaUtil.getInstance().checkSupportIfaa(AppWebActivity.this);
                result = JsonUtil.getJsonListSuccess("获取IFAA支持状态成功", keyList, checkSupportIfaaList);

            } else if (actionName.equals("registerBiometryAuth")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    if (jsonObject.has("callback")) {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            // "biometryType" and "phone" are required in that order; the outcome
                            // is sent to the stored callback through commonResult.
                            if (!params.has("biometryType")) {
                                result = JsonUtil.getJsonFail("biometryType为空");
                            } else {
                                String biometryType = params.optString("biometryType");
                                if (!params.has("phone")) {
                                    result = JsonUtil.getJsonFail("phone为空");
                                } else {
                                    String phone = params.optString("phone");
                                    IfaaUtil.getInstance().reg(AppWebActivity.this, biometryType, phone, new IFaaCallBack() {
                                        @Override
                                        public void result(IfaaResultBean resultBean) {
                                            commonResult(resultBean.getCode(), resultBean.getMsg());
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    } else {
                        CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                        result = JsonUtil.getJsonFail("无回调地址");
                    }
                }
            } else if (actionName.equals("startBiometryAuth")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    if (jsonObject.has("callback")) {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            if (!params.has("biometryType")) {
                                result = JsonUtil.getJsonFail("biometryType为空");
                            } else {
                                String biometryType = params.optString("biometryType");
                                if (!params.has("phone")) {
                                    result = JsonUtil.getJsonFail("phone为空");
                                } else {
                                    String phone = params.optString("phone");
                                    IfaaUtil.getInstance().auth(AppWebActivity.this, biometryType, phone, new IFaaCallBack() {
                                        @Override
                                        public void result(IfaaResultBean resultBean) {
                                            // Success creates a new random UUID token and failure
                                            // resets it to ""; for biometryType "2" or "3" the
                                            // SDK's data replaces it whatever the code. The token
                                            // goes to the page, which must send it back as "token"
                                            // to sign or decodeEnveloper.
                                            IFAAToken = resultBean.getCode() == 0 ? UUID.randomUUID().toString() : "";
                                            if (biometryType.equals("2") || biometryType.equals("3")) {
                                                IFAAToken = resultBean.getData();
                                            }
                                            commonResultWithToken(resultBean.getCode(), resultBean.getMsg(), IFAAToken);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    } else {
                        CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                        result = JsonUtil.getJsonFail("无回调地址");
                    }
                }
            } else if (actionName.equals("unregisterBiometryAuth")) {
                if (!jsonObject.has("params")) {
                    result = JsonUtil.getJsonFail("参数为空");
                } else {
                    if (jsonObject.has("callback")) {
                        callBack = jsonObject.optString("callback");
                        callBackId = jsonObject.optString("callbackId");
                        try {
                            JSONObject params = jsonObject.getJSONObject("params");
                            if (!params.has("biometryType")) {
                                result = JsonUtil.getJsonFail("biometryType为空");
                            } else {
                                String biometryType = params.optString("biometryType");
                                if (!params.has("phone")) {
                                    result = JsonUtil.getJsonFail("phone为空");
                                } else {
                                    String phone = params.optString("phone");
                                    // Same parameter rules and result path as
                                    // registerBiometryAuth.
                                    IfaaUtil.getInstance().unreg(AppWebActivity.this, biometryType, phone, new IFaaCallBack() {
                                        @Override
                                        public void result(IfaaResultBean resultBean) {
                                            commonResult(resultBean.getCode(), resultBean.getMsg());
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            result = JsonUtil.getJsonFail(e.getMessage());
                        }
                    } else {
                        CommonUtil.showToast(AppWebActivity.this, "无回调地址");
                        result = JsonUtil.getJsonFail("无回调地址");
                    }
                }
            } else if (actionName.equals("openPage")) {
                if (!jsonObject.has("callback")) {
                    result = JsonUtil.getJsonFail("无回调地址");
                } else {
                    callBack = jsonObject.optString("callback");
                    callBackId = jsonObject.optString("callbackId");
                    try {
                        JSONObject obParams = jsonObject.getJSONObject("params");
                        if (!obParams.has("urlString")) {
                            result = JsonUtil.getJsonFail("地址为空");
                        } else {
                            String url = obParams.optString("urlString");
                            // The page is told of its closing through openPageResult when a
                            // RESULT_OK arrives with request code 5.
                            CaAuthUi.openPageActivity(AppWebActivity.this, url);
                        }
                    } catch (JSONException e) {
                        result = JsonUtil.getJsonFail(e.getMessage());
                    }
                }
            }
        } else {
            // A request without "action" gets a failure reply; a known action with bad input gets
            // its own failure text from the branch.
            result = JsonUtil.getJsonFail("无效请求");
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // URLs ending in "#/" or containing "#/?" count as the root route and close the activity;
        // for example ".../#/" exits, while ".../#/detail" goes back in WebView history when there
        // is any.
        String url = webView.getUrl();
        if (url == null || url.endsWith("#/") || url.contains("#/?")) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed first by result code and then by request code; RESULT_OK data is read
        // without a null check for codes 1 and 2.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FACE_AUTH) {
                final String code = data.getStringExtra("code");
                final String msg = data.getStringExtra("state");
                faceAuthCallBackResult(code, msg);
            } else if (requestCode == REQUEST_CODE_SCAN) {
                Bundle b = data.getExtras();
                final String result = b.getString("result");
                // An empty scan result only shows a toast; the page's scan callback is not called.
                if (result.length() == 0) {
                    CommonUtil.showToast(AppWebActivity.this, "扫码失败，请重试", Toast.LENGTH_SHORT);
                } else {
                    scanResult(result);
                }
            } else if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
                // showFileChooser always sets this path, so in practice the existence test below
                // is what separates a camera capture from a gallery pick.
                if (!TextUtils.isEmpty(mCameraFilePath)) {
                    File f = new File(mCameraFilePath);
                    if (f != null && f.exists() && f.isFile()) {
                        Uri newUri = Uri.fromFile(f);
                        // API 21 and later answer the array callback from onShowFileChooser; older
                        // versions answer the single-Uri callback from openFileChooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (null != mUploadCallBackAboveL && newUri != null) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{newUri});
                                mUploadCallBackAboveL = null;
                                return;
                            }
                        } else {
                            if (null != mUploadCallBack && newUri != null) {
                                mUploadCallBack.onReceiveValue(newUri);
                                mUploadCallBack = null;
                                return;
                            }
                        }
                        // Reached when the callback for this API level is null; any other pending
                        // callback is answered with null.
                        clearUploadMessage();
                    } else {
                        Uri uri = data.getData();

                        File f1;
                        // android.os.FileUtils.copy exists only from API 29, which matches the Q
                        // check; before Q the file path is read from the MediaStore DATA column
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            f1 = uri2FileApiQ(uri, this);
                        } else {
                            f1 = uri2File(uri);
                        }

                        if (f1 != null && f1.exists() && f1.isFile()) {
                            Uri newUri = Uri.fromFile(f1);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (null != mUploadCallBackAboveL && newUri != null) {
                                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{newUri});
                                    mUploadCallBackAboveL = null;
                                }
                            } else {
                                if (null != mUploadCallBack && newUri != null) {
                                    mUploadCallBack.onReceiveValue(newUri);
                                    mUploadCallBack = null;
                                }
                            }
                        } else {
                            Uri newUri = file2Content(uri);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (null != mUploadCallBackAboveL && newUri != null) {
                                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{newUri});
                                    mUploadCallBackAboveL = null;
                                }
                            } else {
                                if (null != mUploadCallBack && newUri != null) {
                                    mUploadCallBack.onReceiveValue(newUri);
                                    mUploadCallBack = null;
                                }
                            }

                        }
                    }
                }
            } else if (requestCode == START_CROP_IMAGE_REQUEST) {
                // newPath is recorded by startPhoneCrop; the crop counts only if a file now exists
                // there, and anything else answers the pending callback with null.
                if (!TextUtils.isEmpty(newPath)) {
                    File f = new File(newPath);
                    if (f != null && f.exists() && f.isFile()) {
                        Uri newUri = Uri.fromFile(f);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (null != mUploadCallBackAboveL && newUri != null) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{newUri});
                                mUploadCallBackAboveL = null;
                                return;
                            }
                        } else {
                            if (null != mUploadCallBack && newUri != null) {
                                mUploadCallBack.onReceiveValue(newUri);
                                mUploadCallBack = null;
                                return;
                            }
                        }
                    }
                }
                clearUploadMessage();
            } else if (requestCode == START_OPEN_PAGE) {
                openPageResult();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled face-auth page gets a failure reply; any other cancelled child,
            // including the chooser, releases the pending upload callback with null.
            if (requestCode == REQUEST_CODE_FACE_AUTH) {
                faceAuthCallBackResultFail();
            } else {
                clearUploadMessage();
            }
        } else {
            clearUploadMessage();
        }
    }

    private void startPhoneCrop(Uri uri) {
        // 创建File对象，用于存储裁剪后的图片，避免更改原图
        Uri imageUri;
        // On Android R and later the crop output goes to the shared Pictures directory; earlier
        // versions use the app-specific Pictures directory. Both names use a millisecond timestamp
        // so each crop gets a new file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "alderel_seal_pic_" + CommonUtil.getCurrentTime("yyyyMMddHHmmssSSS") + ".png");
            imageUri = Uri.fromFile(file);
        } else {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "alderel_seal_pic_" + CommonUtil.getCurrentTime("yyyyMMddHHmmssSSS") + ".png");
            imageUri = Uri.fromFile(file);
        }
        // Stored so onActivityResult can check for the cropped file after the crop activity
        // returns with code 4.
        newPath = imageUri.getPath();

        // The "com.android.camera.action.CROP" intent is not part of the platform's public API;
        // whether it opens depends on the apps installed.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        }

        intent.putExtra("corp", "false");
        intent.putExtra("scale", true);
        // Requests a 1:1 crop box scaled to a 300 by 300 output.
        intent.putExtra("aspectY", 1); // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", 300); // 输出图片大小
        intent.putExtra("outputY", 300);
        // With return-data false the cropped image is written to the EXTRA_OUTPUT Uri instead of
        // coming back as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());// 返回格式

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            // 图片路径
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定标准输出地址
        }

        // 开始裁剪
        startActivityForResult(intent, START_CROP_IMAGE_REQUEST);
    }

    /**
     * Reports the authentication page's result to the authresult callback with a fixed first
     * argument 0, the code, and the stored request id; the msg argument is not used in the reply.
     */
    private void faceAuthCallBackResult(String code, String msg) {
        String data = JsonUtil.getJsonSuccessWithoutDataWithCodeTest(0, code, authresultcallBackId);
        // JSONObject.quote wraps the JSON text in double quotes and escapes it, so the page
        // receives one string argument; a callback "cb" with data {"code":0} becomes
        // cb("{\"code\":0}").
        String method = authresultcallBack + "(" + JSONObject.quote(data) + ")";
        // Runs from onActivityResult, which is on the UI thread as WebView calls require; the
        // script's return value is ignored.
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void faceAuthCallBackResultFail() {
        // Failure reply for a cancelled authentication page; only the request id is included.
        String data = JsonUtil.getJsonFailWithoutDataWithCode(authresultcallBackId);
        String method = authresultcallBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    /**
     * On success the message and the authfinish request id are sent; on failure the code text is
     * passed as the message with a fixed code -1.
     */
    private void faceAuthFinishResult(String code, String msg) {
        String data = "";
        if (code.equals("0")) {
            data = JsonUtil.getJsonSuccessWithoutDataWithCallBackId(msg, authfinishcallBackId);
        } else {
            data = JsonUtil.getJsonFailWithCallBackIdAndCode(code, authfinishcallBackId, -1);
        }
        String method = authfinishcallBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void scanResult(String result) {
        // The scanned text is sent as the data, together with the stored callback id.
        String data = JsonUtil.getJsonSuccessWithCallBackId("获取二维码成功", result, callBackId);
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void openPageResult() {
        // Always code 0 with a page-closed message.
        String data = JsonUtil.getJsonWithCallBackIdWithoutData(0, "页面关闭", callBackId);
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void wxPayResult(int code, String msg, String authCode) {
        String data = "";
        // Success sends the payment data as the auth code; every failure is reported with code -1
        // and the library's message.
        if (code == 0) {
            data = JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(msg, callBackId, authCode);
        } else {
            data = JsonUtil.getJsonFailWithCallBackIdAndCode(msg, callBackId, -1);
        }
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void aliPayAuthResult(int code, String msg, String authCode) {
        String data = "";
        // Shared by aliPayAuth and aliPay; success sends the auth code, failure passes the
        // original code through.
        if (code == 0) {
            data = JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(msg, callBackId, authCode);
        } else {
            data = JsonUtil.getJsonFailWithCallBackIdAndCode(msg, callBackId, code);
        }
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void localMobileAuthResult(String code, String msg, String mobileToken) {
        String data = "";
        // Success sends the mobile token; failure parses the code text back to an int for the
        // reply.
        if (code.equals("0")) {
            data = JsonUtil.getJsonSuccessWithoutDataWithCallBackIdAndMobileToken(msg, callBackId, mobileToken);
        } else {
            data = JsonUtil.getJsonFailWithCallBackIdAndCode(msg, callBackId, Integer.parseInt(code));
        }
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void phoneResult(String msg) {
        // Sends only the message and the stored callback id.
        String data = JsonUtil.getJsonSuccessWithoutDataWithCallBackId(msg, callBackId);
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void commonResult(int code, String msg) {
        // Passes the IFAA code and message through unchanged; used by register and unregister.
        String data = JsonUtil.getJsonWithCallBackIdWithoutData(code, msg, callBackId);
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    private void commonResultWithToken(int code, String msg, String token) {
        // Like commonResult but also carries the token, which may be "" after a failed check.
        String data = JsonUtil.getJsonWithCallBackIdWithData(code, msg, token, callBackId);
        String method = callBack + "(" + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(method, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果
            }
        });
    }

    /**
     * Answers any pending upload callback with null and drops it; the WebView needs an answer,
     * even an empty one, before the page's file input can be used again.
     */
    private void clearUploadMessage() {
        if (null != mUploadCallBackAboveL) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }

        if (null != mUploadCallBack) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }

    }

    /**
     * Builds the dialog lazily and reuses it until dismissProgress releases it.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("数据加载中");
        }
        progressDialog.show();
    }

    /**
     * Dismisses only a showing dialog and then drops the reference, so the next showProgress
     * creates a new one.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Writes the bitmap to a named file at the external storage root and keeps it in the file
     * field; PNG is lossless, so the quality value 80 has no effect. Returns null when storage is
     * not mounted or the write throws.
     */
    public Uri saveImageBitmap(Bitmap bitmap, String imgname) {
        String sd_state = Environment.getExternalStorageState();
        if (sd_state.equals(Environment.MEDIA_MOUNTED)) {
            File file_path = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + File.separator);
            if (!file_path.exists()) {
                file_path.mkdirs();
            }
            file = new File(file_path, imgname);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
                return Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a null Uri or any scheme other than file or content. A file Uri maps
     * straight to its path; a content Uri is copied into the cache directory and the copy is
     * returned, or null if the copy fails.
     */
    public File uri2FileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {

            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            // The plus here is numeric because both operands are long: Math.random() in [0, 1)
            // gives a value from 1000 to 2000 after rounding, so a time T and a draw of 0.25 give
            // (T + 1250) followed by "." and the extension for the MIME type.
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));

            File cache = new File(context.getCacheDir().getAbsolutePath(), displayName);
            // try-with-resources closes both streams whether or not the copy succeeds.
            try (InputStream is = contentResolver.openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(cache)) {
                FileUtils.copy(is, fos);
                file = cache;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Reads the DATA column for the Uri; when the query gives no cursor the Uri's own path is
     * used, and a null path gives null.
     */
    private File uri2File(Uri uri) {
        String img_path;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            img_path = actualimagecursor
                    .getString(actual_image_column_index);
        }
        File file;
        if (img_path != null) {
            file = new File(img_path);
            return file;
        } else {
            return null;
        }
    }

    private Uri file2Content(Uri uri) {
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            //转换uri
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = this.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=").append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                int index = 0;
                // index is reused, first as the _ID column index and then as the id value; with
                // several matching rows the last one wins.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    // set _id value
                    index = cur.getInt(index);
                }
                cur.close();
                // index stays 0 when the query returns no rows, and the original Uri is then
                // returned.
                if (index == 0) {
                    //do nothing
                } else {
                    Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                    }
                }
            }
        }
        return uri;
    }
}
