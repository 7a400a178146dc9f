/*
 * Shows short toasts from a server state code, a string resource id or literal text.
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.dravinex.gamesdk.api.ServerConstants;

public class ToastUtil {
    public static void toast(Context mCtx, int stateCode) {
        // Codes missing from message_map fall back to the message stored under R_UNKNOWN_ERROR.
        if (ServerConstants.message_map.containsKey(stateCode)) {
            Toast.makeText(mCtx, ServerConstants.message_map.get(stateCode), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mCtx, ServerConstants.message_map.get(ServerConstants.StateCode.R_UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
        }

    }

    public static void toastFromResId(Context context, int id) {
        // The int overload of makeText treats id as a string resource id.
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void toastStr(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
