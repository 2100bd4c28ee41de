/*
 * Every reply comes from reply(), which always sets code and msg and adds data, callbackId and one
 * extra key only when each is non-null. The public methods differ only in which of these they
 * fill. Failures use -1 unless a code is passed in, successes use 0, and the authCode and
 * mobileToken variants add that key. pairs() turns parallel key and value arrays into a data
 * object, and getCertListSuccess wraps a list of those under the given key. A JSONException is
 * printed, and the object built so far is still returned.
 */
package com.alderel.auth.h5.util;

import com.alderel.dao.Cert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The page's replies: one JSON object with "code" (0 success, -1 failure unless a code is given), "msg",
 * "data" where the name carries data, and "callbackId" where the name says CallBackId.
 */
public class JsonUtil {

    /**
     * data may be a String or a JSONObject. A String is stored as a JSON string, so "{\"a\":1}"
     * comes out escaped as "data":"{\"a\":1}" rather than nested.
     */
    private static String reply(int code, String msg, Object data, String callBackId, String extraKey, String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (data != null) {
                json.put("data", data);
            }
            if (callBackId != null) {
                json.put("callbackId", callBackId);
            }
            // If extraValue is null, org.json's put removes the name, so the key is left out.
            if (extraKey != null) {
                json.put(extraKey, extraValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * valueList must be at least as long as keyList. A null value becomes "", so {"a"} and {null}
     * give {"a":""}.
     */
    private static JSONObject pairs(String[] keyList, String[] valueList) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < keyList.length; i++) {
                data.put(keyList[i], valueList[i] == null ? "" : valueList[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getJsonFail(String msg) {
        return reply(-1, msg, null, null, null, null);
    }

    public static String getJsonFailWithCode(String msg, int code) {
        return reply(code, msg, null, null, null, null);
    }

    public static String getJsonFailWithCallBackIdAndCode(String msg, String callBackId, int code) {
        return reply(code, msg, null, callBackId, null, null);
    }

    /**
     * Despite the name, the code is -1 and the message is fixed.
     */
    public static String getJsonFailWithoutDataWithCode(String callBackId) {
        return reply(-1, "认证失败", null, callBackId, null, null);
    }

    public static String getJsonSuccess(String msg, String key, String value) {
        return reply(0, msg, pairs(new String[]{key}, new String[]{value}), null, null, null);
    }

    public static String getJsonListSuccess(String msg, String[] keyList, String[] valueList) {
        return reply(0, msg, pairs(keyList, valueList), null, null, null);
    }

    public static String getJsonSuccessWithoutData(String msg) {
        return reply(0, msg, null, null, null, null);
    }

    public static String getJsonSuccessWithoutKey(String msg, String data) {
        return reply(0, msg, data, null, null, null);
    }

    public static String getJsonSuccessWithCallBackId(String msg, String data, String callBackId) {
        return reply(0, msg, data, callBackId, null, null);
    }

    public static String getJsonSuccessWithoutDataWithCallBackId(String msg, String callBackId) {
        return reply(0, msg, null, callBackId, null, null);
    }

    public static String getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(String msg, String callBackId, String authCode) {
        return reply(0, msg, null, callBackId, "authCode", authCode);
    }

    public static String getJsonSuccessWithoutDataWithCallBackIdAndMobileToken(String msg, String callBackId, String mobileToken) {
        return reply(0, msg, null, callBackId, "mobileToken", mobileToken);
    }

    /**
     * The code comes from the caller, so this can report failure as well as success.
     */
    public static String getJsonSuccessWithoutDataWithCodeTest(int code, String msg, String callBackId) {
        return reply(code, msg, null, callBackId, null, null);
    }

    public static String getJsonWithCallBackIdWithData(int code, String msg, String data, String callBackId) {
        return reply(code, msg, data, callBackId, null, null);
    }

    public static String getJsonWithCallBackIdWithoutData(int code, String msg, String callBackId) {
        return reply(code, msg, null, callBackId, null, null);
    }

    /**
     * Lists containerId, signCert, encryptCert and userInfo of each cert under key; never keys or pins.
     */
    public static String getCertListSuccess(String msg, String key, List<Cert> certList) {
        // One object per Cert; null fields show up as "" through pairs.
        JSONArray array = new JSONArray();
        for (Cert cert : certList) {
            array.put(pairs(new String[]{"containerId", "signCert", "encryptCert", "userInfo"},
                    new String[]{cert.getContainerId(), cert.getSignCert(), cert.getEncryptCert(), cert.getUserInfo()}));
        }
        JSONObject data = new JSONObject();
        try {
            data.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here data is a JSONObject, so the list is nested in the reply rather than escaped.
        return reply(0, msg, data, null, null, null);
    }
}
