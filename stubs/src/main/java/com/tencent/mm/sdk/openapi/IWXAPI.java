package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI), made by {@link WXAPIFactory}: only
 * what the billing plug-in calls.
 */
public interface IWXAPI {

    /** Whether the WeChat app (package com.tencent.mm) is installed on the device. */
    boolean isWXAppInstalled();

    /**
     * Hands the request to WeChat. False when WeChat is not installed; else WeChat answers by opening the
     * app's {@code <package>.wxapi.WXPayEntryActivity}.
     */
    boolean sendReq(PayReq req);
}
