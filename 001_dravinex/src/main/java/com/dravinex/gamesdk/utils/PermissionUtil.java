/*
 * Wraps runtime permission checks and requests. Below API 23 permissions are granted at install,
 * so checkPermission reports success and requestPermissions does nothing.
 */
package com.dravinex.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {


    public static String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";

    public static void checkPermission(Context context, String permission, CallBack callBack) {
        if(Build.VERSION.SDK_INT >= 23) {
            // Exactly one of success or fail runs, synchronously on the calling thread.
            if(context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
                callBack.success();
            }else {
                callBack.fail();
            }
        }else {
            callBack.success();
        }
    }

    public interface CallBack{
        void success();
        void fail();
    }

    public static void requestPermissions(Activity activity,String permissions, int request) {
        if(Build.VERSION.SDK_INT >= 23) {
            // The user's answer arrives later through the activity's onRequestPermissionsResult
            // under this request code.
            activity.requestPermissions(new String[]{permissions}, request);
        }
    }

}
