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
        ETASManager.reset();
        server = new IfaaServer();
        String url = server.start();
        page = new Page();
        SpUtil.getInstance(page.activity).setString(CommonValue.SP_KEY_DOMAIN, url);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject run(String action, String biometryType) throws Exception {
        assertEquals(null, page.act(action, "{\"biometryType\":\"" + biometryType + "\",\"phone\":\"13800000000\"}"));
        JSONObject reply = page.callback();
        assertEquals("1", reply.getString("callbackId"));
        return reply;
    }

    private void assertReply(JSONObject reply, int code, String msg) throws Exception {
        assertEquals(msg, reply.getString("msg"));
        assertEquals(code, reply.getInt("code"));
    }

    private void assertSupport(String fingerprint, String face, String message) throws Exception {
        JSONObject data = page.act("checkBiometryAuth", "{}").getJSONObject("data");
        assertEquals(fingerprint + face + message, data.getString("fingerprint") + data.getString("face") + data.getString("message"));
    }

    @Test
    public void checkBiometryAuth() throws Exception {
        assertSupport("1", "0", "支持指纹");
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
        String token = run("startBiometryAuth", "2").getString("data");
        assertFalse(token.isEmpty());
        assertNotEquals(first.getString("data"), token);
    }

    @Test
    public void unregisterBiometryAuthEndsAuth() throws Exception {
        run("registerBiometryAuth", "0");
        assertReply(run("unregisterBiometryAuth", "0"), 0, "注销成功");
        assertReply(run("startBiometryAuth", "0"), -1, "用户未注册");
    }

    @Test
    public void notEnrolled() throws Exception {
        ETASManager.setSensor(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, true, false);
        assertReply(run("registerBiometryAuth", "0"), -1, "没有录入指纹");
        assertReply(run("startBiometryAuth", "3"), -1, "没有录入人脸");
    }

    @Test
    public void failedPrompt() throws Exception {
        run("registerBiometryAuth", "2");
        ETASManager.setPromptMatches(false);
        JSONObject reply = run("startBiometryAuth", "2");
        assertReply(reply, -1, "指纹不匹配");
        assertEquals("", reply.getString("data"));
    }

    @Test
    public void missingFields() throws Exception {
        for (String action : new String[]{"registerBiometryAuth", "startBiometryAuth", "unregisterBiometryAuth"}) {
            assertReply(new JSONObject(page.call("{\"action\":\"" + action + "\",\"callback\":\"cb\"}")), -1, "参数为空");
            assertReply(page.act(action, "{}"), -1, "biometryType为空");
            assertReply(page.act(action, "{\"biometryType\":\"0\"}"), -1, "phone为空");
        }
    }
}
