/*
 * Drives a countdown on a button: each tick greys it out, blocks clicks and shows the whole
 * seconds left, and on finish restores the orange background, the resend label and clickability.
 * Nothing happens until the inherited start() is called.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class TimeCount extends CountDownTimer {
    private Button button;
    private Context context;

    public TimeCount(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.button = button;
        this.context = context;
    }

    @Override
    public void onFinish() {
        button.setBackgroundResource(ResourceUtil.getDrawable(context, "zq_btn_orange"));
        button.setText(ResourceUtil.getString(context, "btn_resend"));
        button.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setBackgroundResource(ResourceUtil.getDrawable(context, "zq_btn_grey_normal"));
        // Integer division truncates, so 59,400 ms left shows "59s" and anything under 1,000 ms
        // shows "0s".
        button.setText((millisUntilFinished / 1000) + "s");
        button.setClickable(false);
    }
}
