/*
 * Shows a round avatar float that shakes a given picture sideways and returns the manager to its
 * idle float after eight seconds. showZqGirlPic sets the bitmap, starts the shake if none runs,
 * writes the current time as both the manager's start time and close-circle time, and launches a
 * background task. That task marks the view hidden, waits on a worker thread until eight seconds
 * have passed since the manager's start time, then calls showIdle on the UI thread.
 */
package com.dravinex.gamesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZqGirlCircleFloatView extends LinearLayout {
    /**
     * Each auto-hide task sets this to true before waiting; nothing in this class sets it back to
     * false.
     */
    private boolean isHide = false;
    private FloatViewManager floatViewManager;

    public ZqGirlCircleFloatView(Context context) {
        super(context);
        floatViewManager = FloatViewManager.getInstance(context);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public ZqGirlCircleFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        this.isHide = hide;
    }

    private void init(Context context) {
        initCircleView(context);
    }

    /**
     * Holds inflate's result with this as root, which is this view itself; it stays null if only
     * the attribute-set constructor ran, which clearCirclePicAnimation checks for.
     */
    private View circleView;

    @SuppressLint("ClickableViewAccessibility")
    private void initCircleView(Context context) {
        setVisibility(View.INVISIBLE);
        circleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_circle_layout"), this);
    }

    public void showZqGirlPic(Bitmap bitmap) {
        // The layout's circlePic view must be a CircleImageView or this cast throws.
        CircleImageView circleImg = (CircleImageView) circleView.findViewById(ResourceUtil.getId(getContext(), "circlePic"));
        circleImg.setImageBitmap(bitmap);
        if (circleImg.getAnimation() == null) {
            setCircleImageAnimation(circleImg);
        }
        long startTime = System.currentTimeMillis();
        floatViewManager.setStartTime(startTime);
        floatViewManager.setCloseCircleTime(startTime);
        new CircleViewAutoHideTask().execute();
    }

    /**
     * 清理头像view正在播放的动画
     */
    public void clearCirclePicAnimation() {
        if (circleView != null) {
            CircleImageView circleImg = (CircleImageView) circleView.findViewById(ResourceUtil.getId(getContext(), "circlePic"));
            circleImg.clearAnimation();
        }
    }

    private class CircleViewAutoHideTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            setHide(true);
            super.onPreExecute();
        }

        /**
         * The start time is read again on every pass, so a later showZqGirlPic moving it forward
         * extends the wait, e.g. a second picture at 5 s pushes the idle switch to 13 s.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // wait until 8 seconds have passed since the latest start time
            while (System.currentTimeMillis() - floatViewManager.getStartTime() < 8000) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread; each launched task makes this call once its wait ends.
            floatViewManager.showIdle();
        }
    }

    //从1到5来回摇摆,刚开始为0,按照0到5一个来回,
    private int count = 0;

    public void setCircleImageAnimation(final ImageView icon) {

        // Keeps a second call from starting another chain while the shake is running.
        if (icon.getAnimation() == null) {

            // Shifts 5 px right and back, 100 ms per leg, with fillAfter holding each end position
            // until the next leg starts.
            final TranslateAnimation leftTranslateAnimation = new TranslateAnimation(0, 5, 0, 0);
            leftTranslateAnimation.setDuration(100);
            leftTranslateAnimation.setFillAfter(true);

            final TranslateAnimation rightTranslateAnimation = new TranslateAnimation(5, 0, 0, 0);
            rightTranslateAnimation.setDuration(100);
            rightTranslateAnimation.setFillAfter(true);

            icon.startAnimation(leftTranslateAnimation);
            leftTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // count tallies finished rightward legs; after the fifth it reaches 5, so the
                    // chain stops and resets, giving five legs out and four back, about 900 ms,
                    // with the icon cleared back to rest.
                    count++;
                    icon.clearAnimation();
                    if (count <= 4) {
                        icon.startAnimation(rightTranslateAnimation);
                    } else {
                        count = 0;
                    }
                }
            });
            rightTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    icon.clearAnimation();
                    icon.startAnimation(leftTranslateAnimation);
                }
            });
        }
    }

}
