/*
 * Builds the loading screen's view tree in code on top of the RelativeLayout returned by
 * super.createView. A title bar sized from its background image holds a close image on the left
 * and a centered caption. A logo sits at the bottom center, and a row with a small spinner and
 * message text is centered over the whole root. Each image's size is the drawable's intrinsic size
 * times getScale, passed through getDimensionValue.
 */
package com.dravinex.bill.dynamic.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.bill.dynamic.ViewFactoryProxy;

/**
 * 加载中界面的 工厂
 */
public class PaymentLoadingViewFactory extends ViewFactoryProxy {
    public static final String TAG = PaymentLoadingViewFactory.class
            .getSimpleName();

    @Override
    protected ViewGroup createView(Context context) {
        // 第一层：蒙板背景
        RelativeLayout root = (RelativeLayout) super.createView(context);

        // One scale from the list screen's factory sizes every image and the title text here, so
        // both screens shrink alike; the message text does not use it.
        float scale = PaymentShowListViewFactory.getScale(context);

        // 第二层1.1：标题背景
        RelativeLayout titleLayout = new RelativeLayout(context);
        Drawable image_title = getDrawable(context,
                "drawable/bill_background_title.png");
        // Bar height is the image height times the scale, e.g. 100 with scale 0.8 passes 80 to
        // getDimensionValue; the width fills the parent.
        int title_h = getDimensionValue(context,
                image_title.getIntrinsicHeight() * scale);
        titleLayout.setBackgroundDrawable(image_title);
        // Added without position rules, so the bar sits at the top of the root.
        root.addView(titleLayout, ViewGroup.LayoutParams.MATCH_PARENT, title_h);

        // 第三层1.1.1：退出按钮
        Drawable image_close = getDrawable(context, "drawable/bill_close.png");
        int close_w = getDimensionValue(context,
                image_close.getIntrinsicWidth() * scale);
        int close_h = getDimensionValue(context,
                image_close.getIntrinsicHeight() * scale);
        ImageView close = new ImageView(context);
        // 设置退出按钮位置，靠左并垂直居中
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                close_w, close_h);
        // The 20 passed through getDimensionValue keeps the close image off the left edge, while
        // CENTER_VERTICAL centers it in the bar.
        closeLayoutParams.leftMargin = getDimensionValue(context, 20.0F);
        closeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        close.setLayoutParams(closeLayoutParams);
        close.setBackgroundDrawable(image_close);
        titleLayout.addView(close);

        // 第三层1.1.2：标题文本
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The caption is centered in the bar on its own, not placed relative to the close image.
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLayoutParams);
        // 将标题文本写在对话框中间的空白区域
        title.setText("加载中");
        title.setTextColor(Color.WHITE);
        // 设置标题文本字体
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0F * scale);
        titleLayout.addView(title);

        /** 最后面1.2：加入底部图标 */
        ImageView icon = new ImageView(context);
        Drawable image_icon = getDrawable(context, "drawable/bill_icon.png");
        int icon_w = getDimensionValue(context,
                image_icon.getIntrinsicWidth() * scale);
        int icon_h = getDimensionValue(context,
                image_icon.getIntrinsicHeight() * scale);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                icon_w, icon_h);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Both rules together pin the logo to the bottom center of the root.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        icon.setLayoutParams(relativeLayoutParams);
        icon.setBackgroundDrawable(image_icon);
        // RelativeLayout draws children in the order they are added, so the centered row added
        // next is drawn above the logo if the two overlap.
        root.addView(icon);

        /** 第二层2：主窗口 */
        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered in the whole root, not below the title bar.
        relativeLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(relativeLayoutParams1);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(linearLayout);

        // 第三层2.1:圆形进度条
        ProgressBar progress = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        linearLayout.addView(progress, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 第三层2.2:文本
        TextView message = new TextView(context);
        // The message uses a fixed 25 dip size below, so unlike the caption it does not follow the
        // scale.
        message.setTextColor(Color.BLACK);
        message.setTypeface(Typeface.MONOSPACE);
        message.setText("加载中...");
        // 设置文本居中
        message.setGravity(Gravity.CENTER);
        // 将字体设小一点
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.0F);
        linearLayout.addView(message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return root;
    }

}
