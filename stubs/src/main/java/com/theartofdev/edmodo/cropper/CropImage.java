package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper.CropImage). start() opens the system
 * image picker for CROP_IMAGE_ACTIVITY_REQUEST_CODE (the user picks an image: a result the host delivers);
 * getActivityResult() crops the picked image (a content or file Uri) to the requested aspect ratio, centred,
 * scales it to the requested size and writes it as a JPEG into a cache file, whose file Uri it gives.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2003;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2004;

    /** The request the picker's answer belongs to (one picker is open at a time). */
    private static ActivityBuilder pending;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Crops the image picked for the last start() as that request asked. */
    public static ActivityResult getActivityResult(Intent data) {
        ActivityBuilder request = pending;
        Uri source = data == null ? null : data.getData();
        if (request == null || source == null) {
            return new ActivityResult(null, new IllegalStateException("no image picked"));
        }
        try (InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : request.context.getContentResolver().openInputStream(source)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image == null) {
                throw new IOException("not an image: " + source);
            }
            int w = image.getWidth();
            int h = image.getHeight();
            int cw = w;
            int ch = w * request.aspectY / request.aspectX;
            if (ch > h) {
                ch = h;
                cw = h * request.aspectX / request.aspectY;
            }
            Bitmap cropped = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
            if (request.width > 0 && request.height > 0) {
                float scale = Math.min((float) request.width / cw, (float) request.height / ch);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cw * scale)),
                        Math.max(1, Math.round(ch * scale)), true);
            }
            File out = new File(request.context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    throw new IOException("can not write " + out);
                }
            }
            return new ActivityResult(Uri.fromFile(out), null);
        } catch (Exception e) {
            return new ActivityResult(null, e);
        }
    }

    /** The crop request's options. */
    public static final class ActivityBuilder {
        private Context context;
        private int aspectX = 1;
        private int aspectY = 1;
        private int width;
        private int height;

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Opens the system image picker; its answer comes to activity's onActivityResult. */
        public void start(Activity activity) {
            context = activity.getApplicationContext();
            pending = this;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The crop's outcome: the cropped image's file Uri, or the error. */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
