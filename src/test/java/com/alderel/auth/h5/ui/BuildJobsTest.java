/*
 * Robolectric tests that drive AppWebActivity through the Page harness. Each test builds a fresh
 * Page, which starts the activity through CaAuthUi with a fixed user and home URL. The test then
 * sends actions as JSON to the androidJS interface and checks one of these: the synchronous reply,
 * stored preferences, window state, intents the activity started, or the callback it later
 * evaluates in the WebView. Asynchronous answers are read with Page.callback, which idles the main
 * looper until a new script is evaluated. The callbackId counts up from 1 within each Page.
 */
package com.alderel.auth.h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alderel.auth.h5.R;
import com.alderel.auth.h5.util.AuthResultBean;
import com.alderel.dao.Cert;
import com.alderel.util.CommonUtil;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

/** The page jobs that need neither the crypto engine nor the biometric device. */
@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {

    @Test
    public void deviceInfoDescribesThisDevice() throws Exception {
        Page page = new Page();
        JSONObject data = page.act("deviceInfo", "{}").getJSONObject("data");
        // The device id must match what CommonUtil.getDeviceId gives for the same activity.
        assertEquals(CommonUtil.getDeviceId(page.activity), data.getString("deviceId"));
        assertEquals("android", data.getString("os"));
        assertEquals(android.os.Build.MODEL, data.getString("model"));
        // Seven fields in all, so adding a field to deviceInfo's data or dropping one breaks this
        // count.
        assertEquals(7, data.length());
    }

    @Test
    public void getUserInfoGivesTheUserTheHostStartedWith() throws Exception {
        // Page() starts the activity with 张三 and the id number and phone below as extras, so
        // getUserInfo must echo exactly those.
        JSONObject data = new Page().act("getUserInfo", "{}").getJSONObject("data");
        assertEquals("张三", data.getString("name"));
        assertEquals("110101199001011234", data.getString("idNumber"));
        assertEquals("13800000000", data.getString("phone"));
    }

    @Test
    public void setEnvConfigurationStoresTheSettingsOrNamesTheMissingField() throws Exception {
        Page page = new Page();
        // "1" turns each flag on. The second call sends release "0" and leaves out
        // isCoordinateEncryptKey, and both flags then read false, so an absent key is stored as
        // false rather than left at its earlier value.
        assertEquals(0, page.act("setEnvConfiguration", "{\"release\":\"1\",\"isCoordinateEncryptKey\":\"1\"}").getInt("code"));
        SpUtil sp = SpUtil.getInstance(page.activity);
        assertTrue(sp.getBoolean(CommonValue.SP_KEY_IS_RELEASE));
        assertTrue(sp.getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY));
        page.act("setEnvConfiguration", "{\"release\":\"0\"}");
        assertFalse(sp.getBoolean(CommonValue.SP_KEY_IS_RELEASE));
        assertFalse(sp.getBoolean(CommonValue.SP_KEY_IS_COORDINATE_ENCRYPT_KEY));
        // An empty params object is reported by its first required field, release. A request with
        // no params key at all gets the general empty-parameters message instead.
        assertEquals("是否正式环境为空", page.act("setEnvConfiguration", "{}").getString("msg"));
        assertEquals("参数为空", new JSONObject(page.call("{\"action\":\"setEnvConfiguration\"}")).getString("msg"));
    }

    @Test
    public void setStatusBarStyleSetsTextModeAndColour() throws Exception {
        Page page = new Page();
        // mode "0" must set only the light-status-bar flag (dark status icons). barColor is parsed
        // as a colour string, so #FF0000 equals Color.RED.
        assertEquals(0, page.act("setStatusBarStyle", "{\"mode\":\"0\",\"barColor\":\"#FF0000\"}").getInt("code"));
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, page.activity.getWindow().getDecorView().getSystemUiVisibility());
        // The colour is applied to the activity's own window.
        assertEquals(Color.RED, page.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void saveDataThenReadDataGivesTheValueBack() throws Exception {
        Page page = new Page();
        assertEquals(0, page.act("saveData", "{\"key\":\"k\",\"value\":\"first\"}").getInt("code"));
        // The second save under the same key overwrites the first, so readData returns only the
        // latest value.
        page.act("saveData", "{\"key\":\"k\",\"value\":\"second\"}");
        assertEquals("second", page.act("readData", "{\"key\":\"k\"}").getString("data"));
        // A save without a value is refused with a message that names the value field.
        assertEquals("value为空", page.act("saveData", "{\"key\":\"k\"}").getString("msg"));
    }

    @Test
    public void aesCryptEncryptsAndDecryptsBack() throws Exception {
        Page page = new Page();
        // operation "0" encrypts and "1" decrypts. The cipher text is pasted unescaped into the
        // next request's JSON, so this round trip relies on it holding no quote or backslash.
        String cipher = page.act("AESCrypt", "{\"message\":\"身份证 110101\",\"operation\":\"0\"}").getJSONObject("data").getString("message");
        assertNotEquals("身份证 110101", cipher);
        // Decrypting must restore the Chinese text exactly, so the text encoding must match in
        // both directions.
        JSONObject plain = page.act("AESCrypt", "{\"message\":\"" + cipher + "\",\"operation\":\"1\"}");
        assertEquals("身份证 110101", plain.getJSONObject("data").getString("message"));
    }

    @Test
    public void readCertReadAllCertsAndDeleteCertWorkOnStoredCerts() throws Exception {
        Page page = new Page();
        SpUtil sp = SpUtil.getInstance(page.activity);
        sp.saveCert(cert("c1", "SIGN1", "ENC1"));
        // c2 differs from c1 only by its null encryptCert, and it is absent from the readAllCerts
        // listing below.
        sp.saveCert(cert("c2", "SIGN2", null));
        JSONObject one = page.act("readCert", "{\"containerId\":\"c1\"}").getJSONObject("data");
        assertEquals("SIGN1", one.getString("signCert"));
        // userInfo comes back as the stored JSON text, not as a nested object.
        assertEquals("{\"signAlg\":\"1\"}", one.getString("userInfo"));
        JSONArray all = page.act("readAllCerts", "{}").getJSONObject("data").getJSONArray("certList");
        assertEquals(1, all.length());
        assertEquals("c1", all.getJSONObject(0).getString("containerId"));
        // The listing must not carry the private key or the PIN that saveCert stored.
        assertFalse(all.getJSONObject(0).has("privateKey") || all.getJSONObject(0).has("pin"));
        assertEquals(0, page.act("deleteCert", "{\"containerId\":\"c1\"}").getInt("code"));
        // After deleteCert the container is gone, so readCert reports the certificate as missing.
        assertEquals("证书不存在", page.act("readCert", "{\"containerId\":\"c1\"}").getString("msg"));
    }

    /**
     * Builds a Cert with a fixed private key, PIN and userInfo; only the container id and the two
     * certificate strings vary.
     */
    private static Cert cert(String containerId, String signCert, String encryptCert) {
        Cert cert = new Cert();
        cert.setContainerId(containerId);
        cert.setPrivateKey("KEY");
        cert.setPin("11111111");
        cert.setSignCert(signCert);
        cert.setEncryptCert(encryptCert);
        cert.setUserInfo("{\"signAlg\":\"1\"}");
        return cert;
    }

    @Test
    public void backAndClosePageFinishTheActivity() throws Exception {
        Page page = new Page();
        // back only has to finish the activity.
        page.act("back", "{}");
        assertTrue(page.activity.isFinishing());
        Page closed = new Page();
        // closePage also has to finish, and it must leave RESULT_OK for whoever opened the
        // activity.
        closed.act("closePage", "{}");
        assertTrue(closed.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(closed.activity).getResultCode());
    }

    @Test
    public void backNavigationGoesBackInThePageAndLeavesAtItsHome() {
        Page page = new Page();
        // With two history entries, the first back press steps the WebView back to the home route
        // instead of leaving. The second press, with nothing left to go back to, finishes the
        // activity.
        page.webView.pushEntryToHistory("https://h5.test/#/");
        page.webView.pushEntryToHistory("https://h5.test/#/detail");
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        assertEquals("https://h5.test/#/", ((WebView) page.activity.findViewById(R.id.webView)).getUrl());
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void otherSitesAndBadCertificatesStayOutOfThePage() {
        Page page = new Page();
        WebViewClient client = page.webView.getWebViewClient();
        WebView view = page.activity.findViewById(R.id.webView);
        // A URL on the page's own host is loaded in the WebView. Another host is not loaded but
        // handed to the system through ACTION_VIEW. Both return true, so the WebView never
        // navigates by itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://h5.test/#/detail"));
        assertEquals("https://h5.test/#/detail", page.webView.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.test/"));
        assertEquals("https://h5.test/#/detail", page.webView.getLastLoadedUrl());
        Intent browser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/", browser.getDataString());

        StringBuilder chosen = new StringBuilder();
        // The handler records which choice the client made. An untrusted certificate has to be
        // cancelled, and proceed must not be called.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                chosen.append("proceed");
            }

            @Override
            public void cancel() {
                chosen.append("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://h5.test/"));
        assertEquals("cancel", chosen.toString());
    }

    @Test
    public void openPageReportsToThePageWhenTheOpenedPageCloses() throws Exception {
        Page page = new Page();
        // openPage must start an activity for result with request code 5 and the target in the url
        // extra. When that activity returns RESULT_OK, this page gets a page-closed callback
        // tagged with the openPage call's callbackId, 1.
        page.act("openPage", "{\"urlString\":\"https://h5.test/other\"}");
        ShadowActivity.IntentForResult opened = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(5, opened.requestCode);
        assertEquals("https://h5.test/other", opened.intent.getStringExtra("url"));
        shadowOf(page.activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        JSONObject reply = page.callback();
        assertEquals("页面关闭", reply.getString("msg"));
        assertEquals("1", reply.getString("callbackId"));
    }

    @Test
    public void faceAuthPageReturnsItsCodeToTheOpeningPage() throws Exception {
        Page page = new Page();
        // faceAuth opens an auth page for request code 1, and that page's getUserInfo carries the
        // name param. The auth page's authCompletion finishes it with the code in its result, and
        // the opener reports that code as msg with code 0.
        page.act("faceAuth", "{\"urlString\":\"https://h5.test/auth\",\"name\":\"李四\"}");
        ShadowActivity.IntentForResult opened = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        Page authPage = new Page(opened.intent);
        assertEquals("李四", authPage.act("getUserInfo", "{}").getJSONObject("data").getString("name"));
        authPage.act("authCompletion", "{\"code\":\"AUTH-CODE-9\",\"state\":\"s1\"}");
        assertTrue(authPage.activity.isFinishing());
        shadowOf(page.activity).receiveResult(opened.intent, shadowOf(authPage.activity).getResultCode(),
                shadowOf(authPage.activity).getResultIntent());
        JSONObject reply = page.callback();
        assertEquals(0, reply.getInt("code"));
        assertEquals("AUTH-CODE-9", reply.getString("msg"));
        // A cancelled result with no intent gives code -1. It evaluates a different script from
        // the success callback, so Page.callback notices it.
        shadowOf(page.activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-1, page.callback().getInt("code"));
    }

    @Test
    public void authCompletionHandsCodeAndStateToTheHostAndItsCallBack() throws Exception {
        final AuthResultBean[] heard = new AuthResultBean[1];
        Page page = new Page();
        // The listener is cleared in finally so that a failing assertion does not leave it set for
        // later tests.
        page.activity.setAuthCallBack(bean -> heard[0] = bean);
        try {
            // A call without a code is refused. A complete call returns no synchronous reply
            // (null), passes code and state to the listener, and also puts both in the activity's
            // result intent.
            assertEquals("状态码为空", page.act("authCompletion", "{\"state\":\"s\"}").getString("msg"));
            assertNull(page.act("authCompletion", "{\"code\":\"c7\",\"state\":\"s7\"}"));
        } finally {
            page.activity.setAuthCallBack(null);
        }
        assertEquals("c7", heard[0].getCode());
        assertEquals("s7", heard[0].getState());
        Intent result = shadowOf(page.activity).getResultIntent();
        assertEquals("c7", result.getStringExtra("code"));
        assertEquals("s7", result.getStringExtra("state"));
    }

    @Test
    public void aRequestWithoutActionIsInvalidAndAnUnknownActionGetsNoReply() throws Exception {
        Page page = new Page();
        // A request without an action key gets an invalid-request reply. An unknown action, or
        // text that is not JSON, gets an empty string, which Page.act would turn into null.
        assertEquals("无效请求", new JSONObject(page.call("{\"params\":{}}")).getString("msg"));
        assertEquals("", page.call("{\"action\":\"noSuchAction\"}"));
        assertEquals("", page.call("not json"));
    }

    @Test
    public void cookiesFromTheMapExtraAreSetForThePage() {
        // Each entry of the HashMap in the map extra must become a cookie for the url extra's
        // address, and that URL must be the one loaded.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", "abc");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWebActivity.class);
        intent.putExtra("url", "https://h5.test/");
        intent.putExtra("map", map);
        Page page = new Page(intent);
        assertEquals("https://h5.test/", page.webView.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://h5.test/").contains("token=abc"));
    }
}
