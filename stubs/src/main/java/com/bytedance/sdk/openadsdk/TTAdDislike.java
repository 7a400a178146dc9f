package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's TTAdDislike (com.bytedance.sdk.openadsdk): the "not interested" callback. */
public interface TTAdDislike {

    /** Told when the user picks a reason or cancels. */
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
