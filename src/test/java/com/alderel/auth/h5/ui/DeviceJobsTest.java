/*
 * Robolectric tests for page actions that hand work to other apps or devices: the QR scanner, the
 * WebView file chooser, the camera-permission dialog, phone and browser intents, Alipay and WeChat
 * payment, and CaAuthSdk sign-ins. Each test plays the page through Page. It then relays activity
 * results with receiveResult, or presets answers on PayTask and CaAuthSdk, and reads the callback
 * that the activity evaluates in the WebView. Preset static answers are cleared in finally blocks
 * so that one test's answer does not leak into the next.
 */
package com.alderel.auth.h5.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alderel.caauth.CaAuthSdk;
import com.alderel.caauth.ResultBean;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /** A 640x480 NV21 preview frame (the shadow camera's preview size) showing the QR code of text. */
    private static byte[] qrFrame(String text) throws Exception {
        // Both sizes serve as the QR bitmap size and the frame size, so each matrix cell maps to
        // one luminance byte.
        int w = 640, h = 480;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        // NV21 is a full luminance plane of w*h bytes followed by interleaved chroma at a quarter
        // resolution, w*h/2 bytes, so 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, which makes the frame grey-scale; the loop then overwrites only
        // the luminance plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Dark modules become luminance 0 and light ones 255. The matrix is indexed (x, y)
                // while the plane is row-major, hence y*w+x.
                nv21[y * w + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    public void scanReturnsQrTextToPage() throws Exception {
        Page page = new Page();
        // scan replies nothing synchronously and starts CaptureActivity for result.
        assertNull(page.act("scan", "{}"));
        ShadowActivity.IntentForResult scan = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = capture.camera;
        // One frame through the preview callback must be enough for the capture screen to decode
        // the code, finish and release the camera.
        shadowOf(camera).invokePreviewCallback(qrFrame("https://h5.test/qr?id=42"));
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        // The capture result is relayed to the page by hand. The callback carries the scanned text
        // as data under the scan's callbackId.
        shadowOf(page.activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        JSONObject cb = page.callback();
        assertEquals(0, cb.getInt("code"));
        assertEquals("https://h5.test/qr?id=42", cb.getString("data"));
        assertEquals("1", cb.getString("callbackId"));

        // An OK result whose result extra is empty is shown as a toast asking the user to scan
        // again.
        shadowOf(page.activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", ""));
        assertEquals("扫码失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserCameraAlbumAndCancel() throws Exception {
        Page page = new Page();
        WebChromeClient client = page.webView.getWebChromeClient();
        WebView view = page.activity.findViewById(com.alderel.auth.h5.R.id.webView);
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> upload = got::add;

        assertTrue(client.onShowFileChooser(view, upload, null));
        Intent chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent album = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        Intent cameraIntent = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraIntent.getAction());
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.alderel.auth.h5.alderel.fileProvider", output.getAuthority());

        // the camera app writes the photo where EXTRA_OUTPUT points
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A camera result arrives with null data, so the activity has to fall back to the file it
        // prepared and pass its file uri to the page.
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), got.get(0)[0]);
        assertTrue(photo.delete());

        // an album pick comes back as a content uri, copied into the cache
        client.onShowFileChooser(view, upload, null);
        chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://gallery.test/images/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(new byte[]{4, 5, 6}));
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload gets a file path in the cache rather than the content uri, and that file
        // holds the same bytes.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(got.get(1)[0].getPath()).toPath()));

        client.onShowFileChooser(view, upload, null);
        chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // A cancel must still answer the upload callback, with null, or the page's file input
        // would stay waiting; got then has three entries.
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(3, got.size());
        assertNull(got.get(2));
    }

    @Test
    public void scanWithoutCameraPermissionAsksInDialog() throws Exception {
        Page page = new Page();
        // Camera permission is taken back after Page granted it, so scan has to ask through a
        // dialog first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        page.act("scan", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining shows a toast, sets result code 1 on the activity and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先开启相机权限", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(page.activity).getResultCode());
        assertNull(shadowOf(page.activity).getNextStartedActivityForResult());

        // the page's file input is answered (with nothing), so it can be used again
        List<Uri[]> got = new ArrayList<>();
        page.webView.getWebChromeClient().onShowFileChooser(page.activity.findViewById(com.alderel.auth.h5.R.id.webView), got::add, null);
        assertEquals(1, got.size());
        assertNull(got.get(0));

        page.act("scan", "{}");
        // Accepting asks the system for CAMERA alone, with request code 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }

    @Test
    public void callPhoneAndOpenUrl() throws Exception {
        Page page = new Page();
        // callPhone opens the dialer with ACTION_DIAL, which does not place the call itself, and
        // reports success as a callback rather than as a reply.
        assertNull(page.act("callPhone", "{\"phone\":\"10086\"}"));
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        JSONObject cb = page.callback();
        assertEquals(0, cb.getInt("code"));
        assertEquals("1", cb.getString("callbackId"));

        // openURL replies synchronously with code 0 and opens the address through ACTION_VIEW.
        JSONObject reply = page.act("openURL", "{\"url\":\"https://www.example.com/\"}");
        assertEquals(0, reply.getInt("code"));
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/", view.getDataString());
    }

    @Test
    public void aliPayAndWxPay() throws Exception {
        Page page = new Page();
        // With no preset answer, PayTask yields a result that reaches the page as code 6001 under
        // callbackId 1.
        assertNull(page.act("aliPay", "{\"orderString\":\"app_id=1&biz_content=x\"}"));
        JSONObject cb = page.callback();
        assertEquals(6001, cb.getInt("code"));
        assertEquals("1", cb.getString("callbackId"));

        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"trade_no\":\"T1\"}");
        // With resultStatus "9000" preset, the callback has code 0 and carries the result string
        // as authCode.
        PayTask.setResult(paid);
        try {
            page.act("aliPay", "{\"orderString\":\"app_id=1&biz_content=x\"}");
            cb = page.callback();
            assertEquals(0, cb.getInt("code"));
            assertEquals("{\"trade_no\":\"T1\"}", cb.getString("authCode"));
        } finally {
            PayTask.setResult(null);
        }

        // wxPay replies nothing. Here sendReq fails, so WxPayUtil's failure bean reaches the page
        // as code -1 with its message.
        assertNull(page.act("wxPay", "{\"partnerId\":\"p\",\"prepayId\":\"w1\",\"nonceStr\":\"n\","
                + "\"timeStamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}"));
        cb = page.callback();
        assertEquals(-1, cb.getInt("code"));
        assertEquals("微信支付请求发送失败", cb.getString("msg"));

        // Each payment names its first missing field. A request with no params at all is refused
        // before any field is checked.
        assertEquals("订单信息为空", page.act("aliPay", "{}").getString("msg"));
        assertEquals("prepayId为空", page.act("wxPay", "{\"partnerId\":\"p\"}").getString("msg"));
        assertEquals("参数为空", new JSONObject(page.call("{\"action\":\"wxPay\",\"callback\":\"cb\"}")).getString("msg"));
    }

    @Test
    public void signInsRefusedThenAccepted() throws Exception {
        Page page = new Page();
        // Three sign-ins that go through CaAuthSdk. With no answer set, each fails with code -1,
        // and callbackIds 1 to 3 show one callback per call.
        String[][] calls = {{"aliPayAuth", "{\"state\":\"s1\"}"},
                {"faceAuth", "{\"faceIdToken\":\"f1\",\"release\":\"0\"}"}, {"localMobileAuth", "{}"}};
        for (int i = 0; i < calls.length; i++) {
            assertNull(page.act(calls[i][0], calls[i][1]));
            JSONObject cb = page.callback();
            assertEquals(calls[i][0], -1, cb.getInt("code"));
            assertEquals(String.valueOf(i + 1), cb.getString("callbackId"));
        }

        // After a success answer is preset, each action reports the token under its own key:
        // authCode, msg and mobileToken.
        CaAuthSdk.setAnswer(new ResultBean(0, "认证成功", "tok-9"));
        try {
            page.act(calls[0][0], calls[0][1]);
            JSONObject cb = page.callback();
            assertEquals(0, cb.getInt("code"));
            assertEquals("tok-9", cb.getString("authCode"));
            page.act(calls[1][0], calls[1][1]);
            assertEquals("tok-9", page.callback().getString("msg"));
            page.act(calls[2][0], calls[2][1]);
            assertEquals("tok-9", page.callback().getString("mobileToken"));
        } finally {
            CaAuthSdk.setAnswer(null);
        }
    }
}
