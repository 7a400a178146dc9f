/*
 * Robolectric tests of the SDK's helpers: ID number parsing and age, legal-name checks, MD5 and
 * AES round trips, account list XML, and manifest meta-data lookup. Each test calls the helpers
 * directly, with no screens or network.
 */
package com.dravinex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.AESCrypto;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.TextMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules the game screen's jobs rest on: ID numbers and names, hashing, encryption, stored accounts, settings. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private static Date day(int y, int m, int d) {
        // Gives midnight in the system default zone, so the expected Date matches one parsed from
        // an ID only if getBirthDay also uses local midnight.
        return Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void idNumbersGiveBirthdayAndAge() {
        assertEquals(day(1949, 12, 31), TextMatch.getBirthDay("11010519491231002x"));
        // The 15-digit form, with its two-digit year, must give the same birthday as the 18-digit
        // form.
        assertEquals(day(1949, 12, 31), TextMatch.getBirthDay("110105491231002"));
        // Rejected: a last character that is neither a digit nor x, a 16-digit number, and an
        // impossible day.
        assertFalse(TextMatch.isIdentityCode("11010519491231002A"));
        assertFalse(TextMatch.isIdentityCode("1101051949123100"));
        assertFalse(TextMatch.isIdentityCode("110101199002311231")); // 31 February
        assertNull(TextMatch.getBirthDay(""));
        // Input too short to hold a birth date gives age 0.
        assertEquals(0, TextMatch.getRealYear("123"));
        LocalDate today = LocalDate.now();
        // Birthdays around the 18th year: one reached today, one due tomorrow and one due next
        // month check that a birthday not yet reached this year lowers the age by one, as Period
        // computes it.
        for (LocalDate birth : Arrays.asList(today.minusYears(18), today.plusDays(1).minusYears(18),
                today.plusMonths(1).minusYears(18), today.minusYears(50))) {
            // Each ID is built from a six-digit area prefix, the birth date as yyyyMMdd, and four
            // more digits.
            String id = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
            assertEquals(id, Period.between(birth, today).getYears(), TextMatch.getRealYear(id));
        }
    }

    @Test
    public void legalNamesAreChineseWithOneMiddleDot() {
        assertTrue(TextMatch.isLegalName("张三"));
        assertTrue(TextMatch.isLegalName("阿依古丽·买买提"));
        // Both the middle dot and the bullet separator are accepted.
        assertTrue(TextMatch.isLegalName("阿依古丽•买买提"));
        for (String bad : new String[] {"John", "张 三", "张三·", "·张三", "张·三·丰", "张3"}) {
            assertFalse(bad, TextMatch.isLegalName(bad));
        }
    }

    @Test
    public void md5IsLowerHexWithLeadingZeros() {
        // The expected digest contains 00 bytes, so each byte must print as two hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5(""));
    }

    @Test
    public void aesDecryptGivesTextBack() throws Exception {
        String key = "0123456789abcdef";
        String secret = AESCrypto.encrypt("uid=42&pwd=secret", key);
        assertNotEquals("uid=42&pwd=secret", secret);
        // encrypt returns Base64 without line breaks, so decoding with NO_WRAP and decrypting with
        // the same key bytes must give the UTF-8 text back.
        byte[] plain = AESCrypto.decrypt(Base64.decode(secret, Base64.NO_WRAP), key.getBytes());
        assertEquals("uid=42&pwd=secret", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void accountsSurviveWriteAndParse() throws Exception {
        Account a = new Account("7", "alice", "pw1", "1", "爱丽丝");
        a.setIsSetPwd(true);
        a.setIdCard("11010519491231002X");
        a.setImg("http://img.example/a.png");
        Account b = new Account(null, "bob", "pw2", "2", null);
        String xml = Account.writeToString(new ArrayList<>(Arrays.asList(a, b)));
        List<Account> back = Account.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, back.size());
        Account a2 = back.get(0);
        Account b2 = back.get(1);
        assertEquals(Arrays.asList("7", "alice", "pw1", "1", "爱丽丝", true, "11010519491231002X", "http://img.example/a.png"),
                Arrays.asList(a2.getUid(), a2.getAccId(), a2.getPwd(), a2.getItype(), a2.getNickName(), a2.getIsSetPwd(), a2.getIdCard(), a2.getImg()));
        // A null uid and nickname, and flags and fields that were never set, come back as empty
        // strings and false after the XML round trip; the list order is kept.
        assertEquals(Arrays.asList("", "bob", "pw2", "2", "", false, "", ""),
                Arrays.asList(b2.getUid(), b2.getAccId(), b2.getPwd(), b2.getItype(), b2.getNickName(), b2.getIsSetPwd(), b2.getIdCard(), b2.getImg()));
    }

    @Test
    public void metaDataOrZero() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // ProjectId comes from the application meta-data; an absent key reads as the string "0".
        assertEquals("1001", ZQGameSetting.getMetaData(a, "ProjectId"));
        assertEquals("0", ZQGameSetting.getMetaData(a, "NoSuchKey"));
        // A host app with no meta-data at all: the API client still initialises.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = null;
        ZQApiClient.getInstance().init(a, "0", "0");
        // After the meta-data bundle is cleared, lookups still return "0" rather than failing.
        assertEquals("0", ZQGameSetting.getMetaData(a, "ProjectId"));
    }
}
