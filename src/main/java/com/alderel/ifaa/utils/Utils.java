package com.alderel.ifaa.utils;

import android.content.Context;

import com.alderel.util.CommonValue;
import com.alderel.util.SpUtil;

public class Utils {

    /**
     * The IFAA server's base address: the "domain" setting.
     */
    public static String getIfaaUrl(Context context) {
        return SpUtil.getInstance(context).getString(CommonValue.SP_KEY_DOMAIN);
    }
}
