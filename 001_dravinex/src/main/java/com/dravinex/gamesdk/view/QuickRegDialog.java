/*
 * Dialog showing the quick registration layout, whose confirm button calls the listener given to
 * the constructor.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravinex.gamesdk.utils.ResourceUtil;

/**
 * 快速注册对话框
 *
 */
public class QuickRegDialog extends Dialog {
	private View.OnClickListener clickListener;
	public QuickRegDialog(Context context, View.OnClickListener clickListener) {
		super(context,ResourceUtil.getStyle(context,"zq_DialogTheme"));
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getContext(),"zq_dialog_reg_quick"));
		// The button is found by resource name at runtime, so the layout must contain
		// zq_btn_reg_quick_ok.
		View btnConfirm = findViewById(ResourceUtil.getId(getContext(), "zq_btn_reg_quick_ok"));
		btnConfirm.setOnClickListener(clickListener);
	}

}
