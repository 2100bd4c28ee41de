/*
 * Android helpers for an activity-based app: a device identifier, a model/platform/SDK string,
 * camera and storage permission requests, toasts, a version dialog, the app version name and the
 * current time. The container-id helpers keep a list of ids through SpUtil under
 * CommonValue.SP_KEY_CONTAINER_ID as one comma-joined string. saveContainerId appends,
 * removeContainerId drops every match and getContainerIds reads, each through SpUtil.getInstance.
 */
package com.alderel.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

    /*Device ID*/
    public static String getDeviceId(Context mContext)
    {
        String  deviceid = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the build serial and then to the fixed "alderel", so the result is never
        // null or empty.
        if(deviceid == null || TextUtils.isEmpty(deviceid)){
            if(Build.SERIAL == null || TextUtils.isEmpty(Build.SERIAL)){
                deviceid = "alderel";
            }else{
                deviceid = Build.SERIAL;
            }
        }

        return deviceid;
    }

    /* Returns true when permissions had to be requested or the system is too old */
    public static boolean permissionGet(Activity mContext){
        // Runtime permission checks exist only from API 23 (M); below that, a dialog is shown and
        // true is returned without requesting anything.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            String[] PERMISSION={
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // If any of the three is denied, all three are requested with request code 1; the
            // result comes back to the activity's onRequestPermissionsResult, where
            // hasAllPermissionGranted can check it.
            if(mContext.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_DENIED&&
                    mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_DENIED
                    &&mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_DENIED){
                return false;
            }
            ActivityCompat.requestPermissions(mContext,PERMISSION,1);
            return true;
        }else{
            showVersionDialog(mContext);
        }
        return true;
    }

    /**
     * An empty array returns true, since no entry is denied.
     */
    public static boolean hasAllPermissionGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Not cancelable, so only the confirm button closes it; the message asks for Android 6.0 or
     * later.
     */
    private static void showVersionDialog(Activity mContext){
        AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
        builder.setMessage("您的终端系统版本过低，请使用Android6.0及以上版本，谢谢！");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * durance is passed as the Toast duration, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String text, int durance) {
        Toast toast = Toast.makeText(context, "", durance);
        toast.setText(text);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    /**
     * Returns "" when the package info cannot be found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Appends without checking for duplicates, so saving one id twice stores it twice;
     * removeContainerId later drops both copies.
     */
    public static void saveContainerId(Context context, String containerId) {
        String[] ids = SpUtil.getInstance(context).getStringList(CommonValue.SP_KEY_CONTAINER_ID);
        List<String> idLists = new ArrayList<>();
        if (ids != null ) {
            Collections.addAll(idLists, ids);
        }
        idLists.add(containerId);
        String[] strs = idLists.toArray(new String[idLists.size()]);
        SpUtil.getInstance(context).setStringList(CommonValue.SP_KEY_CONTAINER_ID, strs);
    }


    public static void removeContainerId(Context context, String containerId) {
        String[] ids = SpUtil.getInstance(context).getStringList(CommonValue.SP_KEY_CONTAINER_ID);
        // With no stored list nothing is written.
        if (ids != null && ids.length > 0) {
            List<String> idLists = new ArrayList<>();
            Collections.addAll(idLists, ids);
            // Walks backward so that removing index i does not shift the indexes still to be
            // visited.
            for (int i = idLists.size() - 1; i >= 0; i--) {
                if (idLists.get(i).equals(containerId)) {
                    idLists.remove(i);
                }
            }
            String[] strs = idLists.toArray(new String[idLists.size()]);
            SpUtil.getInstance(context).setStringList(CommonValue.SP_KEY_CONTAINER_ID, strs);
        }
    }

    /**
     * Never returns null; the list is empty when nothing is stored.
     */
    public static List<String> getContainerIds(Context context) {
        String[] ids = SpUtil.getInstance(context).getStringList(CommonValue.SP_KEY_CONTAINER_ID);
        List<String> idLists = new ArrayList<>();
        if (ids != null && ids.length > 0) {
            Collections.addAll(idLists, ids);
        }
        return idLists;
    }


    /**
     * For example, model "Pixel 5" on SDK 33 gives "Pixel 5-Android-33".
     */
    public static String getDeviceInfo() {
        String MODEL = android.os.Build.MODEL;
        String platform = "Android";
        String system = android.os.Build.VERSION.SDK_INT + "";
        return MODEL + "-" + platform + "-" + system;
    }

    /**
     * An invalid pattern makes SimpleDateFormat throw IllegalArgumentException; formatting uses
     * the default locale and time zone.
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
