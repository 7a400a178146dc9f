/*
 * Floating icon that, after a pause, slides half off the nearer screen edge while fading, and
 * slides back when revealed. The one-argument constructor inflates the icon layout into this view
 * and gets the shared FloatViewManager, which holds the idle or hidden state. autoHideView starts
 * AutoHideTask, which after five seconds hides the icon only if canHide is still set, so calling
 * setHide(false) first cancels that hide. HideToLeft and HideToRight close the eyes and mark the
 * state hidden. idleFromLeftHide and idleFromRightHide reverse them only from the hidden state,
 * opening the eyes and marking the state idle.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class FloatView extends LinearLayout {
    /**
     * Set while an auto-hide is pending; AutoHideTask hides only if it is still true after its
     * wait, and both hide methods clear it.
     */
    private boolean canHide = false;
    private View mainIdleView;
    /**
     * new Handler() binds to the Looper of the constructing thread, so that thread must have one.
     */
    private Handler handler;
    private FloatViewManager floatViewManager;
    private Handler mainThreadHandler;

    public FloatView(Context context) {
        super(context);
        floatViewManager = FloatViewManager.getInstance(context);
        init(context);
    }

    /**
     * Does not run init, so floatViewManager, both handlers and mainIdleView stay null; the
     * methods here that use them need the one-argument constructor.
     */
    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        if (handler == null) {
            handler = new Handler();
        }
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        initMainIdle(context);
    }

    public void HideAllView() {
        // mainIdleView holds what inflate returned with this view as root, which is the root
        // itself, so the whole FloatView becomes invisible.
        mainIdleView.setVisibility(View.INVISIBLE);
    }

    public boolean isHide() {
        return canHide;
    }

    public void setHide(boolean hide) {
        this.canHide = hide;
    }

    // 浮动内容
    private void initMainIdle(Context context) {
        // Passing FloatView.this as root attaches the inflated layout as children and returns this
        // view, not the top element of the layout.
        mainIdleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_girl_main_idle"),
                FloatView.this);
    }

    public void idleFromLeftHide() {
        // Runs only from the hidden state; clearAnimation drops the hide animation, kept by
        // fillAfter, before the reverse one starts.
        if (floatViewManager.getCurrentFloat() == FloatViewManager.float_hide) {
            FrameLayout layout = ((FrameLayout) findViewById(ResourceUtil.getId(getContext(),
                    "idle_view_icon_main")));
            Animation animation = getLeftIdleAnimation();
            layout.clearAnimation();
            layout.startAnimation(animation);
            idleOpenEyes();
        }

    }

    public void idleFromRightHide() {
        if (floatViewManager.getCurrentFloat() == FloatViewManager.float_hide) {
            FrameLayout layout = ((FrameLayout) findViewById(ResourceUtil.getId(getContext(),
                    "idle_view_icon_main")));
            Animation animation = getRightIdleAnimation();
            layout.clearAnimation();
            layout.startAnimation(animation);
            idleOpenEyes();
        }
    }

    public void HideToLeft() {
        idleCloseEyes();
        FrameLayout layout = ((FrameLayout) findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main")));
        // setAnimation followed by startAnimation runs the 200 ms slide at once, and the state
        // becomes float_hide right away rather than when the animation ends.
        layout.setAnimation(getLeftHideAnimation());
        layout.startAnimation(layout.getAnimation());
        floatViewManager.setCurrentFloat(FloatViewManager.float_hide);
        // Clearing canHide lets the next autoHideView call start a new task.
        setHide(false);

    }

    public void HideToRight() {
        idleCloseEyes();
        Animation hideToRight = getRightHideAnimation();
        FrameLayout layout = ((FrameLayout) findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_main")));
        layout.setAnimation(hideToRight);
        layout.startAnimation(layout.getAnimation());
        floatViewManager.setCurrentFloat(FloatViewManager.float_hide);
        setHide(false);

    }

    /**
     * Moves the icon left by half the width of the open-eyes bitmap while fading it to half
     * opacity over 200 ms, and fillAfter keeps it there. E.g. a 120 px bitmap ends 60 px left of
     * its layout position.
     */
    private Animation getLeftHideAnimation() {
        Bitmap bitmap = getIdleBitmap();
        AnimationSet animationSet = new AnimationSet(true);
        // 位移动画
        TranslateAnimation animation = new TranslateAnimation(0, -bitmap.getWidth() / 2, 0, 0);
        animation.setDuration(200);// 设置动画持续时间
        animation.setFillAfter(true);
        // 透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Reverse of getLeftHideAnimation: starts half a bitmap width to the left at half opacity and
     * returns to the layout position at full opacity.
     */
    private Animation getLeftIdleAnimation() {
        Bitmap bitmap = getIdleBitmap();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(-bitmap.getWidth() / 2, 0, 0, 0);
        animation.setDuration(200);// 设置动画持续时间
        animation.setFillAfter(true);
        // 透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    /**
     * Mirror of the left hide: the icon moves right by half the bitmap width and fades to half
     * opacity.
     */
    private Animation getRightHideAnimation() {
        Bitmap bitmap = getIdleBitmap();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(0, (bitmap.getWidth()) / 2, 0, 0);
        animation.setDuration(200);// 设置动画持续时间
        animation.setFillAfter(true);
        // 透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;

    }

    /**
     * Reverse of getRightHideAnimation, bringing the icon back from half a bitmap width to the
     * right.
     */
    private Animation getRightIdleAnimation() {
        Bitmap bitmap = getIdleBitmap();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(bitmap.getWidth() / 2, 0, 0, 0);
        animation.setDuration(200);// 设置动画持续时间
        animation.setFillAfter(true);
        // 透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;

    }

    public void autoHideView() {
        if (!isHide()) {
            // A new task starts only when none is pending, because onPreExecute sets canHide
            // before the wait begins.
            new AutoHideTask().execute();
        }
    }

    // 显示展开头像(IDLE状态)
    public void idleOpenEyes() {
        ImageView open = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_open"));
        ImageView close = (ImageView) mainIdleView.findViewById(ResourceUtil
                .getId(getContext(), "idle_view_icon_close"));
        open.setVisibility(View.VISIBLE);
        close.setVisibility(View.INVISIBLE);
        // Opening the eyes is the step that returns the manager to float_idle, which AutoHideTask
        // requires before it hides again.
        floatViewManager.setCurrentFloat(FloatViewManager.float_idle);
    }

    // 显示闭合头像(IDLE状态)
    public void idleCloseEyes() {
        ImageView open = (ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(), "idle_view_icon_open"));
        ImageView close = (ImageView) mainIdleView.findViewById(ResourceUtil
                .getId(getContext(), "idle_view_icon_close"));
        open.setVisibility(View.INVISIBLE);
        close.setVisibility(View.VISIBLE);
    }

    /**
     * Both the hide and reveal offsets come from this bitmap, so the open-eyes ImageView must hold
     * a BitmapDrawable.
     */
    public Bitmap getIdleBitmap() {
        BitmapDrawable draw = (BitmapDrawable) ((ImageView) mainIdleView.findViewById(ResourceUtil.getId(getContext(),
                "idle_view_icon_open"))).getDrawable();
        return draw.getBitmap();
    }

    private class AutoHideTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the wait and marks the hide as pending.
            setHide(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Waits five seconds on the background thread by polling the clock, so the UI thread
            // is not held.
            long prev = System.currentTimeMillis();
            while (System.currentTimeMillis() - prev < 5000) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.i("qjq", "canHide:" + isHide());
            // The hide is skipped if setHide(false) was called during the wait, if the icon is not
            // idle, or if the window is not showing.
            if (isHide()) {
                Log.i("qjq", "auto hide---state:" + floatViewManager.getCurrentFloat());
                int paramsX = floatViewManager.getFloatViewLayoutParams().x;
                if (floatViewManager.getCurrentFloat() == FloatViewManager.float_idle
                        && floatViewManager.isWindowShowing()) {
                    // Picks the edge by comparing the window x position with half the screen
                    // width; an x of exactly half hides toward neither side.
                    if (paramsX < floatViewManager.getScreenWidth() / 2) {
                        Log.i("qjq", "hide to left");
                        HideToLeft();
                    } else if (paramsX > floatViewManager.getScreenWidth() / 2) {
                        Log.i("qjq", "hide to right");
                        HideToRight();
                    }
                }
            }
        }

    }
}
