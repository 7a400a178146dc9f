/*
 * Draws the bitmap set on the view as a circular picture inside a white ring. setImageBitmap and
 * setImageDrawable store the bitmap in icon. onDraw then turns the radius field, given in dp, into
 * pixels and has getCropCircleBitmap scale the bitmap, crop it to a centered square and mask it to
 * a circle. It paints a slightly larger white circle behind that picture. The first draw also
 * resizes the view through new layout params to fit the ring, which triggers another layout and
 * draw, and isMenu only changes how the picture is centered vertically.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.DensityUtil;
import com.dravinex.gamesdk.utils.ResourceUtil;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {

    /**
     * Marker for no radius: getCropCircleBitmap only crops to a square, without scaling, when it
     * receives exactly this value.
     */
    private static final int INVALID_RADIUS = -1;
    private Bitmap icon;
    private Paint picPaint;
    private Paint circlePaint;
    /**
     * Radius in dp; it stays at INVALID_RADIUS for the code-only constructor, while the XML
     * constructor reads custom_radius and falls back to 40.
     */
    private int radius = INVALID_RADIUS;
    private boolean isMenu = false;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs,ResourceUtil.getStyleableArray(context, "custom"));
            isMenu = typedArray.getBoolean(ResourceUtil.getStyleable(context, "custom_isMenu"), false);
            radius = typedArray.getInteger(ResourceUtil.getStyleable(context, "custom_radius"), 40);
            typedArray.recycle();
        }
        init();
    }

    public Bitmap getCurrentIcon() {
        return icon;
    }

    private void init() {
        if (circlePaint == null) {
            circlePaint = new Paint();
        }
        if (picPaint == null) {
            picPaint = new Paint();
        }
        resetCirclePaint();
        resetPicPaint();
    }

    /**
     * Replaces picPaint with a fresh anti-aliased Paint, but only when one already exists, so init
     * has to create it first.
     */
    private void resetPicPaint() {
        if (picPaint != null) {
            picPaint = new Paint();
            picPaint.setAntiAlias(true);
        }
    }

    private void resetCirclePaint() {
        if (circlePaint != null) {
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("canvasBitmap", "w:" + canvas.getWidth() + ",h:" + canvas.getHeight());
        if (icon != null) {
            int dpToPixelRadius = DensityUtil.dip2px(getContext(), radius);
            Bitmap scaledBitmap = getCropCircleBitmap(icon, dpToPixelRadius);
            // The outer circle is 2 dp wider than the cropped picture's radius, which leaves a
            // white ring around it. The view is then made size*2 wide, once: new layout params
            // lay it out and draw it again.
            int size = scaledBitmap.getWidth() / 2 + DensityUtil.dip2px(getContext(), 2.0F);
            if (getLayoutParams() == null || getLayoutParams().width != size * 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size * 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(params);
            }
            if (!isMenu) {
                drawOutCircle(canvas, size, size, size);
                // E.g. a 100 px picture with 2 dp equal to 6 px gives size 56: a ring of radius 56
                // centered at (56, 56), the picture drawn from (6, 6), in a view 112 px wide.
                canvas.drawBitmap(scaledBitmap, size - scaledBitmap.getWidth() / 2,
                        size - scaledBitmap.getHeight() / 2, picPaint);
            } else {
                // Measuring with unspecified specs (0 for both) makes getMeasuredHeight give the
                // natural content height, so the ring and picture are centered vertically rather
                // than at y = size.
                measure(0, 0);
                drawOutCircle(canvas, size, getMeasuredHeight() / 2, size);
                canvas.drawBitmap(scaledBitmap, size - scaledBitmap.getWidth() / 2,
                        getMeasuredHeight() / 2 - scaledBitmap.getHeight() / 2, picPaint);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted: any other drawable type throws ClassCastException,
        // and null fails on getBitmap.
        icon = ((BitmapDrawable) drawable).getBitmap();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        icon = bm;
        super.setImageBitmap(bm);
    }

    /**
     * Crops the longer side so a centered square remains. E.g. 300x200 gives a 200x200 bitmap
     * taken from x = 50, and a square input comes back as is. x is used only when height exceeds
     * width, and y only when width exceeds height.
     */
    private Bitmap getNormalCropBitmap(Bitmap normalDecode, int width, int height, int x, int y) {
        if (width > height) {
            return Bitmap.createBitmap(normalDecode, (width - height) / 2, y,
                    height, height);
        } else if (width < height) {
            return Bitmap.createBitmap(normalDecode, x, (height - width) / 2,
                    width, width);
        } else {
            return normalDecode;
        }
    }

    /**
     * Builds the round picture. When the shorter side is larger than dpToPixelRadius, the bitmap
     * is scaled so that side equals that value, then cropped to a centered square and masked to
     * the circle filling it. E.g. 400x200 with 100 is scaled to 200x100 and cropped to 100x100
     * from x = 50. A bitmap whose shorter side is at most the value is only cropped and never
     * enlarged.
     */
    private Bitmap getCropCircleBitmap(Bitmap bitmap, int dpToPixelRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap normalDecode = null;
        if (dpToPixelRadius == INVALID_RADIUS) {
            normalDecode = getNormalCropBitmap(bitmap, width, height, 0, 0);
        } else {
            if (Math.min(width, height) > dpToPixelRadius) {
                if (width > height) {
                    // Integer math keeps the aspect ratio: the long side shrinks by the same
                    // factor as the short one, with the result truncated.
                    int newWidth = dpToPixelRadius * width / height;
                    int newHeight = dpToPixelRadius;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    normalDecode = getNormalCropBitmap(scaledBitmap, newWidth, newHeight, 0, 0);
                } else if (width < height) {
                    int newWidth = dpToPixelRadius;
                    int newHeight = dpToPixelRadius * height / width;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    normalDecode = getNormalCropBitmap(scaledBitmap, newWidth, newHeight, 0, 0);
                } else {
                    int newWidth = dpToPixelRadius;
                    int newHeight = dpToPixelRadius;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    normalDecode = getNormalCropBitmap(scaledBitmap, newWidth, newHeight, 0, 0);
                }
            } else {
                if (Math.min(width, height) < dpToPixelRadius) {
                    normalDecode = getNormalCropBitmap(bitmap, width, height, 0, 0);
                } else {
                    normalDecode = getNormalCropBitmap(bitmap, width, height, 0, 0);
                }
            }
        }
        // A transparent ARGB_8888 bitmap the size of the square, so pixels outside the circle stay
        // transparent.
        Bitmap backgroundBmp = Bitmap.createBitmap(normalDecode.getWidth(), normalDecode.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBmp);
        // This opaque white disk is the destination that SRC_IN tests, and later draws keep pixels
        // only where it has alpha.
        drawOutCircle(canvas, backgroundBmp.getWidth() / 2, backgroundBmp.getHeight() / 2,
                backgroundBmp.getWidth() / 2);
        Paint paintPic = new Paint();
        paintPic.setColor(Color.WHITE);
        paintPic.setAntiAlias(true);
        paintPic.setFilterBitmap(true);
        paintPic.setDither(true);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paintPic.setXfermode(xfermode);
        canvas.drawCircle(backgroundBmp.getWidth() / 2, backgroundBmp.getHeight() / 2,
                backgroundBmp.getWidth() / 2,
                paintPic);
        // With SRC_IN the bitmap replaces the disk inside the circle and is dropped outside it;
        // both offsets are zero because the two bitmaps have the same size.
        canvas.drawBitmap(normalDecode, backgroundBmp.getWidth() / 2 - normalDecode.getWidth() / 2,
                backgroundBmp.getHeight() / 2
                        - normalDecode.getHeight() / 2, paintPic);
        return backgroundBmp;
    }

    /**
     * Fills a white circle centered at (x, y), using width as the radius.
     */
    private void drawOutCircle(Canvas canvas, int x, int y, int width) {
        Paint outCirclePaint = new Paint();
        outCirclePaint.setColor(Color.WHITE);
        outCirclePaint.setAntiAlias(true);
        outCirclePaint.setDither(true);
        outCirclePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, width, outCirclePaint);

    }
}
