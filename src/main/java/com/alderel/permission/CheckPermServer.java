package com.alderel.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions a screen needs. When some are missing it explains why in a dialog: its confirm
 * button asks for them (request code 1, answered in the activity's onRequestPermissionsResult), and its
 * cancel button runs the cancel listener the screen handed in.
 */
public class CheckPermServer {

    public static final String[] PERMISSION_LAUNCH = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int PERMISSION_REQUEST_CODE = 1;

    private final DialogInterface.OnClickListener cancelListener;

    public CheckPermServer(Activity activity, DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Returns true when a permission is missing, after showing the dialog that asks for it.
     */
    public boolean permissionSet(final Activity activity, String[] permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("需要开启相机和存储权限")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton("取消", cancelListener)
                .show();
        return true;
    }
}
