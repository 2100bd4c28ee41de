/*
 * Shared constants: the app version and client type, plus SharedPreferences keys used by SpUtil
 * and CommonUtil. The keys ending in "_" are prefixes that initDb joins with a container id, such
 * as "pin_" + id.
 */
package com.alderel.util;

public class CommonValue {

    public static final String APP_VERSION = "1";
    public static final String CLIENT_TYPE = "sdk";

    // SP KEY
    public static String SP_KEY_SIGN_CERT = "signCert_";
    public static String SP_KEY_ENCRYPT_CERT = "encryptCert_";
    public static String SP_KEY_PRIVATE_KEY = "privateKey_";
    public static String SP_KEY_ENCRYPT_KEY = "encryptKey_";
    public static String SP_KEY_PIN = "pin_";
    public static String SP_KEY_USER_INFO = "userInfo_";
    /**
     * Holds the comma-joined container id list written by SpUtil.setStringList.
     */
    public static String SP_KEY_CONTAINER_ID = "containerIds";
    public static String SP_KEY_IS_RELEASE = "isRelease";
    /**
     * Flag that initDb sets once preference data has been copied into the DAOs.
     */
    public static String SP_KEY_SP_TO_SQ = "sp2sq";
    public static String SP_KEY_LOCAL_DATA = "localData";
    public static String SP_KEY_DOMAIN = "domain";

    public static String SP_KEY_IS_COORDINATE_ENCRYPT_KEY = "isCoordinateEncryptKey";
}
