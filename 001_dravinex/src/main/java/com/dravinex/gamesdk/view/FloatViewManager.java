/*
 * Keeps one process-wide set of four overlay views (idle icon, circle, bird and right-side menu)
 * in the WindowManager and switches which one is visible as the player drags or taps.
 * createFloatView adds all four with a single shared LayoutParams object, so every view is placed
 * at the same x and y. removeFloatView takes them out again, and isWindowShowing reports whether
 * all four exist. onTouch drives a small state machine held in currentFloat: dragging shows the
 * bird, releasing snaps the icon to the nearer side and stores the side and height in ZQConfig,
 * and a short tap opens the menu. Small flags and values are kept in separate SharedPreferences
 * files.
 */
package com.dravinex.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.utils.DensityUtil;
import com.dravinex.gamesdk.utils.HttpUtil;

/**
 * 浮动图标管理器
 */
@SuppressWarnings("deprecation")
public class FloatViewManager implements View.OnTouchListener,View.OnClickListener, HttpUtil.ResponseListener {
    private Context context;
    private WindowManager windowManager;
    /** 浮动图标参数*/
    public WindowManager.LayoutParams getFloatViewLayoutParams() {
        // Returns the one LayoutParams object shared by all four views; it is null until
        // createFloatView has reached the point where it builds it.
        return iconParams;
    }

