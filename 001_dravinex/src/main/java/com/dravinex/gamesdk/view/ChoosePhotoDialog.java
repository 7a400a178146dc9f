/*
 * Shows a dialog, styled by the zq_DialogTheme resource, whose layout holds two buttons, and sends
 * clicks on both to the one listener given at construction; ResourceUtil looks up each resource id
 * by name at run time.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ChoosePhotoDialog extends Dialog {
    private View.OnClickListener clickListener;

    public ChoosePhotoDialog(Context context, View.OnClickListener listener) {
        super(context, ResourceUtil.getStyle(context, "zq_DialogTheme"));
        clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(getContext(), "zq_dialog_setting_head"));
        // Both buttons share one listener, so that listener has to tell them apart by the id of
        // the clicked view.
        findViewById(ResourceUtil.getId(getContext(), "zq_btn_setting_img_photo")).setOnClickListener(clickListener);
        findViewById(ResourceUtil.getId(getContext(), "zq_btn_setting_img_camera"))
                .setOnClickListener(clickListener);

    }

}
