package com.alderel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alderel.auth.h5.R;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.util.CaAuthUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, with Robolectric as the host: a plain Activity starts the SDK through CaAuthUi, the
 * AppWebActivity it asked for is started, and the H5 page is played through the androidJS interface.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private AppWebActivity.JsInteration androidJS;

    @Test
    public void playThePage() {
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
        String cipher = page("{\"action\":\"AESCrypt\",\"params\":{\"message\":\"secret text\",\"operation\":\"0\"}}");
        String message = cipher.replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
        page("{\"action\":\"AESCrypt\",\"params\":{\"message\":\"" + message + "\",\"operation\":\"1\"}}");
        page("{\"action\":\"version\"}");
        page("{\"params\":{}}");
    }

    private String page(String request) {
        String reply = androidJS.nativeMethod(request);
        System.out.println("page -> " + request + "\nsdk  <- " + reply + "\n");
        return reply;
    }
}
