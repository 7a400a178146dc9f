/*
 * Progress dialog that a touch outside does not close. Its message and an optional extra button
 * can be set before or after it is shown. The message comes from a string resource id, with −1
 * meaning no text. A click listener passed to the constructor makes the extra button visible.
 */
package com.dravinex.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravinex.gamesdk.utils.ResourceUtil;

/**
 * 请求进度框
 *
 */
public class ProgressDialog extends Dialog {

	/**
	 * −1 means no message; any other value is used as a string resource id.
	 */
	private int contentRes = -1;
	private TextView contentView ;

	private Button btnChange;
	private View.OnClickListener listener;

	public ProgressDialog(Context context){
		super(context, ResourceUtil.getStyle(context, "zq_ProgressDialog"));
		setCanceledOnTouchOutside(false);
	}

	public ProgressDialog(Context context, View.OnClickListener listener) {
		this(context);
		this.listener = listener;
	}

	/**
	 * Before the dialog is created the resource is kept, and onCreate applies it.
	 */
	public void setContentRes(int contentRes){
		this.contentRes = contentRes;
		if(contentView == null){
			return;
		}
		if(contentRes != -1){
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentRes);
		}else{
			contentView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getContext(),"zq_dialog_progress"));
		contentView=(TextView) findViewById(ResourceUtil.getId(getContext(), "zq_tv_progress"));
		// Without a listener the button is never looked up, so it keeps the visibility the layout
		// gives it.
		if (this.listener != null){
			btnChange = (Button) findViewById(ResourceUtil.getId(getContext(), "zq_btn_progress_change"));
			btnChange.setVisibility(View.VISIBLE);
			btnChange.setOnClickListener(this.listener);
		}
		// Applies any resource set before onCreate, the same way setContentRes does afterwards.
		if(contentRes != -1){
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentRes);
		}else{
			contentView.setVisibility(View.GONE);
		}
	}
}
