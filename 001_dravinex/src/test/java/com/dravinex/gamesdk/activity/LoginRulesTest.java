/*
 * Robolectric tests of the login screens' building blocks: field checks with their toasts, the
 * saved account list in ZQConfig, the API client's signed requests over a secure scheme, the
 * progress dialog text, and error-code toasts. setUp starts the game screen so the SDK resources
 * and API client are initialised before any test. freshConfig clears the cached config so the next
 * read reloads from storage.
 */
package com.dravinex.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.ZQGameSDK;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.ImageUtils;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.view.ProgressDialog;
import com.dravinex.sgzccz.FullscreenActivity;
import com.dravinex.sgzccz.Host;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.ExecutionContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules the login jobs rest on: input checks, the saved account list, the API client, error toasts. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The game started as on a device: the SDK initialised (its resources and API client) as the game does. */
    @Before
    public void setUp() {
        new Host().start(FullscreenActivity.class);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private ZQConfig freshConfig() {
        // Clearing the static singleton forces getAppConfig to build a new config, which reads the
        // stored list again as a fresh app start would.
        ReflectionHelpers.setStaticField(ZQConfig.class, "zqConfig", null);
        return ZQConfig.getAppConfig(app);
    }

    @Test
    public void inputChecks() {
        ZQDialogActivity a = Robolectric.buildActivity(ZQDialogActivity.class).setup().get();
        // Each failing check also raises a toast, and the assertion after each group reads the
        // latest one.
        assertTrue(a.checkCode("123456"));
        assertFalse(a.checkCode("12345a"));
        assertEquals("请输入6位数字验证码", toast());
        assertTrue(a.checkPhone("13800000000"));
        assertFalse(a.checkPhone("23800000000"));
        assertEquals("请输入正确的11位手机号", toast());
        assertTrue(a.checkPwd("Abc123") && a.checkPwd("abcdef123456"));
        // Passwords must be 6 to 12 letters or digits: 5 characters, 13 characters and an
        // underscore all fail.
        assertFalse(a.checkPwd("abc12") || a.checkPwd("abcdef1234567") || a.checkPwd("abc_123"));
        assertEquals("密码须为6-12位字母或数字", toast());
        assertFalse(a.checkPwd("abc123", "abc124"));
        assertEquals("两次输入的密码不一致", toast());
        // A Chinese character counts twice: 4 to 16 in all.
        assertTrue(a.checkNickName("张三") && a.checkNickName("ab12") && a.checkNickName("八个汉字八个汉字"));
        // Nine Chinese characters count 18, one counts 2 and three letters count 3, all outside 4
        // to 16.
        assertFalse(a.checkNickName("九个汉字九个汉字九") || a.checkNickName("张") || a.checkNickName("abc"));
        assertEquals("昵称长度须为4-16个字符（中文算2个）", toast());
        assertFalse(a.checkNickName("ab c!"));
        assertEquals("昵称只能包含中文、字母和数字", toast());
    }

    @Test
    public void accountList() throws Exception {
        // A list written to the old users.xml on external storage is migrated: the first fresh
        // config reads it and deletes the file, and a later fresh config still finds the account
        // in the new store.
        File legacy = new File(ImageUtils.getRootPath(), "users.xml");
        legacy.getParentFile().mkdirs();
        List<Account> old = new ArrayList<>(List.of(new Account("1", "zq1", "p1", "1", "游客")));
        Files.writeString(legacy.toPath(), Account.writeToString(old));
        ZQConfig config = freshConfig();
        assertEquals("zq1", config.getUsers().get(0).getAccId());
        assertFalse(legacy.exists());
        assertEquals("zq1", freshConfig().getUsers().get(0).getAccId());

        config = freshConfig();
        Account guest = config.getUsers().get(0);
        guest.setIsSetPwd(true);
        guest.setIdCard("110101199001011234");
        Account bound = new Account("1", "13800000000", "p2", "2", "游客");
        // Adding an account with the same uid merges it: the new entry takes over the password-set
        // flag and ID card of the old guest entry.
        config.addUser(bound);
        assertTrue(bound.getIsSetPwd());
        assertEquals("110101199001011234", bound.getIdCard());
        config.addUser(new Account(null, "zq2", "p3", "1", "二"));
        // getUser matches either by uid or by account name.
        assertSame(bound, config.getUser(new Account("1", "other", null, null, null)));
        assertSame(bound, config.getUser(new Account("9", "13800000000", null, null, null)));
        assertEquals(2, freshConfig().getUsers().size());
        config = freshConfig();
        // getUsers runs before removeUser, so the list is loaded into this fresh config before the
        // removal.
        config.getUsers();
        config.removeUser(config.getUser(new Account(null, "zq2", null, null, null)));
        List<Account> left = freshConfig().getUsers();
        assertEquals(1, left.size());
        assertEquals("13800000000", left.get(0).getAccId());
    }

    @Test
    public void apiClient() throws Exception {
        // Seeds the account server with a phone account and a guest account bound to another
        // phone.
        LoginTest.acc("reset");
        LoginTest.acc("addAccount", "13800000010", "abc123", "甲", 2, null);
        LoginTest.acc("addAccount", "zq30000001", "abc123", "乙", 1, "13800000011");
        freshConfig();
        ZQApiClient api = ZQApiClient.getInstance();
        List<String> sent = new ArrayList<>();
        List<String> schemes = new ArrayList<>();
        // The interceptor records each request's URI and target scheme, so the test can check the
        // signing and that no plain http request was sent.
        HttpRequestInterceptor spy = (request, context) -> {
            sent.add(request.getRequestLine().getUri());
            schemes.add(((HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).getSchemeName());
        };
        api.getHttpClient().addRequestInterceptor(spy);
        try {
            assertEquals(0, api.login("13800000010", MD5.md5("abc123")).getStatus());
            Account bound = api.login("zq30000001", "abc123");
            // The bound guest answers status 117 and reports the bound phone number as its
            // account.
            assertEquals(117, bound.getStatus());
            assertEquals("13800000011", bound.getAccId());
        } finally {
            api.getHttpClient().removeRequestInterceptorByClass(spy.getClass());
            // Removing the interceptor and clearing the login account keeps this test's client
            // state from reaching other tests.
            api.setLoginAccount(null);
        }
        assertTrue(schemes.toString(), !schemes.isEmpty() && !schemes.contains("http"));
        String uri = sent.stream().filter(u -> u.contains("/login/")).findFirst().get();
        assertTrue(uri.contains("&pwd=" + MD5.md5("abc123") + "&"));
        // A relative URI gets a host prefix so both forms are cut the same way; the sign must be
        // the MD5 of everything before &sign= followed by the app key.
        String signed = uri.startsWith("/") ? "account.example" + uri : uri.split("//")[1];
        int sign = signed.indexOf("&sign=");
        String key = ZQGameSDK.getInstance().getZqGameSetting().getAppKey();
        assertEquals(MD5.md5(signed.substring(0, sign) + key), signed.substring(sign + "&sign=".length()));
    }

    @Test
    public void progressTextSetBeforeShow() {
        ZQDialogActivity a = Robolectric.buildActivity(ZQDialogActivity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(a);
        // The text is set before show, which checks that the dialog applies it when its view is
        // built.
        dialog.setContentRes(ResourceUtil.getString(a, "r_check_sd_card"));
        dialog.show();
        TextView text = dialog.findViewById(ResourceUtil.getId(a, "zq_tv_progress"));
        assertEquals(a.getString(ResourceUtil.getString(a, "r_check_sd_card")), text.getText().toString());
    }

    @Test
    public void unknownCodeToast() {
        ToastUtil.toast(app, 106);
        assertEquals("密码错误", toast());
        // A code with no message falls back to the generic unknown-error text.
        ToastUtil.toast(app, 999);
        assertEquals("未知错误", toast());
    }
}
