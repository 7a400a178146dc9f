package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's constants (com.bytedance.sdk.openadsdk.TTAdConstant) the app names. */
public final class TTAdConstant {

    public static final int TITLE_BAR_THEME_DARK = 1;
    public static final int NETWORK_STATE_WIFI = 4;
    public static final int NETWORK_STATE_4G = 5;
    public static final int VERTICAL = 1;
    /** An ad that opens a page. */
    public static final int INTERACTION_TYPE_BROWSER = 2;
    /** An ad that downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }

    /** Where a rewarded video is shown. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
