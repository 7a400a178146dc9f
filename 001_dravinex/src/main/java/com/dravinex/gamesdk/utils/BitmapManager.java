/*
 * Loads an avatar into an ImageView. An empty address shows the fixed default bitmap at once. Any
 * other address goes to the shared ImageLoader, with options that cache the image and show the
 * default while loading or on failure.
 */
package com.dravinex.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 头像加载：地址为空时显示默认图，否则经Universal Image Loader(ZQGameSDK.init中初始化)加载，
 * 加载中和失败时显示默认图
 */
public class BitmapManager {

    private final Bitmap defaultBmp;

    public BitmapManager(Bitmap defaultBmp) {
        this.defaultBmp = defaultBmp;
    }

    public void loadBitmap(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(defaultBmp);
            return;
        }
        // Wrapping the bitmap with the view's resources lets the drawable scale by the screen
        // density.
        BitmapDrawable defaultDrawable = new BitmapDrawable(imageView.getResources(), defaultBmp);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
