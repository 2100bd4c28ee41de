package com.alderel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alderel.auth.h5.R;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.util.CaAuthUi;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.StandInCa;

/**
 * The host's part, with Robolectric as the host: a plain Activity starts the SDK through CaAuthUi, the
 * AppWebActivity it asked for is started, and the H5 page is played through the androidJS interface.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private AppWebActivity.JsInteration androidJS;

    @Test
    public void playThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CaAuthUi.startAuthActivity(host, "https://h5.example/#/", "张三", "110101199001011234", "13800000000");
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        AppWebActivity sdk = Robolectric.buildActivity(AppWebActivity.class, asked).setup().get();
        WebView webView = sdk.findViewById(R.id.webView);
        androidJS = (AppWebActivity.JsInteration) shadowOf(webView).getJavascriptInterface("androidJS");

        page("{\"action\":\"deviceInfo\"}");
        page("{\"action\":\"getUserInfo\"}");
        page("{\"action\":\"saveData\",\"params\":{\"key\":\"note\",\"value\":\"hello from the page\"}}");
        page("{\"action\":\"readData\",\"params\":{\"key\":\"note\"}}");
        String aes = page("{\"action\":\"AESCrypt\",\"params\":{\"message\":\"secret text\",\"operation\":\"0\"}}");
        page(request("AESCrypt", "message", data(aes, "message"), "operation", "1"));
        page("{\"action\":\"version\"}");
        page("{\"params\":{}}");

        // a certificate: key pair and P10 on the phone, the stand-in CA answers, then sign and envelopes
        JSONObject p10 = new JSONObject(page(request("generateP10", "pin", "123456", "commonName", "张三", "algorithmType", "0")))
                .getJSONObject("data");
        String containerId = p10.getString("containerId");
        String[] issued = StandInCa.issue(p10.getString("P10"), false);
        page(request("saveCert", "containerId", containerId, "signCert", issued[0], "encryptCert", issued[1], "encryptKey", issued[2]));
        String signature = data(page(request("sign", "content", "pay 100 yuan", "pin", "123456", "containerId", containerId,
                "algorithmType", "0")), "signature");
        page(request("verifySignature", "content", "pay 100 yuan", "signature", signature, "signCert", issued[0], "algorithmId", "1"));
        String cipher = data(page(request("encodeEnveloper", "plain", "for your eyes only", "encryptCert", issued[1])), "cipher");
        page(request("decodeEnveloper", "cipher", cipher, "containerId", containerId, "pin", "123456"));
    }

    private static String request(String action, String... params) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            json.put(params[i], params[i + 1]);
        }
        return new JSONObject().put("action", action).put("params", json).toString();
    }

    private static String data(String reply, String key) throws JSONException {
        return new JSONObject(reply).getJSONObject("data").getString(key);
    }

    private String page(String request) {
        String reply = androidJS.nativeMethod(request);
        System.out.println("page -> " + abbreviate(request) + "\nsdk  <- " + abbreviate(reply) + "\n");
        return reply;
    }

    /** Certificates and ciphers are long: the printout shows their ends. */
    private static String abbreviate(String json) {
        return json.replaceAll("([A-Za-z0-9+/=\\\\]{24})[A-Za-z0-9+/=\\\\]{40,}([A-Za-z0-9+/=]{8})", "$1…$2");
    }
}
