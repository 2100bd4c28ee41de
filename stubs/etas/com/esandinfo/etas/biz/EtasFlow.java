// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): what the register, auth, dereg and status flows share.
package com.esandinfo.etas.biz;

import android.os.Handler;
import android.os.Looper;

import com.esandinfo.etas.ETASManager;
import com.esandinfo.etas.EtasResult;
import com.esandinfo.etas.IfaaBaseInfo;
import com.esandinfo.etas.IfaaCommon.IFAAErrorCodeEnum;

import org.json.JSONException;
import org.json.JSONObject;

abstract class EtasFlow {

    final IfaaBaseInfo info;

    EtasFlow(IfaaBaseInfo info) {
        this.info = info;
    }

    String key() {
        return info.getUserID() + "|" + info.getAuthType().name();
    }

    String keyId() {
        // Registrations are kept here in ETASManager's in-memory map under userID|authType, not in
        // the device's secure key store as with the IFAA SDK, so they last only until the process
        // ends or ETASManager.reset clears them.
        return ETASManager.keys().get(key());
    }

    boolean face() {
        return info.getAuthType() == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
    }

    JSONObject message(String op) throws JSONException {
        return new JSONObject().put("op", op).put("userID", info.getUserID()).put("authType", info.getAuthType().name())
                .put("transactionID", info.getTransactionID()).put("transactionType", info.getTransactionType());
    }

    /** The first message of a flow, for the server; checks enrolment and (for dereg and status) the registration. */
    EtasResult init(String op, boolean enrolment, boolean registration) {
        if (enrolment && !ETASManager.isEnrolled(info.getAuthType())) {
            return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, face() ? "没有录入人脸" : "没有录入指纹");
        }
        if (registration && keyId() == null) {
            return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "未注册");
        }
        try {
            JSONObject msg = message(op);
            if (registration) {
                msg.put("keyId", keyId());
            }
            return new EtasResult(IFAAErrorCodeEnum.SUCCESS, msg.toString());
        } catch (JSONException e) {
            return new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, e.getMessage());
        }
    }

    /** The server's reply to this flow's transaction; a refusal or a reply to another transaction throws. */
    JSONObject reply(String serverMsg, String op) throws Exception {
        JSONObject reply = new JSONObject(serverMsg);
        if (reply.optInt("code", -1) != 0) {
            throw new Exception(reply.optString("message", "服务端拒绝"));
        }
        if (!op.equals(reply.optString("op")) || !info.getTransactionID().equals(reply.optString("transactionID"))) {
            throw new Exception("服务端应答不符");
        }
        return reply;
    }

    /** Shows the prompt for the server's challenge; a match answers the challenge under keyId. */
    void prompt(String serverMsg, String op, String keyId, EtasAuthenticatorCallback callback) {
        // Unlike the SDK, this stub reads no biometric sensor: whether the user matches comes only
        // from ETASManager.promptMatches, which tests set.
        EtasResult result;
        try {
            JSONObject challenge = reply(serverMsg, op);
            if (keyId == null) {
                result = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "未注册");
            } else if (!ETASManager.promptMatches()) {
                result = new EtasResult(IFAAErrorCodeEnum.CLIENT_ERROR_AUTH_FAILED, face() ? "人脸不匹配" : "指纹不匹配");
            } else {
                JSONObject answer = message(op).put("challenge", challenge.getString("challenge")).put("keyId", keyId);
                result = new EtasResult(IFAAErrorCodeEnum.SUCCESS, answer.toString());
            }
        } catch (Exception e) {
            result = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, e.getMessage());
        }
        deliver(callback, result);
    }

    void deliver(final EtasAuthenticatorCallback callback, final EtasResult result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    EtasResult finish(String serverMsg, String op) {
        try {
            reply(serverMsg, op);
            return new EtasResult(IFAAErrorCodeEnum.SUCCESS, "");
        } catch (Exception e) {
            return new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, e.getMessage());
        }
    }
}
