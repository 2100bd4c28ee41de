/*
 * Robolectric tests of the biometric page actions against an IfaaServer started for each test,
 * whose URL is stored as the SP_KEY_DOMAIN preference. ETASManager is reset before each test, and
 * its sensor and prompt settings steer the support check, registration and matching. Registration,
 * sign-in and unregistering answer by callback. The token from startBiometryAuth then unlocks sign
 * and decodeEnveloper on a certificate enrolled through Page.enrol.
 */
package com.alderel.ifaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.alderel.auth.h5.ui.Page;
import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;
import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.IfaaBaseInfo.IFAAAuthTypeEnum;

import ifaaserver.IfaaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiometryJobsTest {

    private IfaaServer server;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // Reset before Page is built, so sensor and prompt settings from an earlier test don't
        // carry over.
        ETASManager.reset();
        server = new IfaaServer();
        String url = server.start();
        page = new Page();
        // Stored after new Page(), because Page's constructor clears SpUtil's singleton and a
        // value saved earlier would be lost.
        SpUtil.getInstance(page.activity).setString(CommonValue.SP_KEY_DOMAIN, url);
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test starts its own server.
        server.stop();
    }

    private JSONObject run(String action, String biometryType) throws Exception {
        // Each of these actions replies nothing synchronously, so its result is read from the next
        // callback.
        assertEquals(null, page.act(action, "{\"biometryType\":\"" + biometryType + "\",\"phone\":\"13800000000\"}"));
        return page.callback();
    }

    private JSONObject act(String action, String... kv) throws Exception {
        return page.act(action, Page.params(kv));
    }

    /** Registers biometryType 2 and signs in: the server's token. */
    private String token() throws Exception {
        run("registerBiometryAuth", "2");
        return run("startBiometryAuth", "2").getString("data");
    }

    private void assertReply(JSONObject reply, int code, String msg) throws Exception {
        assertEquals(msg, reply.getString("msg"));
        assertEquals(code, reply.getInt("code"));
    }

    private void assertSupport(String fingerprint, String face, String message) throws Exception {
        JSONObject data = page.act("checkBiometryAuth", "{}").getJSONObject("data");
        // The three fields are joined so that one assertion shows all of them together when any
        // differs.
        assertEquals(fingerprint + face + message, data.getString("fingerprint") + data.getString("face") + data.getString("message"));
    }

    @Test
    public void checkBiometryAuth() throws Exception {
        assertSupport("1", "0", "支持指纹");
        // A face sensor with nothing enrolled gives face "2" and a message saying no face is
        // enrolled, while fingerprint stays "1".
        ETASManager.setSensor(IFAAAuthTypeEnum.AUTHTYPE_FACE, true, false);
        assertSupport("1", "2", "没有录入人脸");
        ETASManager.setSensor(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, false, false);
        ETASManager.setSensor(IFAAAuthTypeEnum.AUTHTYPE_FACE, false, false);
        assertSupport("0", "0", "不支持指纹和人脸");
    }

    @Test
    public void registerBiometryAuth() throws Exception {
        assertReply(run("registerBiometryAuth", "0"), 0, "注册成功");
    }

    @Test
    public void startBiometryAuthGivesTheServersToken() throws Exception {
        run("registerBiometryAuth", "2");
        JSONObject first = run("startBiometryAuth", "2");
        assertReply(first, 0, "认证成功");
        // Each sign-in yields a new, non-empty token.
        String token = run("startBiometryAuth", "2").getString("data");
        assertFalse(token.isEmpty());
        assertNotEquals(first.getString("data"), token);
    }

    @Test
    public void unregisterBiometryAuthEndsAuth() throws Exception {
        run("registerBiometryAuth", "0");
        assertReply(run("unregisterBiometryAuth", "0"), 0, "注销成功");
        // After unregistering, sign-in reports the user as not registered.
        assertReply(run("startBiometryAuth", "0"), -1, "用户未注册");
    }

    @Test
    public void notEnrolled() throws Exception {
        // With a fingerprint sensor but nothing enrolled, registration fails; startBiometryAuth
        // with type "3" reports no face enrolled in the same state.
        ETASManager.setSensor(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, true, false);
        assertReply(run("registerBiometryAuth", "0"), -1, "没有录入指纹");
        assertReply(run("startBiometryAuth", "3"), -1, "没有录入人脸");
    }

    @Test
    public void failedPrompt() throws Exception {
        run("registerBiometryAuth", "2");
        run("registerBiometryAuth", "0");
        // With the prompt failing, both registered types fail with the same fingerprint-mismatch
        // message and an empty data string.
        ETASManager.setPromptMatches(false);
        JSONObject reply = run("startBiometryAuth", "2");
        assertReply(reply, -1, "指纹不匹配");
        assertEquals("", reply.getString("data"));
        reply = run("startBiometryAuth", "0");
        assertReply(reply, -1, "指纹不匹配");
        assertEquals("", reply.getString("data"));
    }

    @Test
    public void missingFields() throws Exception {
        for (String action : new String[]{"registerBiometryAuth", "startBiometryAuth", "unregisterBiometryAuth"}) {
            // Each action checks params first, then biometryType, then phone.
            assertReply(new JSONObject(page.call("{\"action\":\"" + action + "\",\"callback\":\"cb\"}")), -1, "参数为空");
            assertReply(page.act(action, "{}"), -1, "biometryType为空");
            assertReply(page.act(action, "{\"biometryType\":\"0\"}"), -1, "phone为空");
        }
    }

    @Test
    public void signWithTheToken() throws Exception {
        String[] cert = page.enrol("0", false);
        String token = token();
        // A wrong token is refused. The real token signs, and the signature verifies against the
        // enrolled sign certificate with algorithmId "1".
        assertReply(act("sign", "content", "原文", "token", "wrong", "containerId", cert[0], "algorithmType", "0"), -1, "免密token无效");
        JSONObject signed = act("sign", "content", "原文", "token", token, "containerId", cert[0], "algorithmType", "0");
        assertReply(signed, 0, "证书签名成功");
        String signature = signed.getJSONObject("data").getString("signature");
        assertEquals(0, act("verifySignature", "content", "原文", "signature", signature, "signCert", cert[1], "algorithmId", "1").getInt("code"));
    }

    @Test
    public void decodeEnveloperWithTheToken() throws Exception {
        String[] cert = page.enrol("0", false);
        // Encrypting to the enrolled encryption certificate works without a token; decoding it
        // needs the token from a biometric sign-in.
        String cipher = act("encodeEnveloper", "plain", "原文", "encryptCert", cert[2]).getJSONObject("data").getString("cipher");
        String token = token();
        assertReply(act("decodeEnveloper", "cipher", cipher, "containerId", cert[0], "token", "wrong"), -1, "免密token无效");
        JSONObject plain = act("decodeEnveloper", "cipher", cipher, "containerId", cert[0], "token", token);
        assertEquals("原文", plain.getJSONObject("data").getString("plain"));
    }
}
