/*
 * Robolectric end-to-end tests of the SDK login screens, started as the game starts them through a
 * JavaScript bridge call. Host drives taps, typing and waits. An account server reached through
 * acc is reset and seeded for each test. Results are read from the last URL the game's web view
 * loaded, from toasts, and from the saved account list reloaded as a fresh start would. until
 * repeatedly settles the main loop, because one action can set off a chain of requests.
 */
package com.dravinex.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.sgzccz.FullscreenActivity;
import com.dravinex.sgzccz.Host;
import com.dravinex.sgzccz.RecordingWebView;
import com.dravinex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The SDK's login and registration jobs, started as the game does: SDKDelegate's Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;
    private FullscreenActivity game;

    static Object acc(String method, Object... args) {
        // Sends a call by name to the account service used by these tests and returns its answer.
        return StandInServer.call("com.dravinex.standin.AccountService", method, args);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> server(String uidOrAcc) {
        // The server's record for a uid or account name, as field-to-value pairs such as token,
        // uid, itype and pwd.
        return (Map<String, String>) acc("account", uidOrAcc);
    }

    /** The saved account list as the next start of the app reads it. */
    private static List<String> accIds(List<Account> accounts) {
        List<String> ids = new ArrayList<>();
        for (Account a : accounts) {
            ids.add(a.getAccId());
        }
        return ids;
    }

    static List<Account> savedUsers(FullscreenActivity game) {
        // Dropping the cached config makes the next getAppConfig read the saved list again.
        ReflectionHelpers.setStaticField(ZQConfig.class, "zqConfig", null);
        return ZQConfig.getAppConfig(game).getUsers();
    }

    @Before
    public void setUp() {
        host = new Host();
        acc("reset");
        // Each test starts logged out, with no cached config and an empty account server, before
        // the game screen starts.
        ReflectionHelpers.setStaticField(ZQConfig.class, "zqConfig", null);
        ZQApiClient.getInstance().setLoginAccount(null);
        game = host.start(FullscreenActivity.class);
        host.newToasts();
    }

    private void login() throws Exception {
        // Runs the game's Login bridge call with onLogin as the JavaScript callback name.
        host.js("NativeSDKDelegate", "Login", "onLogin");
    }

    private String page() {
        List<String> loaded = RecordingWebView.LOADED;
        // The latest URL the game's web view loaded; login results arrive as a javascript: URL.
        return loaded.get(loaded.size() - 1);
    }

    /** Lets the app's requests finish (a chain of them may outlast one settle) until done holds. */
    private void until(BooleanSupplier done) {
        // Settles at most 60 times, then returns even if the condition never held, leaving the
        // caller's assert to fail.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            host.settle();
        }
    }

    private String text(String id) {
        until(() -> {
            // An IllegalArgumentException from find is treated as the view not yet shown.
            try {
                return host.find(id) != null;
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        return ((TextView) host.find(id)).getText().toString();
    }

    private void assertToasts(String... expected) {
        List<String> got = new ArrayList<>();
        // Gathers newly raised toasts across settles until at least the expected number has
        // arrived, then compares the whole list in order.
        until(() -> got.addAll(host.newToasts()) && got.size() >= expected.length);
        assertEquals(List.of(expected), got);
    }

    private String loggedIn(String acc) {
        Map<String, String> a = server(acc);
        // The success callback carries code 0, then the server's token and uid, separated by bars.
        return "javascript:onLogin('0|" + a.get("token") + "|" + a.get("uid") + "')";
    }

    private void assertLoggedIn(String acc) {
        until(() -> page().equals(loggedIn(acc)));
        assertEquals(loggedIn(acc), page());
    }

    private void passwordLogin(String acc, String pwd) {
        // Taps the first screen's login button, fills both fields and submits.
        host.tap("zq_btn_login_nsaved_login");
        host.type("zq_et_login_phone", acc);
        host.type("zq_et_login_pwd", pwd);
        host.tap("zq_btn_login_login");
    }

    @Test
    public void passwordLogin() throws Exception {
        acc("addAccount", "13800000001", "abc123", "小明", 2, null);
        login();
        host.back();
        // Backing out of the login screen reports code 2 with zero token and uid, plus a cancel
        // toast.
        assertEquals("javascript:onLogin('2|0|0')", page());
        assertToasts("取消登录");
        login();
        passwordLogin("", "abc123");
        host.type("zq_et_login_phone", "13800000001");
        host.type("zq_et_login_pwd", "abc");
        host.tap("zq_btn_login_login");
        // An empty account fails first, then a 3-character password fails the length rule; both
        // toasts arrive in that order.
        assertToasts("请输入账号", "密码须为6-12位字母或数字");
        host.type("zq_et_login_pwd", "abc124");
        host.tap("zq_btn_login_login");
        assertToasts("密码错误");
        // A wrong password leaves the login screen on top.
        assertTrue(host.top() instanceof ZQLoginActivity);
        host.type("zq_et_login_pwd", "abc123");
        host.tap("zq_btn_login_login");
        assertLoggedIn("13800000001");
        assertToasts("登录成功", "zq_tv_login_success_name: 小明");
        assertEquals(game, host.top());
        // The account that just logged in is saved first in the list.
        assertEquals("13800000001", savedUsers(game).get(0).getAccId());
    }

    @Test
    public void savedAccounts() throws Exception {
        String a = (String) acc("addAccount", "13800000002", "pass01", "甲", 2, null);
        String b = (String) acc("addAccount", "zq20000001", "pass02", "乙", 1, "13800000003");
        String c = (String) acc("addAccount", "13800000004", "pass03", "丙", 2, null);
        ZQConfig config = ZQConfig.getAppConfig(game);
        // Three saved accounts, the last one with a stale password hash; the account added last is
        // shown first.
        config.addUser(new Account(a, "13800000002", MD5.md5("pass01"), "2", "甲"));
        config.addUser(new Account(b, "zq20000001", MD5.md5("pass02"), "1", "乙"));
        config.addUser(new Account(c, "13800000004", MD5.md5("changed"), "2", "丙"));
        login();
        assertEquals("13800000004", text("zq_tv_login_saved_acc"));
        host.tap("zq_btn_login_saved_login");
        assertToasts("密码错误");
        host.tap("zq_rl_login_saved_acc");
        ListView list = (ListView) host.find("zq_lv_account_pop");
        // The popup lists all three saved accounts, and item 1 is the guest account.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).findViewById(ResourceUtil.getId(game, "zq_ll_account_item")).performClick();
        host.settle();
        assertEquals("zq20000001", text("zq_tv_login_saved_acc"));
        host.tap("zq_btn_login_saved_login");
        // A guest account bound to a phone is refused with a toast naming that phone.
        assertToasts("该游客账号已绑定手机13800000003，请用手机号登录");
        // Newest first, the same in memory and in the file, across saves.
        assertEquals(List.of("zq20000001", "13800000004", "13800000002"), accIds(config.getUsers()));
        assertEquals(List.of("zq20000001", "13800000004", "13800000002"), accIds(savedUsers(game)));
        host.tap("zq_rl_login_saved_acc");
        // Deleting the shown account switches the display to the next one and saves the shorter
        // list.
        host.tap("zq_rl_account_item_del");
        assertEquals("13800000004", text("zq_tv_login_saved_acc"));
        assertEquals(List.of("13800000004", "13800000002"), accIds(savedUsers(game)));
        // Deleting the last two leaves no saved accounts, so the screen for no saved accounts
        // shows.
        for (int i = 0; i < 2; i++) {
            host.tap("zq_rl_account_item_del");
        }
        host.find("zq_btn_login_nsaved_register");
        assertTrue(savedUsers(game).isEmpty());
        host.back();
        // Backing out from that screen reports code 1 rather than 2.
        assertEquals("javascript:onLogin('1|0|0')", page());
    }

    @Test
    public void quickRegister() throws Exception {
        // Quick registration requires the customer code the server is set to accept.
        acc("setCustomerCode", "8888");
        login();
        host.tap("zq_btn_login_nsaved_register");
        host.type("zq_et_scode_check_code", "1234");
        host.tap("zq_btn_scode_check_confirm");
        assertToasts("客户码无效");
        host.tap("zq_btn_login_nsaved_register");
        host.type("zq_et_scode_check_code", "8888");
        host.tap("zq_btn_scode_check_confirm");
        text("zq_btn_reg_quick_ok");
        assertToasts("账号密码图片已保存到相册");
        String guest = ZQConfig.getAppConfig(game).getUsers().get(0).getAccId();
        // The new guest's account and password image is saved under its account name, and the file
        // must not be empty.
        assertTrue(new File(ImageUtils.getAccountPath(guest)).length() > 0);
        host.tap("zq_btn_reg_quick_ok");
        assertLoggedIn(guest);
        // The server records a quick-registered guest with itype 1, while phone registration gives
        // 2.
        assertEquals("1", server(guest).get("itype"));
    }

    @Test
    public void quickRegisterOnLoginPageWithCode() throws Exception {
        acc("setCustomerCode", "8888");
        login();
        host.tap("zq_btn_login_nsaved_login");
        // The login form offers a second register entry that goes through the same code check.
        host.tap("zq_btn_login_nsaved_register2");
        host.type("zq_et_scode_check_code", "8888");
        host.tap("zq_btn_scode_check_confirm");
        host.tap("zq_btn_reg_quick_ok");
        assertLoggedIn(ZQConfig.getAppConfig(game).getUsers().get(0).getAccId());
    }

    @Test
    public void phoneRegister() throws Exception {
        login();
        host.tap("zq_btn_login_nsaved_login");
        host.tap("zq_btn_login_register");
        host.type("zq_et_register_phone", "1380000");
        host.tap("zq_btn_register_confirm");
        assertToasts("请输入正确的11位手机号");
        host.type("zq_et_register_phone", "13800000005");
        host.tap("zq_btn_register_confirm");
        assertEquals("13800000005", text("zq_tv_register_check_phone"));
        String code = (String) acc("lastSmsCode", "13800000005");
        // Types any code other than the one sent, so the first confirm must fail.
        host.type("zq_et_register_check_code", code.equals("000000") ? "111111" : "000000");
        host.tap("zq_btn_register_check_confirm");
        assertToasts("验证码错误");
        // After the failed confirm, the top activity's decor view is still the first window in the
        // list.
        assertEquals(host.top().getWindow().getDecorView(), host.windows().get(0));
        host.type("zq_et_register_check_code", code);
        host.tap("zq_btn_register_check_confirm");
        assertLoggedIn("13800000005");
        assertEquals("2", server("13800000005").get("itype"));
    }

    @Test
    public void forgotPassword() throws Exception {
        acc("addAccount", "13800000006", "old123", "丁", 2, null);
        login();
        host.tap("zq_btn_login_nsaved_login");
        host.tap("zq_tv_login_forget");
        host.type("zq_et_password_phone", "13800000099");
        host.tap("zq_btn_password_confirm");
        // An unknown phone stops the reset at the first step.
        assertToasts("账号不存在");
        host.type("zq_et_password_phone", "13800000006");
        host.tap("zq_btn_password_confirm");
        text("zq_et_register_check_code");
        host.type("zq_et_register_check_code", (String) acc("lastSmsCode", "13800000006"));
        host.tap("zq_btn_register_check_confirm");
        text("zq_et_password_setting_pwd");
        host.type("zq_et_password_setting_pwd", "new123");
        host.type("zq_et_password_setting_rpwd", "new124");
        host.tap("zq_btn_password_setting_confirm");
        assertToasts("两次输入的密码不一致");
        host.type("zq_et_password_setting_rpwd", "new123");
        host.tap("zq_btn_password_setting_confirm");
        assertLoggedIn("13800000006");
        // The server stores the new password as its MD5 hash.
        assertEquals(MD5.md5("new123"), server("13800000006").get("pwd"));
    }

    @Test
    public void autoLogin() throws Exception {
        acc("addAccount", "13800000007", "auto12", "戊", 2, null);
        login();
        passwordLogin("13800000007", "auto12");
        assertLoggedIn("13800000007");
        String firstLogin = page();
        login();
        // With a saved account, Login now opens the auto-login screen instead of the form.
        assertTrue(host.top() instanceof ZQAutoLoginActivity);
        host.rotate(); // the new screen logs in
        // The wait lets the auto-login delay pass and control return to the game screen.
        host.waitSeconds(3.5);
        assertEquals(game, host.top());
        // A new javascript URL carrying a fresh token shows that the rotated screen logged in
        // again.
        assertNotEquals(firstLogin, page());
        assertLoggedIn("13800000007");
        String token = ZQApiClient.getInstance().getToken();
        login();
        until(() -> !token.equals(ZQApiClient.getInstance().getToken())); // its login done, now in its wait
        // Choosing another account during the wait opens the login form, turns auto login off and
        // logs the client out.
        host.tap("zq_zuto_login_change_account");
        assertTrue(host.top() instanceof ZQLoginActivity);
        assertFalse(ZQConfig.getAppConfig(game).isAutoLogin());
        assertFalse(ZQApiClient.getInstance().isLogin());
    }

    @Test
    public void terms() throws Exception {
        login();
        host.tap("zq_btn_login_nsaved_login");
        host.tap("zq_btn_login_register");
        host.tap("zq_tv_register_terms");
        assertTrue(host.top() instanceof ZQRegisterTermsActivity);
        assertEquals("https://terms.example/tuiguang/html/page_88.html", page());
        host.tap("zq_ll_register_terms_close");
        assertTrue(host.top() instanceof ZQLoginActivity);
        host.find("zq_et_register_phone");
    }

    @Test
    public void gameCalls() throws Exception {
        List<Integer> codes = new ArrayList<>();
        ZQGameSDK sdk = ZQGameSDK.getInstance();
        sdk.init(game, (code, msg, ext) -> codes.add(code));
        assertFalse(sdk.isLogined());
        acc("addAccount", "13800000008", "game12", "己", 2, null);
        login();
        passwordLogin("13800000008", "game12");
        assertLoggedIn("13800000008");
        assertTrue(sdk.isLogined());
        // The SDK's uid and token match the server's record for the logged-in account.
        assertEquals(server("13800000008").get("uid"), sdk.getLoginUid());
        assertEquals(server("13800000008").get("token"), sdk.getLoginAccessToken());
        sdk.logout((code, msg, ext) -> codes.add(code));
        // init and logout each answered once, both with code 0.
        assertEquals(List.of(0, 0), codes);
        assertFalse(sdk.isLogined());
        // Logging out also turns off auto login for the next start.
        assertFalse(ZQConfig.getAppConfig(game).isAutoLogin());
    }
}
