/*
 * Drives the SDK's user centre through the Host harness as a player would, against an account
 * service reached through StandInServer.call, then checks the screens, the toasts and the server's
 * account map. Before each test, fresh() empties the accounts, clears the ApiClient login and the
 * cached ZQConfig, then launches FullscreenActivity. The helpers login, phoneSettings and guest
 * build on that state, in that order, to reach the screen a test needs. The assertions look up
 * views by their id names, drain the toasts shown since the last check, read the account map, and
 * read SDK getters, so each flow is checked from screen to server.
 */
package com.dravinex.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.view.CircleImageView;
import com.dravinex.sgzccz.FullscreenActivity;
import com.dravinex.sgzccz.Host;
import com.dravinex.sgzccz.R;
import com.dravinex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The user centre's jobs, run as the game and its player would, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * The phone number used for phone accounts, binding and every SMS lookup by number.
     */
    private static final String TEL = "13800138000";
    /**
     * An 18-character ID card number that the real-name form accepts and that setIdCard stores as
     * already verified.
     */
    private static final String ID = "110101199003071234";
    /**
     * Built per test instance, so each test gets its own harness; the SDK singleton below is
     * shared across tests instead.
     */
    private final Host host = new Host();
    private final ZQGameSDK sdk = ZQGameSDK.getInstance();

    /**
     * Calls the AccountService method named m with the given arguments and returns a plain Object,
     * so callers cast it: addAccount and lastSmsCode give a String, takeSms gives a List.
     */
    private static Object acc(String m, Object... args) {
        return StandInServer.call("com.dravinex.standin.AccountService", m, args);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> account(String uid) {
        // The keys the tests read are pwd, nick, img, tel and idcard; an absent key gives null,
        // which headImage and realName assert on.
        return (Map<String, String>) acc("account", uid);
    }

    private String str(String name) {
        // Looks up the string resource by name at run time, so expected texts follow the app's own
        // resources; an unknown name gives identifier 0 and getString then throws
        // Resources.NotFoundException.
        return host.app.getString(host.app.getResources().getIdentifier(name, "string", host.app.getPackageName()));
    }

    private String text(String id) {
        // EditText and Button both extend TextView, so this reads input fields and button labels
        // as well as labels.
        return ((TextView) host.find(id)).getText().toString();
    }

    private Bitmap head(String id) {
        // Throws ClassCastException unless the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) host.find(id)).getDrawable()).getBitmap();
    }

    private List<String> toast(String s) {
        // newToasts returns every toast since the last drain, so comparing with this one-element
        // list also asserts that no other toast appeared.
        return Collections.singletonList(s);
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ZQGameSDK.TAG);
        // Throws if nothing was logged under ZQGameSDK.TAG, so callers must first trigger a call
        // that logs.
        return logs.get(logs.size() - 1).msg;
    }

    @Before
    public void fresh() {
        // Runs first so accounts added by an earlier test cannot be logged into.
        acc("reset");
        // The ApiClient singleton outlives each test; without these two lines a test could start
        // logged in, or with the ID-card alert switched on.
        ZQApiClient.getInstance().setLoginAccount(null);
        ZQApiClient.getInstance().setCanAlertIdCard(false);
        ReflectionHelpers.setStaticField(ZQConfig.class, "zqConfig", null); // it keeps an earlier test's context
        // Launched only after the singletons are cleared, so the game activity starts logged out.
        host.start(FullscreenActivity.class);
    }

    /** Logs in through the login screens with account and password. */
    private void login(String acc, String pwd) throws Exception {
        // Fires the game page's Login bridge call with onLogin as its callback name, which opens
        // the login screens.
        host.js("NativeSDKDelegate", "Login", "onLogin");
        // When a saved account is offered, the "other account" button is needed to reach the
        // account-and-password form; otherwise the plain login button leads there.
        host.tap(host.texts().stream().anyMatch(t -> t.startsWith("zq_btn_login_saved_other"))
                ? "zq_btn_login_saved_other" : "zq_btn_login_nsaved_login");
        host.type("zq_et_login_phone", acc);
        host.type("zq_et_login_pwd", pwd);
        host.tap("zq_btn_login_login");
        // Drains the login toasts so they cannot leak into the first toast assertion of the test.
        host.newToasts();
    }

    /** A phone account (with that ID card, or none) logged in, its user centre's settings open; its uid. */
    private String phoneSettings(String idCard) throws Exception {
        // Type 2 is used for phone accounts here and type 1 for guests in guest(); the null last
        // argument matches how FloatIconTest passes a phone there for an already bound account.
        String uid = (String) acc("addAccount", TEL, "pass123", "玩家一号", 2, null);
        if (idCard != null) {
            // Verified before login, so the session already carries the real-name state that
            // settings() asserts.
            acc("setIdCard", uid, "张三", idCard);
        }
        login(TEL, "pass123");
        host.js("NativeSDKDelegate", "showUser");
        host.tap("zq_btn_user_bind_setting");
        return uid;
    }

    /** A guest logged in: the user centre opens by itself on the unbound page. */
    private String guest() throws Exception {
        // No showUser call is needed: once this guest logs in, the unbound page is already on top.
        String uid = (String) acc("addAccount", "zq10000777", "guest123", "游客0777", 1, null);
        login("zq10000777", "guest123");
        return uid;
    }

    /** A 600x400 photo file: noisy (hard to compress) or plain. */
    private File photo(boolean noisy) throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the noisy photo, and therefore its compressed sizes, the same on
        // every run.
        Random r = new Random(5);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                // The plain colour's red 0x30 and blue 0xc0 are what headImage later looks for in
                // the centre pixel.
                photo.setPixel(x, y, noisy ? 0xff000000 | r.nextInt(0xffffff) : 0xff3080c0);
            }
        }
        // The boolean in the name gives photofalse.jpg and phototrue.jpg, so the two photos do not
        // overwrite each other.
        File file = new File(host.app.getCacheDir(), "photo" + noisy + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The head image the stand-in keeps for the account. */
    private static byte[] uploaded(String uid) throws Exception {
        // Fetches the image URL saved on the account; this throws if the account has no img yet.
        try (InputStream in = new URL(account(uid).get("img")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void homeByAccountTypeAndClose() throws Exception {
        guest();
        // A type 1 account lands on the unbound page, with a bind button and no settings.
        assertTrue(host.top() instanceof ZQUserActivity);
        assertEquals("游客0777", text("zq_tv_user_nbind_nickname"));
        assertTrue(host.find("zq_btn_user_nbind_bind").isShown());
        host.tap("zq_ll_user_main_close");
        assertTrue(host.top() instanceof FullscreenActivity);
        // Logs out with a no-op callback so the phone account can log in next in the same test.
        sdk.logout((c, m, e) -> { });

        acc("addAccount", TEL, "pass123", "玩家一号", 2, null);
        login(TEL, "pass123");
        host.js("NativeSDKDelegate", "showUser");
        assertEquals("玩家一号", text("zq_tv_user_bind_nickname"));
        assertTrue(host.find("zq_iv_user_bind_head").isShown());
        assertTrue(host.find("zq_btn_user_bind_setting").isShown());
        host.tap("zq_ll_user_main_close");
        assertTrue(host.top() instanceof FullscreenActivity);
    }

    @Test
    public void settings() throws Exception {
        // Passing ID makes the real-name row show the verified status; an account created with a
        // password shows text_set_pwd, unlike setPasswordBySms.
        phoneSettings(ID);
        assertEquals(str("title_setting"), text("zq_tv_user_main_title"));
        assertTrue(host.find("zq_iv_setting_head").isShown());
        assertEquals("玩家一号", text("zq_tv_setting_nick"));
        assertEquals(str("text_set_pwd"), text("zq_rl_setting_pwd_txt"));
        assertEquals(str("real_name_status_true"), text("zq_rl_setting_idcard_status"));
    }

    @Test
    public void changePassword() throws Exception {
        String uid = phoneSettings(null);
        host.tap("zq_rl_setting_pwd");
        host.type("zq_et_setting_pwd_opwd", "wrong12");
        host.type("zq_et_setting_pwd_npwd", "newpass1");
        host.type("zq_et_setting_pwd_rnpwd", "newpass2");
        host.tap("zq_btn_setting_pwd_confirm");
        // The mismatched repeat is reported first, even though the old password is also wrong.
        assertEquals(toast(str("toast_check_rpwd")), host.newToasts());
        host.type("zq_et_setting_pwd_rnpwd", "newpass1");
        host.tap("zq_btn_setting_pwd_confirm");
        // With both new passwords now matching, the wrong old password is what gets rejected.
        assertEquals(toast(str("r_pwd_error")), host.newToasts());
        host.type("zq_et_setting_pwd_opwd", "pass123");
        host.tap("zq_btn_setting_pwd_confirm");
        assertEquals(toast(str("toast_change_success")), host.newToasts());
        assertEquals(str("title_setting"), text("zq_tv_user_main_title"));
        // Both the server and the first saved user in ZQConfig hold the MD5 of the new password,
        // not the plain text.
        assertEquals(MD5.md5("newpass1"), account(uid).get("pwd"));
        assertEquals(MD5.md5("newpass1"), ZQConfig.getAppConfig(host.app).getUsers().get(0).getPwd());
    }

    @Test
    public void changeNick() throws Exception {
        String uid = phoneSettings(null);
        host.tap("zq_rl_setting_nick");
        host.type("zq_et_setting_nick_nick", "abcdefghijklmnopq"); // over 16: the last one typed goes
        assertEquals("abcdefghijklmnop", text("zq_et_setting_nick_nick"));
        // The cursor stays at the end of the truncated text, index 16.
        assertEquals(16, ((TextView) host.find("zq_et_setting_nick_nick")).getSelectionStart());
        host.type("zq_et_setting_nick_nick", "abc");
        host.tap("zq_btn_setting_nick_confirm");
        // Three characters give toast_check_nick2, and an underscore gives toast_check_nick; a mix
        // of Chinese and letters passes.
        assertEquals(toast(str("toast_check_nick2")), host.newToasts());
        host.type("zq_et_setting_nick_nick", "ab_cd");
        host.tap("zq_btn_setting_nick_confirm");
        assertEquals(toast(str("toast_check_nick")), host.newToasts());
        host.type("zq_et_setting_nick_nick", "新名字ab");
        host.tap("zq_btn_setting_nick_confirm");
        assertEquals(toast(str("toast_change_success")), host.newToasts());
        assertEquals("新名字ab", text("zq_tv_setting_nick"));
        host.back();
        // Back on the user centre, the bound page shows the new nickname without reloading.
        assertEquals("新名字ab", text("zq_tv_user_bind_nickname"));
        assertEquals("新名字ab", account(uid).get("nick"));
        assertEquals("新名字ab", ZQConfig.getAppConfig(host.app).getUsers().get(0).getNickName());
    }

    @Test
    public void headImage() throws Exception {
        String uid = phoneSettings(null);
        Bitmap before = head("zq_iv_setting_head");
        host.tap("zq_rl_setting_head");
        host.pick(new File(host.app.getCacheDir(), "gone.jpg")); // can't be read: the cropper's error, ignored
        // A failed pick changes nothing: no toast, no img on the server, and the same head bitmap.
        assertTrue(host.newToasts().isEmpty());
        assertNull(account(uid).get("img"));
        assertEquals(before, head("zq_iv_setting_head"));
        host.tap("zq_rl_setting_head");
        host.pick(photo(false));
        assertEquals(toast(str("toast_change_success")), host.newToasts());
        String img = account(uid).get("img");
        assertTrue(img, img.startsWith("http://account.example/img/"));
        // The new URL is held in three places: the server, ApiClient and the saved user in
        // ZQConfig.
        assertEquals(img, ZQApiClient.getInstance().getUserImg());
        assertEquals(img, ZQConfig.getAppConfig(host.app).getUsers().get(0).getImg());
        Bitmap shown = head("zq_iv_setting_head");
        // Whatever the 600x400 source, the shown head is 184 pixels square.
        assertEquals(184, shown.getWidth());
        assertEquals(184, shown.getHeight());
        host.back();
        Bitmap bound = head("zq_iv_user_bind_head"); // loaded from the image URL
        assertNotEquals(before, bound);
        for (Bitmap b : new Bitmap[] {shown, bound}) {
            int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // A summed red and blue distance below 8 from the plain colour allows for JPEG loss,
            // both in the shown head and in the head reloaded from the URL.
            assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - 0x30) + Math.abs(Color.blue(px) - 0xc0) < 8);
        }
    }

    @Test
    public void uploadQualityLoop() throws Exception {
        String uid = phoneSettings(null);
        host.tap("zq_rl_setting_head");
        host.pick(photo(false));
        ByteArrayOutputStream q97 = new ByteArrayOutputStream();
        head("zq_iv_setting_head").compress(Bitmap.CompressFormat.JPEG, 97, q97);
        // For the easy plain photo, the uploaded bytes equal the shown head encoded at quality 97,
        // so that first attempt is what gets sent.
        assertTrue(java.util.Arrays.equals(q97.toByteArray(), uploaded(uid)));

        host.tap("zq_rl_setting_head");
        host.pick(photo(true));
        q97.reset();
        head("zq_iv_setting_head").compress(Bitmap.CompressFormat.JPEG, 97, q97);
        // The noisy head at quality 97 exceeds 6000 Base64 characters; NO_CLOSE leaves line
        // wrapping on, and both lengths are measured the same way.
        assertTrue(Base64.encodeToString(q97.toByteArray(), Base64.NO_CLOSE).length() > 6000);
        int sent = Base64.encodeToString(uploaded(uid), Base64.NO_CLOSE).length();
        // The sent image must come within 6000 characters, so the upload produced a smaller
        // encoding than the quality-97 one.
        assertTrue("" + sent, sent <= 6000);
    }

    @Test
    public void bindPhone() throws Exception {
        String uid = guest();
        host.tap("zq_btn_user_nbind_bind");
        host.type("zq_et_register_phone", TEL);
        host.tap("zq_btn_register_confirm");
        assertEquals(TEL, text("zq_tv_register_check_phone"));
        String code = (String) acc("lastSmsCode", TEL);
        // Picks a code that surely differs from the real one, so the wrong-code toast is certain.
        host.type("zq_et_register_check_code", code.equals("000000") ? "111111" : "000000");
        host.tap("zq_btn_register_check_confirm");
        assertEquals(toast(str("r_code_error")), host.newToasts());
        host.type("zq_et_register_check_code", code);
        host.tap("zq_btn_register_check_confirm");
        // Binding returns straight to the game and writes the phone onto the guest's account.
        assertTrue(host.top() instanceof FullscreenActivity);
        assertTrue(sdk.isBindPhone());
        assertEquals(TEL, account(uid).get("tel"));
    }

    @Test
    public void timeCountOnResend() throws Exception {
        guest();
        host.tap("zq_btn_user_nbind_bind");
        host.type("zq_et_register_phone", TEL);
        host.tap("zq_btn_register_confirm");
        // Drains the first SMS, so the later count sees only the resend.
        acc("takeSms");
        View resend = host.find("zq_btn_register_check_resend");
        // The countdown starts at 59s with the button disabled; 30 s later it reads 29s, and after
        // another 30 s it reads btn_resend and is clickable again.
        assertEquals("59s", text("zq_btn_register_check_resend"));
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("29s", text("zq_btn_register_check_resend"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(str("btn_resend"), text("zq_btn_register_check_resend"));
        assertTrue(resend.isClickable());
        host.tap("zq_btn_register_check_resend");
        // One tap sends exactly one SMS and restarts the countdown at 59s.
        assertEquals(1, ((List<?>) acc("takeSms")).size());
        assertEquals("59s", text("zq_btn_register_check_resend"));
    }

    @Test
    public void realName() throws Exception {
        String uid = phoneSettings(null);
        host.tap("zq_rl_setting_idcard");
        host.type("zq_et_setting_name", "Zhang San");
        host.type("zq_et_setting_idcard", ID);
        host.tap("zq_btn_setting_idcard_confirm");
        // A Latin-letter name is rejected with a literal Chinese message, not a string resource.
        assertEquals(toast("姓名不符合规定，请重新输入"), host.newToasts());
        host.type("zq_et_setting_name", "张三");
        // Seventeen characters, one short of ID, so the ID check rejects it.
        host.type("zq_et_setting_idcard", "11010119900307123");
        host.tap("zq_btn_setting_idcard_confirm");
        assertEquals(toast("身份证号不符合规定，请重新输入"), host.newToasts());
        // Neither rejected attempt reached the server.
        assertNull(account(uid).get("idcard"));
        host.type("zq_et_setting_idcard", ID);
        host.tap("zq_btn_setting_idcard_confirm");
        assertEquals(toast(str("real_name_authentication_success")), host.newToasts());
        assertTrue(host.top() instanceof FullscreenActivity);
        assertEquals(ID, account(uid).get("idcard"));
        assertEquals(ID, sdk.getIdCardInfo().getIdCard());
        // The expected age is counted in whole years from the birth date the test hard-codes up to
        // today, so it stays right as the years pass.
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), sdk.getIdCardInfo().getAge());
    }

    @Test
    public void guestAndVerified() throws Exception {
        guest();
        // A guest's user centre shows no settings; the real-name row is still there, hidden.
        host.top().findViewById(R.id.zq_rl_setting_idcard).performClick();
        // The hidden row still answers a click, with the literal bind-phone-first message for a
        // guest.
        assertEquals(toast("请先绑定手机号！"), host.newToasts());
        host.tap("zq_ll_user_main_close");
        sdk.logout((c, m, e) -> { });

        phoneSettings(ID);
        host.tap("zq_rl_setting_idcard");
        // An already verified account gets a literal already-verified toast and stays on settings.
        assertEquals(toast("已经实名认证过了！"), host.newToasts());
        // With alerting allowed, the same tap finishes the settings activity and opens an SMS
        // check titled title_bind_phone for the bound number.
        sdk.setCanAlertIdCard(true);
        ZQUserActivity settings = (ZQUserActivity) host.top();
        host.tap("zq_rl_setting_idcard");
        assertTrue(settings.isDestroyed());
        assertEquals(str("title_bind_phone"), text("zq_tv_user_main_title"));
        assertEquals(TEL, text("zq_tv_register_check_phone"));
    }

    @Test
    public void modifyIdCard() throws Exception {
        String uid = phoneSettings(ID);
        // Back and then close return to the game, so showModifyIdCardView is called from the game
        // as a game would call it.
        host.tap("zq_ll_user_main_back");
        host.tap("zq_ll_user_main_close");
        acc("takeSms");
        sdk.showModifyIdCardView();
        host.settle();
        String code = (String) acc("lastSmsCode", TEL);
        // Exactly one SMS, to TEL, carrying the code that lastSmsCode reports.
        assertEquals(toast("SMS to " + TEL + ": " + code), acc("takeSms"));
        assertEquals(TEL, text("zq_tv_register_check_phone"));
        host.rotate(); // the change flow goes on, no code resent
        // An empty takeSms proves the rotation recreated the screen without sending again.
        assertEquals(List.of(), acc("takeSms"));
        host.type("zq_et_register_check_code", code);
        host.tap("zq_btn_register_check_confirm");
        // The right code leads on to the real-name form, which here changes the ID already on
        // file.
        assertEquals(str("real_name_authentication"), text("zq_tv_user_main_title"));
        host.type("zq_et_setting_name", "李四");
        // An ID ending in X is accepted and replaces the old one on the server and in the SDK.
        host.type("zq_et_setting_idcard", "11010120100307123X");
        host.tap("zq_btn_setting_idcard_confirm");
        assertEquals(toast(str("real_name_authentication_success")), host.newToasts());
        assertTrue(host.top() instanceof FullscreenActivity);
        assertEquals("11010120100307123X", account(uid).get("idcard"));
        assertEquals("11010120100307123X", sdk.getIdCardInfo().getIdCard());
    }

    @Test
    public void setPasswordBySms() throws Exception {
        // Registered by phone and SMS on the login screens: the account has no password of its own.
        host.js("NativeSDKDelegate", "Login", "onLogin");
        // With no saved account, the plain login button leads to register, where the phone and its
        // SMS code create and log in the account.
        host.tap("zq_btn_login_nsaved_login");
        host.tap("zq_btn_login_register");
        host.type("zq_et_register_phone", TEL);
        host.tap("zq_btn_register_confirm");
        host.type("zq_et_register_check_code", (String) acc("lastSmsCode", TEL));
        host.tap("zq_btn_register_check_confirm");
        assertTrue(sdk.isBindPhone());
        ZQApiClient.getInstance().clearValidSmsCode(); // later: the registration's code lasts 5 minutes
        // Drains the registration SMS, so the count after the tap sees only the new one.
        acc("takeSms");
        host.js("NativeSDKDelegate", "showUser");
        host.tap("zq_btn_user_bind_setting");
        // An account without a password of its own shows title_setting_pwd instead of
        // text_set_pwd.
        assertEquals(str("title_setting_pwd"), text("zq_rl_setting_pwd_txt"));
        host.tap("zq_rl_setting_pwd");
        assertTrue(host.top() instanceof ZQLoginActivity);
        assertEquals(str("title_setting_pwd"), text("zq_tv_login_main_title"));
        assertEquals(TEL, text("zq_tv_register_check_phone"));
        // Opening the set-password flow sends exactly one new SMS.
        assertEquals(1, ((List<?>) acc("takeSms")).size());
        host.type("zq_et_register_check_code", (String) acc("lastSmsCode", TEL));
        host.tap("zq_btn_register_check_confirm");
        host.type("zq_et_password_setting_pwd", "fresh99");
        host.type("zq_et_password_setting_rpwd", "fresh99");
        host.tap("zq_btn_password_setting_confirm");
        assertTrue(host.top() instanceof FullscreenActivity);
        assertTrue(ZQApiClient.getInstance().getLoginAccount().getIsSetPwd());
        // Status 0 from a direct login with the new password confirms that the server stored it.
        assertEquals(0, ZQApiClient.getInstance().login(TEL, "fresh99").getStatus());
    }

    @Test
    public void idCardViewsOnlyWhenAllowed() throws Exception {
        sdk.showSubmitIdCardView();
        host.settle();
        // Before any login, the request is refused and only logged.
        assertEquals("还未登录", lastLog());
        guest();
        host.tap("zq_ll_user_main_close");
        sdk.showSubmitIdCardView();
        // A guest has no bound phone, so both ID-card views are refused with the same log line.
        assertEquals("还未绑定手机号", lastLog());
        sdk.showModifyIdCardView();
        assertEquals("还未绑定手机号", lastLog());
        sdk.logout((c, m, e) -> { });

        String uid = (String) acc("addAccount", TEL, "pass123", "玩家一号", 2, null);
        login(TEL, "pass123");
        sdk.showModifyIdCardView();
        host.settle();
        // Modifying needs a verified account, so nothing opens and the game stays on top.
        assertEquals("还未完成实名制", lastLog());
        assertTrue(host.top() instanceof FullscreenActivity);
        sdk.showSubmitIdCardView();
        host.settle();
        // An unverified phone account can open the submit view, titled real_name_authentication.
        assertEquals(str("real_name_authentication"), text("zq_tv_user_main_title"));
        host.back();
        assertTrue(host.top() instanceof FullscreenActivity);
        acc("setIdCard", uid, "张三", ID);
        // Refreshes the client's real-name state after the server-side change; submit is then
        // refused as already done.
        ZQApiClient.getInstance().checkIdcard();
        sdk.showSubmitIdCardView();
        host.settle();
        assertEquals("已完成实名认证", lastLog());
        assertTrue(host.top() instanceof FullscreenActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleImageCropsCentreSquare() {
        // Runs once with a 300x200 image and once with a 200x300 one.
        for (boolean wide : new boolean[] {true, false}) {
            // The middle square green, the rest of the longer side red.
            Bitmap image = Bitmap.createBitmap(wide ? 300 : 200, wide ? 200 : 300, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xffff0000);
            Canvas c = new Canvas(image);
            // Clips to the centre 200x200 square, from 50 to 250 along the longer side.
            c.clipRect(wide ? 50 : 0, wide ? 0 : 50, wide ? 250 : 200, wide ? 200 : 250);
            c.drawColor(0xff00ff00);
            View root = LayoutInflater.from(host.top()).inflate(R.layout.zq_circle_layout, null);
            CircleImageView view = root.findViewById(R.id.circlePic);
            view.setImageBitmap(image);
            Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // Drawn once before any measure or layout, while the view has no size.
            view.draw(new Canvas(out));
            int size = 28 / 2 + 2; // radius 28 dp, at density 1; a 2 dp white ring
            // The layout width is twice 16, so 32.
            assertEquals(size * 2, view.getLayoutParams().width);
            // Zero is an UNSPECIFIED measure spec on both axes, so the view takes its own size.
            root.measure(0, 0);
            root.layout(0, 0, 100, 100);
            view.draw(new Canvas(out));
            assertFalse(view.isLayoutRequested()); // laid out once, not again at each draw
            for (int d = -12; d <= 12; d += 3) {
                // Samples 9 points from size-12 to size+12 along the longer axis, 4 to 28, and
                // every one must be green: the red ends are cropped away.
                assertEquals(0xff00ff00, out.getPixel(wide ? size + d : size, wide ? size : size + d));
            }
            // Near the top edge, at (16,1), the white ring shows.
            assertEquals(0xffffffff, out.getPixel(size, 1));
        }
    }
}
