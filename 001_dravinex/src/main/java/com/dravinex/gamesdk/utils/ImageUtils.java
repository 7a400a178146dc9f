/*
 * Builds paths under the SDK folder on external storage and handles images: saving a bitmap as
 * JPEG, resolving a picked image's Uri to a file path, and decoding a file downscaled to fit a
 * box. The path helpers all derive from getRootPath, so changing it moves account screenshots and
 * portraits together.
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡上的SDK目录与图片处理
 */
public class ImageUtils {

    /** SD卡上SDK的目录，旧版本在此保存users.xml */
    public static String getRootPath() {
        // The returned path ends with a slash, so callers append file names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZQGame/";
    }

    /** 快速注册帐号截图的保存路径 */
    public static String getAccountPath(String acc) {
        return getRootPath() + acc + ".jpg";
    }

    /** 以JPEG保存图片，失败时抛出异常 */
    public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Only a missing folder that cannot be made is an error; a null parent means a bare file
        // name with no folder to create.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports failure by returning false rather than throwing, so that case
            // becomes an IOException here; the finally block closes the stream on both paths.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("can not compress " + filePath);
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static boolean isHaveSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 头像目录 */
    public static String getPortraitPath() {
        String path = getRootPath() + "Portrait/";
        // Creates the folder on each call; an existing folder is left as it is.
        new File(path).mkdirs();
        return path;
    }

    /** 从相册选择图片 */
    public static Intent enterMediaStore() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** 选中图片的文件路径，找不到时为null */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file Uris carry the path directly, content Uris are looked up in the media DATA column,
        // and any other scheme gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** 解码图片，不大于width × height */
    public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int sample = 1;
        // Doubles the sample while the next halving still stays at least the target size, so the
        // decode never drops below the box: a 4000×3000 file for 500×500 gives sample 4, decoding
        // at 1000×750.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect and fits both sides: 1000×750 into 500×500 scales by
        // 0.5 to 500×375; the min and max calls clamp rounding to the box and to at least 1 pixel.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, Math.min(w, width), Math.min(h, height), true);
    }
}
