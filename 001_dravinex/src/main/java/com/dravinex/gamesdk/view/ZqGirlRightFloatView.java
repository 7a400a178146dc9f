/*
 * Builds the opened menu float: the constructor inflates the menu layout into this undrawn view
 * and wires its two buttons, and openRightView marks it as the manager's open float, makes the
 * left image return to idle on click, and flips the buttons in with staggered 3D rotations.
 * showGirlLocalPic and hideGirlPic show or hide the avatar button and its center image and store
 * that choice in the manager's hide-menu flag, which openRightView reads to hide or animate them.
 */
package com.dravinex.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.Rotate3dAnimation;

public class ZqGirlRightFloatView extends LinearLayout{
    private FloatViewManager floatViewManager;
    public ZqGirlRightFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * inflate with this as root returns this view itself, so lookups on it search the inflated
     * children.
     */
    private View mainRightView;

    public ZqGirlRightFloatView(Context context ) {
        super(context);
        floatViewManager=FloatViewManager.getInstance(context);
        init(context );
    }

    private void init(Context context ) {


        initRightView(context);
    }

    public View getMainRightView() {
        return mainRightView;
    }



    /**
     * Storing false in the hide flag makes the next openRightView animate these images instead of
     * hiding them.
     */
    public void showGirlLocalPic(Bitmap bitmap) {
        ImageView circImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
        ImageView centerImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
        centerImg.setVisibility(VISIBLE);
        circImg.setVisibility(VISIBLE);
        circImg.setImageBitmap(bitmap);
        floatViewManager.setHideMenuZqGirl(false);
    }

    private void initRightView(Context context) {

        setVisibility(View.INVISIBLE);
        mainRightView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(getContext(), "zq_girl_main_right"), this);
        ImageView mainOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(context, "zq_girl_btn_1"));
        // Calls showUser on the SDK instance, then switches the manager back to idle.
        mainOne.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("qjq","btn1 click");
                ZQGameSDK.getInstance().showUser();
                floatViewManager.showIdle();
            }
        });
        ImageView circImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(context, "zq_girl_btn_2"));
        circImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("qjq","btn1 click");
                floatViewManager.showIdle();
            }
        });

    }

    private Rotate3dAnimation getCenterOneAnimation() {
        ImageView centerImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
        // The drawable must be a BitmapDrawable; its bitmap size sets the rotation center, e.g.
        // 121 x 81 px gives (60, 40) after integer division.
        Bitmap bitmap = ((BitmapDrawable) (centerImg.getDrawable())).getBitmap();
        Rotate3dAnimation centerAnimation = getRotate3dAnimation(90, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 10.0f, false);
        // With these offsets the first button turns during 0 to 100 ms, the center image during
        // 100 to 200 ms and the avatar during 200 to 300 ms, each from 90 to 0 degrees at depth
        // 10.
        centerAnimation.setStartOffset(100);
        centerAnimation.setDuration(100);
        return centerAnimation;
    }

    private Rotate3dAnimation getBtnOneAnimation() {
        ImageView mainOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_1"));
        Bitmap bitmap = ((BitmapDrawable) (mainOne.getDrawable())).getBitmap();
        Rotate3dAnimation oneAnimation = getRotate3dAnimation(90, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 10.0f, false);
        oneAnimation.setDuration(100);
        return oneAnimation;
    }

    private Rotate3dAnimation getBtnTwoAnimation() {
        CircleImageView circImg = (CircleImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
        // The current icon must not be null here; openRightView checks it before calling.
        Bitmap bitmap = circImg.getCurrentIcon();
        Rotate3dAnimation twoAnimation = getRotate3dAnimation(90, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 10.0f, false);
        twoAnimation.setStartOffset(200);
        twoAnimation.setDuration(100);
        return twoAnimation;
    }

    private Rotate3dAnimation getRotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        return new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
    }


    public void openRightView() {
        floatViewManager.setCurrentFloat(FloatViewManager.float_open);
        ImageView mainLeft = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_main_left"));
        // Set again on every open, replacing the previous listener, so a click still calls
        // showIdle once.
        mainLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                floatViewManager.showIdle();

            }
        });

        ImageView mainOne = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_1"));
        mainOne.startAnimation(getBtnOneAnimation());
        boolean hide=floatViewManager.getHideMenuZqGirl();
        Log.i("qjq","hide:"+hide);
        ImageView  circImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
        ImageView centerImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
        // When the flag says hidden both images go GONE; otherwise each animates only if visible
        // and the avatar, which must be a CircleImageView for this cast, has an icon whose size
        // the animation needs.
        if (hide) {
            circImg.setVisibility(GONE);
            centerImg.setVisibility(GONE);
        }else {
            if (((CircleImageView) circImg).getCurrentIcon() != null) {
                if (circImg.getVisibility() == VISIBLE) {
                    circImg.startAnimation(getBtnTwoAnimation());
                }
                if (centerImg.getVisibility() == VISIBLE) {
                    centerImg.startAnimation(getCenterOneAnimation());
                }
            }
        }


    }

    public void hideGirlPic() {
        ImageView circImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_btn_2"));
        ImageView centerImg = (ImageView) mainRightView.findViewById(ResourceUtil.getId(getContext(), "zq_girl_center_1"));
        // GONE takes the images out of layout, and the true flag keeps later openRightView calls
        // hiding them until showGirlLocalPic runs.
        centerImg.setVisibility(GONE);
        circImg.setVisibility(GONE);
        floatViewManager.setHideMenuZqGirl(true);
    }


}
