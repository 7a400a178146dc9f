/*
 * Sets up the process-wide Universal Image Loader with default display options and cache limits.
 * getInstance returns a new stateless object on each call, so the configuration lives only in
 * ImageLoader.getInstance().
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderUtil {

    public static ImageLoaderUtil getInstance() {
        return new ImageLoaderUtil();
    }

    public void initImageLoader(Context mCtx) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);// 允许缓存
        builder.cacheOnDisk(true);// 允许在sd卡缓存
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);// 设置加载图片是否需要裁剪
        builder.showImageOnFail(null);// 设置图片加载失败显示图片
        builder.showImageOnLoading(null);// 设置图片加载过程显示图片
        builder.showImageForEmptyUri(null);// 设置图片地址为空显示的图片
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory but dropping alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 默认Bitmap.Config.ARGB_8888
        DisplayImageOptions options = builder.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                mCtx);
        config.memoryCache(new WeakMemoryCache());
        // Memory cache holds weak references and is capped at 2 * 1024 * 1024 = 2,097,152 bytes.
        config.memoryCacheSize(2 * 1024 * 1024);
        config.diskCacheFileCount(1000);
        // Disk cache is bounded both by 1000 files and by 50 * 1024 * 1024 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration configuration = config.build();
        // Applies the configuration to the shared ImageLoader, which must happen before any image
        // is displayed through it.
        ImageLoader.getInstance().init(configuration);
    }

}
