package com.dravinex.gamesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.sgzccz.FullscreenActivity;
import com.dravinex.sgzccz.Host;
import com.dravinex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The float icon over the game, and the rules of FloatViewManager. */
@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
    private final Host host = new Host();
    private View touched;

    /** Android steps a view's animation only while it draws; Robolectric's own runner would flap the bird's
     * wings (an endless pair of animations) within one idle, even once the bird is hidden. */
    @Before
    public void setUp() {
        ShadowView.setUseRealViewAnimations(true);
        ReflectionHelpers.setStaticField(FloatViewManager.class, "defaultInstance", null);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
    }

    private void login() {
        StandInServer.call("com.dravinex.standin.AccountService", "reset");
        StandInServer.call("com.dravinex.standin.AccountService", "addAccount", "13800138000", "abc123", "玩家", 2, "13800138000");
        assertEquals(0, ZQApiClient.getInstance().login("13800138000", "abc123").getStatus());
    }

    /** The shown float windows (the icon, its menu, the bird...). */
    private List<View> floatViews() {
        List<View> out = new ArrayList<>(host.windows());
        out.removeIf(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return out;
    }

    /** Which float views show, and where: "<view> x,y". */
    private List<String> floats() {
        List<String> out = new ArrayList<>();
        for (View v : floatViews()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
            out.add(v.getClass().getSimpleName() + " " + p.x + "," + p.y);
        }
        return out;
    }

    /** A finger at screen point x,y; as on Android, the whole gesture goes to the window it went down on. */
    private void touch(int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        touched = action == MotionEvent.ACTION_DOWN ? floatViews().get(0) : touched;
        touched.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The service's next poll of the running task. */
    private void poll() {
        host.settle();
        host.waitSeconds(0.5);
    }

    private FloatViewManager manager() {
        return FloatViewManager.getInstance(host.app);
    }

    /** A drag on the float view from x,y to the given points, a finger slower than a tap. */
    private void drag(int x, int y, int... to) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        host.waitSeconds(0.2);
        for (int i = 0; i < to.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, to[i], to[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, to[to.length - 2], to[to.length - 1]);
        host.settle();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        host.settle();
    }

    @Test
    public void floatIconFollowsTheGame() {
        host.start(FullscreenActivity.class);
        login();
        ZQConfig.getAppConfig(host.app).setIsFloatLeft(false);
        ZQConfig.getAppConfig(host.app).setFloatY(200);
        ZQGameSDK.getInstance().showFloatView();
        host.settle();
        assertEquals(List.of("FloatView 320,200"), floats());
        // Dragged away from the edges the bird flies; released in the left half it snaps left and is saved.
        touch(MotionEvent.ACTION_DOWN, 310, 210);
        host.waitSeconds(0.2);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        assertEquals(List.of("ZqGirlBirdFloatView 160,240"), floats());
        touch(MotionEvent.ACTION_MOVE, 40, 250);
        touch(MotionEvent.ACTION_UP, 40, 250);
        host.settle();
        assertEquals(List.of("FloatView 0,240"), floats());
        assertTrue(ZQConfig.getAppConfig(host.app).isFloatLeft());
        assertEquals(240, ZQConfig.getAppConfig(host.app).getFloatY());
        // Idle for 5 s it hides half off the side; a tap brings it back.
        host.waitSeconds(5.5);
        assertEquals(FloatViewManager.float_hide, manager().getCurrentFloat());
        Animation hide = host.find("idle_view_icon_main").getAnimation();
        hide.initialize(1, 1, 1, 1);
        hide.setStartTime(0);
        Transformation t = new Transformation();
        hide.getTransformation(1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(-((FloatView) touched).getIdleBitmap().getWidth() / 2f, m[Matrix.MTRANS_X], 0);
        assertEquals(0.5f, t.getAlpha(), 0);
        assertTrue(host.find("idle_view_icon_close").isShown());
        tap(5, 245);
        assertEquals(FloatViewManager.float_idle, manager().getCurrentFloat());
        assertTrue(host.find("idle_view_icon_open").isShown());
        assertEquals(List.of("FloatView 0,240"), floats());
        // A quick tap opens the menu; its user button opens the user centre, where the icon goes.
        tap(5, 245);
        assertEquals(List.of("ZqGirlRightFloatView 0,240"), floats());
        host.tap("zq_girl_btn_1");
        assertTrue(host.top() instanceof ZQUserActivity);
        poll();
        assertEquals(List.of(), floats());
        host.back();
        poll();
        assertEquals(List.of("FloatView 0,240"), floats());
        // The billing screen too, and logged out.
        ZQGameSDK.getInstance().pay("元宝", 6f, "A7", new java.util.HashMap<>(), (code, msg, ext) -> { });
        poll();
        assertEquals(List.of(), floats());
        host.back();
        poll();
        assertEquals(List.of("FloatView 0,240"), floats());
        ZQGameSDK.getInstance().logout((code, msg, ext) -> { });
        poll();
        assertEquals(List.of(), floats());
        login();
        poll();
        assertEquals(List.of("FloatView 0,240"), floats());
        ZQGameSDK.getInstance().showFloatView(); // started again (the login screen does too): still one poll loop
        host.settle();
        int polls = 0;
        for (Message q = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); q != null; q = ReflectionHelpers.getField(q, "next")) {
            polls += q.getCallback() != null && q.getCallback().getClass().getEnclosingClass() == FloatWindowService.class ? 1 : 0;
        }
        assertEquals(1, polls);
        ZQGameSDK.getInstance().hideFloatView();
        host.settle();
        poll();
        assertEquals(List.of(), floats());
    }

    @Test
    public void snapsByTheCentreLineTapsWithin150msScalesYOnRotation() {
        host.start(FullscreenActivity.class);
        login();
        ZQConfig.getAppConfig(host.app).setIsFloatLeft(true);
        ZQConfig.getAppConfig(host.app).setFloatY(100);
        ZQGameSDK.getInstance().showFloatView();
        host.settle();
        drag(10, 110, 100, 110, 170, 150);
        assertEquals(List.of("FloatView 0,140"), floats());
        drag(10, 150, 100, 150, 171, 150);
        assertEquals(List.of("FloatView 320,140"), floats());
        // A press held longer than 150 ms opens no menu.
        drag(315, 150, 315, 150);
        assertEquals(List.of("FloatView 320,140"), floats());
        assertEquals(FloatViewManager.float_idle, manager().getCurrentFloat());
        // Turned to landscape the icon keeps its side and its height in proportion.
        RuntimeEnvironment.setQualifiers("+land");
        poll();
        assertEquals(List.of("FloatView 470," + 140 * 320 / 470), floats());
        assertEquals(140 * 320 / 470, ZQConfig.getAppConfig(host.app).getFloatY());
    }
}
