package com.alderel.auth.h5.util;

public class CommonConst {

    public static final String[] DEVICE_INFO_LIST = {"deviceId", "version", "appName", "os", "osVersion", "model", "brand"};
    public static final String[] USER_INFO_LIST = {"name", "idNumber", "phone"};
    public static final String[] IFAA_INIT_LIST = {"fingerprint", "face", "message"};

    /**
     * The integrator's WeChat open platform app id, which wxPay sends its requests under. Set it here.
     */
    public static final String WX_APP_ID = "wx0000000000000000";
}
