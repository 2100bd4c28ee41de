package com.alderel.auth.h5.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.alderel.auth.h5.R;
import com.alderel.auth.h5.util.CaAuthUi;
import com.alderel.util.SpUtil;

import java.lang.reflect.Field;

import ca.StandInCa;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test harness: a host activity starts AppWebActivity through CaAuthUi, and the test plays the H5 page
 * through the androidJS interface the activity registered.
 */
public class Page {

    public final Activity host;
    public final AppWebActivity activity;
    public final ShadowWebView webView;
    private final AppWebActivity.JsInteration js;
    private String seen;
    private int calls;

    public Page(Intent intent) {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        if (intent == null) {
            CaAuthUi.startAuthActivity(host, "https://h5.test/#/", "张三", "110101199001011234", "13800000000");
            intent = shadowOf(host).getNextStartedActivityForResult().intent;
        }
        activity = Robolectric.buildActivity(AppWebActivity.class, intent).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        js = (AppWebActivity.JsInteration) webView.getJavascriptInterface("androidJS");
    }

    /** Each test is a new app process: SpUtil's singleton must not keep a former test's context and DAOs. */
    public static void freshProcess() {
        try {
            for (String name : new String[]{"context", "instance", "certDao", "localDataDao"}) {
                Field field = SpUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Page() {
        this(null);
    }

    /** The page's androidJS.nativeMethod(json). */
    public String call(String json) {
        seen = webView.getLastEvaluatedJavascript();
        return js.nativeMethod(json);
    }

    /** The page's call {action, params, callback "cb", callbackId "1", "2", …}, its reply parsed. */
    public JSONObject act(String action, String params) throws JSONException {
        String reply = call("{\"action\":\"" + action + "\",\"callback\":\"cb\",\"callbackId\":\"" + ++calls
                + "\",\"params\":" + params + "}");
        return reply.isEmpty() ? null : new JSONObject(reply);
    }

    /** The params object {k1: v1, k2: v2, …} of a page call. */
    public static String params(String... kv) throws JSONException {
        JSONObject params = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return params.toString();
    }

    /** generateP10 (pin 123456), the stand-in CA, saveCert: {containerId, signCert, encryptCert, encryptKey, P10}. */
    public String[] enrol(String alg, boolean coordinated) throws Exception {
        JSONObject p10 = act("generateP10", params("pin", "123456", "commonName", "张三", "algorithmType", alg));
        if (p10.getInt("code") != 0) {
            throw new AssertionError(p10);
        }
        String containerId = p10.getJSONObject("data").getString("containerId");
        String request = p10.getJSONObject("data").getString("P10");
        String[] issued = StandInCa.issue(request, coordinated);
        JSONObject saved = act("saveCert", params("containerId", containerId, "signCert", issued[0], "encryptCert", issued[1],
                "encryptKey", issued[2], "userInfo", coordinated ? "{\"signAlg\":\"2\"}" : "{}"));
        if (saved.getInt("code") != 0 || !"存储证书成功".equals(saved.getString("msg"))) {
            throw new AssertionError(saved);
        }
        return new String[]{containerId, issued[0], issued[1], issued[2], request};
    }

    /** Runs the main looper until the activity evaluates a new callback in the page, and returns its JSON. */
    public JSONObject callback() throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String evaluated = webView.getLastEvaluatedJavascript();
            if (evaluated != null && !evaluated.equals(seen)) {
                seen = evaluated;
                String quoted = evaluated.substring(evaluated.indexOf('(') + 1, evaluated.lastIndexOf(')'));
                return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no callback evaluated in the page");
    }
}
