/*
 * Drives the SDK end to end under Robolectric. A plain host activity calls
 * CaAuthUi.startAuthActivity, and the intent it started for a result is used to build
 * AppWebActivity. The "androidJS" interface is then fetched from that activity's WebView, and
 * page() feeds it JSON requests and prints each synchronous reply. The certificate steps carry
 * containerId, the issued certificates, the signature and the cipher from one reply into the next
 * request. Asynchronous answers are awaited by callback(), which matches callbackId against the
 * counter that request() increments, so callback() must follow the request it waits for.
 */
package com.alderel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alderel.auth.h5.R;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.util.CaAuthUi;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.StandInCa;
import ifaaserver.IfaaServer;

/**
 * The host's part, with Robolectric as the host: a plain Activity starts the SDK through CaAuthUi, the
 * AppWebActivity it asked for is started, and the H5 page is played through the androidJS interface.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Set in playThePage before the first page() call, which dereferences it.
     */
    private AppWebActivity.JsInteration androidJS;
    private WebView webView;
    /**
     * Last callbackId handed out by request(): the first request gets "1". Raw strings passed to
     * page() leave it unchanged.
     */
    private int calls;

    @Test
    public void playThePage() throws Exception {
        // Grants the same three permissions that CheckPermServer.PERMISSION_LAUNCH lists, before
        // the SDK screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CaAuthUi.startAuthActivity(host, "https://h5.example/#/", "张三", "110101199001011234", "13800000000");
        // startActivityForResult only records the intent in the shadow, so it is taken from there
        // with its url, name, idNumber and phone extras.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        AppWebActivity sdk = Robolectric.buildActivity(AppWebActivity.class, asked).setup().get();
        webView = sdk.findViewById(R.id.webView);
        androidJS = (AppWebActivity.JsInteration) shadowOf(webView).getJavascriptInterface("androidJS");

        // These hand-written requests carry no callback or callbackId and only use the synchronous
        // reply.
        page("{\"action\":\"deviceInfo\"}");
        page("{\"action\":\"getUserInfo\"}");
        page("{\"action\":\"saveData\",\"params\":{\"key\":\"note\",\"value\":\"hello from the page\"}}");
        page("{\"action\":\"readData\",\"params\":{\"key\":\"note\"}}");
        // Operation "0" on plain text; the next line sends the reply's data.message back with
        // operation "1".
        String aes = page("{\"action\":\"AESCrypt\",\"params\":{\"message\":\"secret text\",\"operation\":\"0\"}}");
        page(request("AESCrypt", "message", data(aes, "message"), "operation", "1"));
        page("{\"action\":\"version\"}");
        // A request with no action at all.
        page("{\"params\":{}}");

        // a certificate: key pair and P10 on the phone, the stand-in CA answers, then sign and envelopes
        JSONObject p10 = new JSONObject(page(request("generateP10", "pin", "123456", "commonName", "张三", "algorithmType", "0")))
                .getJSONObject("data");
        String containerId = p10.getString("containerId");
        // Index 0 goes out as signCert, 1 as encryptCert and 2 as encryptKey in the calls below.
        String[] issued = StandInCa.issue(p10.getString("P10"), false);
        page(request("saveCert", "containerId", containerId, "signCert", issued[0], "encryptCert", issued[1], "encryptKey", issued[2]));
        String signature = data(page(request("sign", "content", "pay 100 yuan", "pin", "123456", "containerId", containerId,
                "algorithmType", "0")), "signature");
        page(request("verifySignature", "content", "pay 100 yuan", "signature", signature, "signCert", issued[0], "algorithmId", "1"));
        String cipher = data(page(request("encodeEnveloper", "plain", "for your eyes only", "encryptCert", issued[1])), "cipher");
        page(request("decodeEnveloper", "cipher", cipher, "containerId", containerId, "pin", "123456"));

        // biometric sign-in: the IFAA server stand-in on this machine is the "domain" setting
        IfaaServer server = new IfaaServer();
        // Utils.getIfaaUrl reads this setting, so IFAA requests go to the address server.start()
        // returned.
        SpUtil.getInstance(sdk).setString(CommonValue.SP_KEY_DOMAIN, server.start());
        // The finally block stops the server even when a step or callback() throws.
        try {
            page(request("registerBiometryAuth", "biometryType", "2", "phone", "13800000000"));
            // Waits for the asynchronous answer to the registerBiometryAuth request, whose
            // callbackId is the current calls value.
            callback();
            page(request("startBiometryAuth", "biometryType", "2", "phone", "13800000000"));
            String token = new JSONObject(callback()).getString("data");
            // Signs with the biometric token in place of a pin.
            page(request("sign", "content", "pay 100 yuan", "token", token, "containerId", containerId, "algorithmType", "0"));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the SDK evaluates the page's callback, and returns the JSON it hands over. */
    private String callback() throws Exception {
        // Tries up to 400 rounds with a 25 ms sleep each, about ten seconds plus looper time,
        // before giving up.
        for (int i = 0; i < 400; i++) {
            // Runs the tasks queued on the main looper, where results posted from other threads
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            String evaluated = shadowOf(webView).getLastEvaluatedJavascript();
            if (evaluated != null) {
                // Takes the text between the first '(' and the last ')' and parses it as the only
                // element of a JSON array. A quoted argument is unescaped this way:
                // onResult("{\"callbackId\":\"3\"}") yields {"callbackId":"3"}.
                String json = new JSONArray("[" + evaluated.substring(evaluated.indexOf('(') + 1, evaluated.lastIndexOf(')')) + "]").getString(0);
                // An older evaluation that is still the last one does not match the current id, so
                // the loop keeps waiting.
                if (new JSONObject(json).optString("callbackId").equals(String.valueOf(calls))) {
                    System.out.println("page <- callback " + abbreviate(json) + "\n");
                    return json;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the SDK evaluated no callback");
    }

    /**
     * params alternate key and value. For example, request("sign", "content", "x") gives
     * {"action":"sign","params":{"content":"x"},"callback":"onResult","callbackId":"n"}.
     */
    private String request(String action, String... params) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            json.put(params[i], params[i + 1]);
        }
        // The pre-increment makes this request's id the value that callback() later matches.
        return new JSONObject().put("action", action).put("params", json)
                .put("callback", "onResult").put("callbackId", String.valueOf(++calls)).toString();
    }

    /**
     * Throws JSONException when the reply has no data object or that key.
     */
    private static String data(String reply, String key) throws JSONException {
        return new JSONObject(reply).getJSONObject("data").getString(key);
    }

    private String page(String request) {
        // Called directly on the test thread, so the reply is whatever nativeMethod returns
        // synchronously.
        String reply = androidJS.nativeMethod(request);
        System.out.println("page -> " + abbreviate(request) + "\nsdk  <- " + abbreviate(reply) + "\n");
        return reply;
    }

    /** Certificates and ciphers are long: the printout shows their ends. */
    private static String abbreviate(String json) {
        // Shortens a run of at least 72 characters from the group to its first 24, an ellipsis and
        // its last 8. A 100-character base64 block prints as 33 characters. Backslashes are
        // matched so that escaped slashes in JSON stay inside the run.
        return json.replaceAll("([A-Za-z0-9+/=\\\\]{24})[A-Za-z0-9+/=\\\\]{40,}([A-Za-z0-9+/=]{8})", "$1…$2");
    }
}
