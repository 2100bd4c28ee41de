package com.alderel.auth.h5.util;

import android.app.Activity;
import android.content.Intent;

import com.alderel.auth.h5.ui.AppWebActivity;

/**
 * How a host opens the SDK's H5 page. Both pages are started for a result: 1 for the auth page, whose
 * RESULT_OK carries the extras "code" and "state", and 5 for a page that only reports being closed.
 */
public class CaAuthUi {

    public static final int REQUEST_CODE_FACE_AUTH = 1;
    public static final int START_OPEN_PAGE = 5;

    public static void startAuthActivity(Activity activity, String url, String name, String idNumber, String phone) {
        Intent intent = new Intent(activity, AppWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("idNumber", idNumber);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, REQUEST_CODE_FACE_AUTH);
    }

    public static void openPageActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, AppWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, START_OPEN_PAGE);
    }
}
