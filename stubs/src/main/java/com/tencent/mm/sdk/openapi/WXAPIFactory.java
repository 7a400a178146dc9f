package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory) and for WeChat itself.
 * WeChat is "installed" when the package com.tencent.mm is. A pay request is answered as WeChat answers:
 * it opens the app's {@code <package>.wxapi.WXPayEntryActivity} with the response as extras (int errcode,
 * int type = 5 (pay), strings errstr, transaction, openid). The answer is unpaid (the user cancelled,
 * errcode -2) unless a test called {@link #setNextPaid(boolean)} for the next request.
 */
public final class WXAPIFactory {

    /** The WeChat app's package. */
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Response type of a pay request. */
    static final int TYPE_PAY = 5;

    private static volatile boolean nextPaid;

    private WXAPIFactory() {
    }

    /** Makes WeChat's answer to the next pay request "paid" (errcode 0). */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (req == null || !isWXAppInstalled()) {
                    return false;
                }
                boolean paid = nextPaid;
                nextPaid = false;
                String pkg = context.getPackageName();
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra("errcode", paid ? 0 : -2);
                answer.putExtra("type", TYPE_PAY);
                answer.putExtra("errstr", paid ? "" : "用户取消");
                answer.putExtra("transaction", req.prepayId);
                // One user's id for one app: derived from the app id and the package.
                answer.putExtra("openid", UUID.nameUUIDFromBytes((req.appId + ":" + pkg)
                        .getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
                context.startActivity(answer);
                return true;
            }
        };
    }
}
