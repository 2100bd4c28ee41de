/*
 * Turns a device reply code into an outcome. Code 0 returns normally, and any other code throws
 * ScskResultException whose message is a fixed text for that code followed by the code in
 * parentheses.
 */
package com.alderel.scsk;

/**
 * Turns a non-zero scsk_android reply code into a ScskResultException carrying that code.
 */
public class ScskErrorCase {

    /**
     * The twelve known codes run from 10001 to 10012; any other non-zero code gets the generic
     * text.
     */
    public static final int ERR_PARAM = 10001;
    public static final int ERR_NOT_SUPPORTED = 10002;
    public static final int ERR_PIN = 10003;
    public static final int ERR_CERT = 10004;
    public static final int ERR_DECRYPT = 10005;
    public static final int ERR_SIGN = 10006;
    public static final int ERR_VERIFY_SIGN = 10007;
    public static final int ERR_VERIFY_CERT = 10008;
    public static final int ERR_CERT_REVOKED = 10009;
    public static final int ERR_NO_ITEM = 10010;
    public static final int ERR_OCSP = 10011;
    public static final int ERR_KEY_MISMATCH = 10012;

    /**
     * For example, 10003 throws the pin-error text ending in "(10003)", and 42 or -1 throws the
     * generic text ending in "(42)" or "(-1)".
     */
    public static void scskErrorCode(int code) throws ScskResultException {
        if (code == 0) {
            return;
        }
        String msg;
        switch (code) {
            case ERR_PARAM:
                msg = "参数错误";
                break;
            case ERR_NOT_SUPPORTED:
                msg = "不支持的请求或算法";
                break;
            case ERR_PIN:
                msg = "密码错误";
                break;
            case ERR_CERT:
                msg = "证书格式错误";
                break;
            case ERR_DECRYPT:
                msg = "解密失败";
                break;
            case ERR_SIGN:
                msg = "签名失败";
                break;
            case ERR_VERIFY_SIGN:
                msg = "验证签名失败";
                break;
            case ERR_VERIFY_CERT:
                msg = "证书验证失败";
                break;
            case ERR_CERT_REVOKED:
                msg = "证书已吊销";
                break;
            case ERR_NO_ITEM:
                msg = "证书中无此项";
                break;
            case ERR_OCSP:
                msg = "无法进行OCSP查询";
                break;
            case ERR_KEY_MISMATCH:
                msg = "密钥与证书不匹配";
                break;
            default:
                msg = "未知错误";
                break;
        }
        // The code goes both into the message and into the exception, so callers can branch on it
        // without parsing text.
        throw new ScskResultException(msg + "(" + code + ")", code);
    }
}