    private WindowManager.LayoutParams iconParams;
    /**
     * States kept in currentFloat: idle is the visible docked icon, circle is set by
     * showCircleFloat, bird is used while the icon is dragged away from the edges, and idle_move
     * while a drag stays within a small margin of a side edge; switchState treats hide as the icon
     * tucked at an edge.
     */
    public static final int float_hide = 1;
    public static final int float_idle = 0;
    public static final int float_open = 2;
    public static final int float_bird = 4;
    public static final int float_idle_move = 5;
    public static final int float_circle = 3;
    /**
     * Preference file names and keys; each stored value lives in its own SharedPreferences file
     * under a single key.
     */
    public static final String ZQ_GIRL_CIRCLE_SHOW_TIME_NAME = "zq_girl_show_time_name";
    public static final String ZQ_GIRL_CIRCLE_SHOW_TIME_KEY = "zq_girl_show_time_key";
    // 珍气Girl的ID
    public static final String ZQ_GIRL_SHOW_ID_NAME = "zq_girl_show_id_name";
    public static final String ZQ_GIRL_SHOW_ID_KEY = "zq_girl_show_id_key";
    //判断是否第一次有新精灵
    private static final String HAS_NEW_ZQ_GIRL_NAME = "has_new_zq_girl_name";
    private static final String HAS_NEW_ZQ_GIRL_KEY = "has_new_zq_girl_key";
    //判断隐藏精灵标志
    private static final String HIDE_ZQ_GIRL_FLAG_NAME = "hide_zq_girl_name";
    private static final String HIDE_ZQ_GIRL_FLAG_KEY = "hide_zq_girl_key";
    private FloatView floatIcon;
    /** 显示Menu*/
    private ZqGirlRightFloatView zqGirlRightFloatView;
    /** 显示珍气Bird*/
    private ZqGirlBirdFloatView birdFloatView;
    /** 显示珍气Menu*/
    private ZqGirlCircleFloatView circleFloatView;
    /** 当前图标显示状态*/
    private int currentFloat;
    /** 屏幕高度和宽度*/
    private int screenWidth, screenHeight;
    /** Float图标的左右默认显示位*/
    private int floatX , floatY;
    /** Float图标的左右默认位*/
    private boolean isLeft;
    /**
     * Created once by getInstance; it keeps the Context passed on that first call and ignores
     * contexts passed later.
     */
    private static FloatViewManager defaultInstance;
    private FloatViewManager(Context context){
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    /**
     * 获得浮动图标管理器实例
     */
    public static FloatViewManager getInstance(Context context){
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from creating two managers.
        if (null == defaultInstance){
            synchronized (FloatViewManager.class) {
                if (null == defaultInstance){
                    defaultInstance = new FloatViewManager(context);
                }
            }
        }
        return defaultInstance;
    }
    public void createFloatView(){
        // Clears any drag flag left over from an earlier touch sequence.
        isMoving = false;
        // When the views already exist, this only resets to the idle icon at its current position.
        if (!isWindowShowing()){
            DisplayMetrics dm  = new DisplayMetrics();
            // 取得默认显示器
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Side and height come from ZQConfig, where ACTION_UP stores them after each drag; x
            // is 0 for the left edge or the full screen width for the right.
            isLeft = ZQConfig.getAppConfig(context).isFloatLeft();
            floatY = ZQConfig.getAppConfig(context).getFloatY();
            if (isLeft){
                floatX = 0;
                currentFloat = float_idle;
            }else {
                floatX = screenWidth;
                currentFloat = float_idle;
            }
            // A stored height of 0 is treated as unset and replaced by a fifth of the screen
            // height, e.g. a 1920 px tall screen gives y = 384.
            if (floatY == 0){
                floatY = screenHeight/5;
            }
            floatIcon = new FloatView(context);
            //珍气圆球
            circleFloatView = new ZqGirlCircleFloatView(context);
            //珍气Bird
            birdFloatView = new ZqGirlBirdFloatView(context);
            //珍气菜单
            zqGirlRightFloatView = new ZqGirlRightFloatView(context);

            // One params object for all four views: wrap-content size at (floatX, floatY), a
            // system alert window so it floats over the game, and not focusable so key input still
            // goes to the game's activity.
            iconParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    floatX, floatY, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
            // Left and top gravity make x and y offsets from the top-left corner, which is why x =
            // 0 and x = screenWidth pin the icon to the two sides.
            iconParams.gravity = Gravity.LEFT | Gravity.TOP;

            // Touches on these three views all arrive in onTouch below; birdFloatView gets no
            // listener here.
            floatIcon.setOnTouchListener(this);
            circleFloatView.setOnTouchListener(this);
            zqGirlRightFloatView.setOnTouchListener(this);
            // From Android 6.0 the overlay permission must be granted before addView; without it
            // the four fields are set back to null, so isWindowShowing stays false and later show
            // calls do nothing.
            if (Build.VERSION.SDK_INT >= 23) { // 6.0及以上
                if (Settings.canDrawOverlays(context)) {
                    windowManager.addView(circleFloatView, iconParams);
                    windowManager.addView(floatIcon, iconParams);
                    windowManager.addView(birdFloatView, iconParams);
                    windowManager.addView(zqGirlRightFloatView, iconParams);
                    // All four views start hidden; showIdle then makes only the icon visible and
                    // sets the idle state.
                    floatIcon.setVisibility(View.GONE);
                    circleFloatView.setVisibility(View.GONE);
                    birdFloatView.setVisibility(View.GONE);
                    zqGirlRightFloatView.setVisibility(View.GONE);
                    showIdle();
                } else {
                    floatIcon = null;
                    circleFloatView = null;
                    birdFloatView = null;
                    zqGirlRightFloatView = null;
                }
            } else { // 6.0以下
                windowManager.addView(circleFloatView, iconParams);
                windowManager.addView(floatIcon, iconParams);
                windowManager.addView(birdFloatView, iconParams);
                windowManager.addView(zqGirlRightFloatView, iconParams);
                floatIcon.setVisibility(View.GONE);
                circleFloatView.setVisibility(View.GONE);
                birdFloatView.setVisibility(View.GONE);
                zqGirlRightFloatView.setVisibility(View.GONE);
                showIdle();
            }
        }else {
            showIdle();
        }
    }
    /**
     * Registers this manager as HttpUtil's response listener before calling the SDK getters for
     * the uid, access token and game settings.
     */
    public void requestInfor(Context context){
        HttpUtil.getInstance().setResponseListener(this);
        ZQGameSDK.getInstance().getLoginUid();
        ZQGameSDK.getInstance().getLoginAccessToken();
        ZQGameSDK.getInstance().getZqGameSetting();
    }
    public void removeFloatView(){
        Log.i("qjq", "remove floatView");
        // Without overlay permission on 6.0 and above, createFloatView added nothing, so there is
        // nothing to remove.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return;
        }
        // Each view is removed and nulled on its own, so a repeated call does nothing more;
        // afterwards isWindowShowing is false.
        if (null != floatIcon){
            windowManager.removeView(floatIcon);
            floatIcon = null;
        }
        if (null != circleFloatView){
            windowManager.removeView(circleFloatView);
            circleFloatView = null;
        }
        if (null != birdFloatView){
            windowManager.removeView(birdFloatView);
            birdFloatView = null;
        }
        if (null != zqGirlRightFloatView){
            windowManager.removeView(zqGirlRightFloatView);
            zqGirlRightFloatView = null;
        }
    }
    /**
     * Time of the last ACTION_DOWN made in the idle state, used for the 150 ms tap check on
     * release.
     */
    private long firstClick = 0;
    /**
     * Raw pointer position and window position at touch-down; a move sets the position to param +
     * (raw now − last). E.g. down at raw (100, 500) with params (0, 400), then a move to (160,
     * 520), gives x = 60, y = 420.
     */
    int lastX,lastY;
    int paramX,paramY;
    /**
     * Activity registered through setGirlInforActivity; any new touch on the overlay finishes it.
     */
    public Activity girlInforActivity = null;
    /**
     * Time of the last move or release, exposed through getStartTime.
     */
    private long startTime = 0;
    private boolean isMoving = false;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                isMoving = false;
                // Outside idle, firstClick is set to −150, so at release now − firstClick is far
                // over 150 ms and the menu is not opened from that touch.
                if (getCurrentFloat() != float_idle){
                    firstClick = -150;
                }else{
                    firstClick = System.currentTimeMillis();
                }
                lastX = (int)event.getRawX();
                lastY = (int)event.getRawY();
                // Position at touch start; each move is applied relative to it rather than
                // accumulated step by step.
                paramX = iconParams.x;
                paramY = iconParams.y;
                floatIcon.requestLayout();
                floatIcon.invalidate();
                if (girlInforActivity != null){
                    finishGirlInforActivity();
                }

