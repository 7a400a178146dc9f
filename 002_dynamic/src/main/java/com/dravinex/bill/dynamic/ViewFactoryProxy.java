/*
 * The base view factory for the billing screen. createActivityView takes the root from createView,
 * which is a white RelativeLayout unless a subclass overrides it, and gives it full-screen layout
 * params. Static helpers load images from class-path resources, convert dip to pixels, and report
 * the screen width.
 */
package com.dravinex.bill.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravinex.bill.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 计费页面的界面工厂：子类在createView的全屏背景上搭界面。图片从插件的class-path资源读取。
 */
public class ViewFactoryProxy {

	public static final String TAG = ViewFactoryProxy.class.getSimpleName();

	/**
	 * @return createView的结果，带有全屏(MATCH_PARENT)的LayoutParams
	 */
	public View createActivityView(Activity activity) {
		ViewGroup view = createView(activity);
		// An override may return null; null is then returned without layout params.
		if (view != null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return view;
	}

	/**
	 * @return 全屏的RelativeLayout背景
	 */
	protected ViewGroup createView(Context context) {
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.WHITE);
		return root;
	}

	/**
	 * 读取插件的图片资源
	 * @param name class-path中的路径，如"drawable/bill_close.png"
	 * @return 图片，读不到时为null
	 */
	public static Drawable getDrawable(Context context, String name) {
		// The image is found through this class's class loader, so name is a path inside the class
		// path, not an Android resource ID.
		InputStream is = ViewFactoryProxy.class.getClassLoader().getResourceAsStream(name);
		if (is == null) {
			Log.e(TAG, "can not find " + name);
			return null;
		}
		try {
			return DrawableFactory.decodeStream(context.getResources(), is, null);
		} catch (IOException e) {
			Log.e(TAG, "can not read " + name, e);
			return null;
		} finally {
			try {
				// Closed in finally whether decoding returned an image, returned null or threw; a
				// failure to close is ignored.
				is.close();
			} catch (IOException e) {
				// ignore.
			}
		}
	}

	/**
	 * @param dip 以dip为单位的值
	 * @return 像素值
	 */
	public static int getDimensionValue(Context context, float dip) {
		// For example, 48 dip at density 2.0 gives 96 pixels. The cast truncates, so 1.5 dip at
		// density 1.5 gives 2 (from 2.25).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/** 屏幕宽度，像素 */
	public static int getWidth() {
		// Uses the system Resources, so no Context is needed; the width follows the current
		// orientation.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
