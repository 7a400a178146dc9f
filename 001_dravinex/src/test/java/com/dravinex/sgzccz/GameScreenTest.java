package com.dravinex.sgzccz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.activity.ZQLoginActivity;
import com.dravinex.gamesdk.activity.ZQUserActivity;
import com.dravinex.sdk.SDKDelegate;
import com.dravinex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The game screen's jobs, started as the game does. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private final Host host = new Host();

    @SuppressWarnings("unchecked")
    private static List<String> reports() {
        return (List<String>) StandInServer.call("com.dravinex.standin.GameService", "reports");
    }

    @Test
    public void startLoadsGamePageInitsSdkAndReportsDevice() throws Exception {
        int before = reports().size();
        FullscreenActivity a = host.start(FullscreenActivity.class);
        assertTrue(shadowOf(Host.webView(a.getWindow().getDecorView())).getLastLoadedUrl().startsWith("https://login.game.example/"));
        assertSame(SDKDelegate.getInstance(), shadowOf(Host.webView(a.getWindow().getDecorView())).getJavascriptInterface("NativeSDKDelegate"));
        WebSettings settings = Host.webView(a.getWindow().getDecorView()).getSettings();
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs());
        assertTrue(host.newToasts().contains("初始化成功"));
        List<String> got = Collections.emptyList();
        for (int i = 0; i < 100 && got.isEmpty(); i++, Thread.sleep(50)) {
            got = reports().subList(before, reports().size());
        }
        assertTrue(got.toString(), got.stream().anyMatch(r -> r.matches("__OAID__=[^&]+")));
    }

    @Test
    public void backTwiceLeaves() {
        FullscreenActivity a = host.start(FullscreenActivity.class);
        host.newToasts();
        host.back();
        assertEquals(Collections.singletonList("再次点击即可退出"), host.newToasts());
        assertSame(a, host.top());
        host.back();
        assertNull(host.top());
    }

    @Test
    public void loginOpensLoginScreen() throws Exception {
        host.start(FullscreenActivity.class);
        ZQGameSDK.getInstance().logout((code, msg, ext) -> { }); // no auto-login left by another test
        host.js("NativeSDKDelegate", "Login", "onLogin");
        assertTrue(host.top() instanceof ZQLoginActivity);
    }

    @Test
    public void loginWithPermissionDeniedOnlyToasts() throws Exception {
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        FullscreenActivity a = host.start(FullscreenActivity.class);
        host.newToasts();
        host.js("NativeSDKDelegate", "Login", "onLogin");
        assertEquals(Collections.singletonList("请到设置里开启必要的权限，才能登录"), host.newToasts());
        assertSame(a, host.top());
    }

    @Test
    public void bannerShownAtBottomThenHidden() throws Exception {
        FullscreenActivity a = host.start(FullscreenActivity.class);
        FrameLayout box = a.findViewById(R.id.express_container);
        host.js("NativeSDKDelegate", "ShowBannerAD");
        assertEquals(1, box.getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) box.getChildAt(0).getLayoutParams()).gravity);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity);
        host.js("NativeSDKDelegate", "HideBannerAD");
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void rewardVideoCallsBackPage() throws Exception {
        host.start(FullscreenActivity.class);
        RecordingWebView.LOADED.clear();
        host.js("NativeSDKDelegate", "PlayAD", "cb");
        assertEquals(Collections.singletonList("javascript:cb('0')"), RecordingWebView.LOADED);
        // No ad, or the player skips it: the page hears "1" (no reward).
        try {
            TTAdNative.noFill = true;
            host.js("NativeSDKDelegate", "PlayAD", "cb");
            TTAdNative.noFill = false;
            TTRewardVideoAd.skip = true;
            host.js("NativeSDKDelegate", "PlayAD", "cb");
        } finally {
            TTAdNative.noFill = false;
            TTRewardVideoAd.skip = false;
        }
        assertEquals(List.of("javascript:cb('0')", "javascript:cb('1')", "javascript:cb('1')"), RecordingWebView.LOADED);
    }

    @Test
    public void showUserOpensUserCentre() throws Exception {
        host.start(FullscreenActivity.class);
        host.js("NativeSDKDelegate", "showUser");
        assertTrue(host.top() instanceof ZQUserActivity);
    }

    @Test
    public void cacheSetGetDelete() throws Exception {
        host.start(FullscreenActivity.class);
        host.js("NativeSDKDelegate", "SetCacheData", "p1", "data");
        host.js("NativeSDKDelegate", "SetCacheData", "p2", "other");
        assertEquals("data", host.js("NativeSDKDelegate", "GetCacheData", "p1"));
        host.js("NativeSDKDelegate", "DeleteCacheData", "p1");
        assertEquals("no account", host.js("NativeSDKDelegate", "GetCacheData", "p1"));
        assertEquals("other", host.js("NativeSDKDelegate", "GetCacheData", "p2"));
    }
}