                break;
            }
            case MotionEvent.ACTION_MOVE:{
                setStartTime(System.currentTimeMillis());
                isMoving = true;
                // Only the idle, bird and idle_move states follow the finger; the circle and the
                // menu stay where they are.
                if (getCurrentFloat() == float_bird||getCurrentFloat() == float_idle ||
                        getCurrentFloat() == float_idle_move){
                    int px = (int)event.getRawX() - lastX;
                    int py = (int)event.getRawY() - lastY;
                    iconParams.x = paramX + px;
                    iconParams.y = paramY + py;
                    if (getCurrentFloat() == float_bird){
                        updateViewPosition(birdFloatView);
                    } else if (getCurrentFloat() == float_idle){
                        updateViewPosition(floatIcon);
                    }
                    // Near either side edge the state becomes idle_move; anywhere else, the first
                    // move out of idle switches to the bird view, which from then on is the view
                    // repositioned.
                    if (iconParams.x <= DensityUtil.px2dip(context, 5) ||
                            iconParams.x >= getScreenWidth()-DensityUtil.px2dip(context, 5)){
                        setCurrentFloat(float_idle_move);

                    } else {
                        if (getCurrentFloat() != float_bird){
                            showBirdFly();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                isMoving = false;
                 setStartTime(System.currentTimeMillis());
                // A release within 3 dp of the touch-down point on both axes counts as a tap and
                // goes to switchState instead of snapping.
                if ((Math.abs(event.getRawX()-lastX) < DensityUtil.dip2px(context, 3))
                        &&(Math.abs(event.getRawY()-lastY) < DensityUtil.dip2px(context, 3))){
                    switchState();
                }else{
                    if (currentFloat == float_idle || currentFloat == float_bird ||
                            currentFloat == float_idle_move){
                        if (currentFloat != float_idle){
                            showIdle();
                        }
                        // Snaps to the nearer side: with a 1080 px screen, x = 540 goes to 0
                        // (left) and x = 541 goes to 1080 (right). The side and height are saved
                        // so that createFloatView restores them next time.
                        if (iconParams.x <= screenWidth / 2){
                            iconParams.x = 0;
                            isLeft = true;
                        }else{
                            iconParams.x = screenWidth;
                            isLeft = false;
                        }
                        ZQConfig.getAppConfig(context).setIsFloatLeft(isLeft);
                        ZQConfig.getAppConfig(context).setFloatY(iconParams.y);
                        updateViewPosition(floatIcon);
                    }
                }
                // The menu opens only when the state is idle at release, the touch began in idle
                // at most 150 ms earlier, and x lies within the screen.
                if (getCurrentFloat() == float_idle){
                    if (System.currentTimeMillis() - firstClick <= 150 &&
                            iconParams.x >= 0 &&
                            iconParams.x <= getScreenWidth()){
                        showOpenMenu();
                    }
                }
                break;
            }
        }
        return false;
    }
    /**
     * Each show method makes exactly one of the four views visible, hides the other three and
     * moves the shown view to the shared params; all of them do nothing while the views are not in
     * the window.
     */
    public void showIdle(){
        if (isWindowShowing()){
            floatIcon.setVisibility(View.VISIBLE);
            circleFloatView.setVisibility(View.GONE);
            birdFloatView.setVisibility(View.GONE);
            zqGirlRightFloatView.setVisibility(View.GONE);
            setCurrentFloat(float_idle);
            floatIcon.setHide(false);
            updateViewPosition(floatIcon);
        }
    }
    public void showCircleFloat(){
        if (isWindowShowing()){
            floatIcon.setVisibility(View.GONE);
            birdFloatView.setVisibility(View.GONE);
            zqGirlRightFloatView.setVisibility(View.GONE);
            circleFloatView.setVisibility(View.VISIBLE);
            setCurrentFloat(float_circle);
            updateViewPosition(circleFloatView);
        }
    }
    /**
     * Unlike the other show methods, this one does not change currentFloat; it then asks the menu
     * view to open.
     */
    public void showOpenMenu(){
        if (isWindowShowing()){
            floatIcon.setVisibility(View.GONE);
            circleFloatView.setVisibility(View.GONE);
            zqGirlRightFloatView.setVisibility(View.VISIBLE);
            birdFloatView.setVisibility(View.GONE);
            updateViewPosition(zqGirlRightFloatView);
            zqGirlRightFloatView.openRightView();
        }
    }
    public void showBirdFly(){
        if (isWindowShowing()){
            floatIcon.setVisibility(View.GONE);
            circleFloatView.setVisibility(View.GONE);
            zqGirlRightFloatView.setVisibility(View.GONE);
            birdFloatView.setVisibility(View.VISIBLE);
            setCurrentFloat(float_bird);
            birdFloatView.openBirdFlyView();
            updateViewPosition(birdFloatView);
        }
    }
    /**
     * Only the docked idle icon is asked to hide itself; FloatWindowService calls this on each
     * poll while the state is idle.
     */
    public void autoHideIdleView(){
        Log.i("FloatViewManager", "currentFloat:" + getCurrentFloat() + "isShow:" + isWindowShowing());
        if (isWindowShowing()){
            if (getCurrentFloat() == float_idle){
                floatIcon.autoHideView();
            }
        }
    }
    /**
     * All views share iconParams, so this applies the current x and y to whichever view is passed.
     */
    private void updateViewPosition(View view){
        windowManager.updateViewLayout(view, iconParams);
    }

    /**
     * Handles a tap. From hide, the icon comes back from whichever half of the screen it sits in.
     * From bird or idle_move it returns to idle. Other states are left as they are. The icon is
     * re-laid out and redrawn in every case.
     */
    public void switchState(){
        switch (getCurrentFloat()) {
            case float_hide: {
                if (getFloatViewLayoutParams().x < getScreenWidth()/2){
                    floatIcon.idleFromLeftHide();
                }else{
                    floatIcon.idleFromRightHide();
                }
                break;
            }
            case float_bird:
            case float_idle_move: {
                showIdle();
                break;
            }
            default:
                break;
        }
        floatIcon.requestLayout();
        floatIcon.invalidate();
    }
    /**
     * True only when all four views exist, that is, between a createFloatView that had permission
     * and the next removeFloatView.
     */
    public boolean isWindowShowing(){
        return floatIcon != null && circleFloatView != null&& birdFloatView!=null && zqGirlRightFloatView!=null;
    }

    /**
     * 用户信息接口
     */
    @Override
    public void onClick(View v) {
        // Resets the state to idle before opening the SDK's user screen.
        currentFloat = float_idle;
        ZQGameSDK.getInstance().showUser();
    }

    /**
     * Called on each service poll, but acts only when the display width has changed, e.g. after a
     * rotation.
     */
    public void changeFloatView(){
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return;
        }
        DisplayMetrics dm  = new DisplayMetrics();
        // 取得默认显示器
        windowManager.getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels != screenWidth){
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
            if (isLeft){
                floatX = 0;
            }else{
                floatX = screenWidth;
            }
            // Rescales the height with the new size, multiplying before the integer division: y =
            // 600 after turning 1080x1920 into 1920x1080 gives 600 * 1080 / 1920 = 337.
            floatY = iconParams.y * screenHeight / screenWidth;
            ZQConfig.getAppConfig(context).setFloatY(floatY);
            iconParams.x = floatX;
            iconParams.y = floatY;
            updateViewPosition(floatIcon);
        }
    }

    public int getCurrentFloat() {
        return currentFloat;
    }

    public void setCurrentFloat(int currentFloat) {
        this.currentFloat = currentFloat;
    }
    /**
     * Reads the width fresh from the launcher activity's display metrics on each call, while the
     * screenWidth field is only refreshed in createFloatView and changeFloatView.
     */
    public int getScreenWidth(){
        return ZQGameSDK.getInstance().getLauncherActivity().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * commit writes synchronously; getZqGirlVid reads the value back and returns −1 when nothing
     * was stored.
     */
    public void setZqGirlVid(int vid){
        SharedPreferences preferences = context.getSharedPreferences(ZQ_GIRL_SHOW_ID_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(ZQ_GIRL_SHOW_ID_KEY, vid);
        edit.commit();
    }
    public int getZqGirlVid(){
        SharedPreferences preferences = context.getSharedPreferences(ZQ_GIRL_SHOW_ID_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(ZQ_GIRL_SHOW_ID_KEY, -1);
    }
    /**
     * When no value was stored, hasNewZqGirl and getHideMenuZqGirl return false and
     * getCloseCircleTime returns −1.
     */
    public void setHasNewZqGirl(boolean has){
        SharedPreferences preferences = context.getSharedPreferences(HAS_NEW_ZQ_GIRL_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(HAS_NEW_ZQ_GIRL_KEY, has);
        edit.commit();
    }
    public boolean hasNewZqGirl(){
        SharedPreferences preferences = context.getSharedPreferences(HAS_NEW_ZQ_GIRL_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(HAS_NEW_ZQ_GIRL_KEY, false);
    }
    public void setHideMenuZqGirl(boolean hide){
        SharedPreferences preferences = context.getSharedPreferences(HIDE_ZQ_GIRL_FLAG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(HIDE_ZQ_GIRL_FLAG_KEY, hide);
        edit.commit();
    }
    public boolean getHideMenuZqGirl(){
        SharedPreferences preferences = context.getSharedPreferences(HIDE_ZQ_GIRL_FLAG_NAME, Context.MODE_PRIVATE);
        return  preferences.getBoolean(HIDE_ZQ_GIRL_FLAG_KEY, false);
    }
    public void setCloseCircleTime(long time){
        SharedPreferences preferences = context.getSharedPreferences(ZQ_GIRL_CIRCLE_SHOW_TIME_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(ZQ_GIRL_CIRCLE_SHOW_TIME_KEY, time);
        edit.commit();
    }
    public long getCloseCircleTime(){
        SharedPreferences preferences = context.getSharedPreferences(ZQ_GIRL_CIRCLE_SHOW_TIME_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(ZQ_GIRL_CIRCLE_SHOW_TIME_KEY, -1);
    }
    public void setGirlInforActivity(Activity activity){
        girlInforActivity = activity;
    }

    /**
     * Finishes the registered activity if there is one; the reference itself is kept.
     */
    public void finishGirlInforActivity(){
        if (girlInforActivity != null){
            girlInforActivity.finish();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
