/*
 * Logs under the SDK's shared TAG only while ZQApiClient reports debug mode, checked on every
 * call, so toggling it takes effect immediately.
 */
package com.dravinex.gamesdk.utils;

import android.util.Log;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.ZQApiClient;

public class ZQLog {

    public static boolean v(String msg) {
        if(ZQApiClient.getInstance().isDebug()) {
            // Returns true only if android.util.Log reports 0 bytes written; with debugging off
            // nothing is logged and false is returned.
            return Log.v(ZQGameSDK.TAG, msg) == 0;
        }
        return false;
    }

    public static boolean d(String msg) {
        if(ZQApiClient.getInstance().isDebug()) {
            return Log.d(ZQGameSDK.TAG, msg) == 0;
        }
        return false;
    }

    public static boolean i(String msg) {
        if(ZQApiClient.getInstance().isDebug()) {
            return Log.i(ZQGameSDK.TAG, msg) == 0;
        }
        return false;
    }

    public static boolean w(String msg) {
        if(ZQApiClient.getInstance().isDebug()) {
            return Log.w(ZQGameSDK.TAG, msg) == 0;
        }
        return false;
    }

    public static boolean e(String msg) {
        if(ZQApiClient.getInstance().isDebug()) {
            return Log.e(ZQGameSDK.TAG, msg) == 0;
        }
        return false;
    }

}
