/*
 * Builds a floating bird view with flapping wings: the constructor inflates the bird layout into
 * this layout, laid out but not drawn, and openBirdFlyView marks the bird as the manager's current
 * float and starts two endless wing loops. Each wing ping-pongs between two 150 ms rotations whose
 * end listeners start each other, mirrored so the left wing pivots on its top-right corner and the
 * right wing on its top-left. getBirdWidth and getBirdHeight measure without limits, so sizes are
 * available before the view is shown.
 */
package com.dravinex.gamesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.utils.ResourceUtil;

public class ZqGirlBirdFloatView extends LinearLayout {
    /**
     * Set only by the single-argument constructor, so openBirdFlyView relies on that constructor
     * having been used.
     */
    private FloatViewManager floatViewManager;

    public ZqGirlBirdFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * inflate with a non-null root attaches the layout and returns that root, so this field is
     * this view itself and findViewById on it searches the inflated children.
     */
    private View birdFlyView;

    public ZqGirlBirdFloatView(Context context) {
        super(context);
        floatViewManager = FloatViewManager.getInstance(context);
        init(context);
    }

    private void init(Context context) {
        Log.i("qjq", "create floatView");
        initBirdFlyView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBirdFlyView(Context context) {
        // INVISIBLE rather than GONE keeps the view measured and laid out while not drawn; nothing
        // in this class makes it visible.
        setVisibility(View.INVISIBLE);
        birdFlyView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_girl_bird_fly"), this);
        // Returning false leaves every touch unconsumed, so events pass on to other handlers.
        birdFlyView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    public int getBirdWidth() {
        // UNSPECIFIED lets the view report the size its content wants; measuring on each call
        // keeps the result current.
        birdFlyView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return birdFlyView.getMeasuredWidth();
    }

    public int getBirdHeight() {
        birdFlyView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return birdFlyView.getMeasuredHeight();
    }

    private void startLeftWingAnimation() {
        final ImageView leftWing = (ImageView) birdFlyView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_body_left_wing"));
        // The wing drawable must be a BitmapDrawable or this cast throws; the bitmap's width
        // places the pivot at the image's right edge.
        Bitmap bitmap = ((BitmapDrawable) (leftWing.getDrawable())).getBitmap();
        // Skips setup while a loop runs, so repeated openBirdFlyView calls don't stack a second
        // chain; the loop keeps an animation set because each end handler starts the next swing.
        if (leftWing.getAnimation() == null) {
            leftWing.clearAnimation();
            // Swings from 20 to -40 degrees around (bitmap width, 0), e.g. a 64 px wide image
            // pivots at x = 64.
            final Animation leftWingDownAnimation = wingAnimation(20f, -40f, bitmap.getWidth(), 0);
            leftWingDownAnimation.setDuration(150);
            leftWingDownAnimation.setFillAfter(true);
            final Animation leftWingUpAnimation = wingAnimation(-40f, 20f, bitmap.getWidth(), 0);
            leftWingUpAnimation.setFillAfter(true);
            leftWingUpAnimation.setDuration(150);
            leftWing.startAnimation(leftWingDownAnimation);
            leftWingDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing detaches the finished swing before the opposite one starts; the two
                    // listeners repeat forever at 300 ms per full flap.
                    leftWing.clearAnimation();
                    leftWing.startAnimation(leftWingUpAnimation);
                }
            });
            leftWingUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftWing.clearAnimation();
                    leftWing.startAnimation(leftWingDownAnimation);
                }
            });
        }
    }

    private void startRightWingAnimation() {
        final ImageView rightWing = (ImageView) birdFlyView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_body_right_wing"));
        if (rightWing.getAnimation() == null) {
            rightWing.clearAnimation();
            // Mirror of the left wing: -20 to 40 degrees about the top-left corner (0, 0), so no
            // bitmap size is needed.
            final Animation rightWingDownAnimation = wingAnimation(-20f, 40f, 0, 0);
            rightWingDownAnimation.setDuration(150);
            rightWingDownAnimation.setFillAfter(true);
            final Animation rightWingUpAnimation = wingAnimation(40f, -20f, 0, 0);
            rightWingUpAnimation.setFillAfter(true);
            rightWingUpAnimation.setDuration(150);
            rightWing.startAnimation(rightWingDownAnimation);
            rightWingDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightWing.clearAnimation();
                    rightWing.startAnimation(rightWingUpAnimation);
                }
            });
            rightWingUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightWing.clearAnimation();
                    rightWing.startAnimation(rightWingDownAnimation);
                }
            });
        }
    }

    public void openBirdFlyView() {
        floatViewManager.setCurrentFloat(FloatViewManager.float_bird);
        startLeftWingAnimation();
        startRightWingAnimation();
    }

    private Animation wingAnimation(float fromDegrees, float toDegrees, int pivotX, int pivotY) {
        // This RotateAnimation constructor takes the pivot as absolute pixels within the wing
        // view, not as fractions.
        return new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
    }
}
