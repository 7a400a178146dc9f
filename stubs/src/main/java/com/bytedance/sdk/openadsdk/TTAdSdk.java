package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk). */
public final class TTAdSdk {

    private TTAdSdk() {
    }

    /** Sets the ad service up for the app and gives its manager. */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return new TTAdManager();
    }
}
