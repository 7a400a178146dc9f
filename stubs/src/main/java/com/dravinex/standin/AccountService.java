package com.dravinex.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account server (account.example, http) and the real-name server (passport.example, https)
 * that the game SDK's ZQApiClient calls: a plain sign-in service keeping its accounts in memory. Every answer is
 * JSON with {@code isok} (0 = done, otherwise a ServerConstants.StateCode value) and the fields the client reads.
 * SMS codes are "sent" as lines {@code SMS to <phone>: <code>} that the start prints (takeSms); uploaded head
 * images are served back as image/jpeg under http://account.example/img/.
 */
public final class AccountService {

    private static final int OK = 0;
    private static final int USERID_NOT_EXIST = 101;
    private static final int ACC_REPEATED = 102;
    private static final int ACC_NOT_FIND = 103;
    private static final int ACC_ERROR = 104;
    private static final int PWD_ERROR = 106;
    private static final int EXPERIENCE_NEED = 108;
    private static final int EXPERIENCE_UNNEED = 109;
    private static final int EXPERIENCE_ERROR = 110;
    private static final int TOKEN_ERROR = 111;
    private static final int CODE_ERROR = 112;
    private static final int PHOTO_ERROR = 116;
    private static final int HAS_BIND = 117;
    private static final int HAS_REAL_NAME = 118;
    private static final int PARAMS_ERROR = 401;

    private static final String IMG_URL = "http://account.example/img/";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account. */
    private static final class Acc {
        String uid;
        String acc;
        /** The guest account id this account had before it was bound to a phone, else null. */
        String formerAcc;
        String pwdMd5;
        String nick;
        int itype;
        String tel;
        String img = "";
        String token;
        String idName;
        String idCard;
    }

    private static final Object LOCK = new Object();
    /** uid -> account. */
    private static final Map<String, Acc> ACCOUNTS = new LinkedHashMap<>();
    /** phone -> the last SMS code sent to it. */
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final List<String> SMS = new ArrayList<>();
    /** image file name -> JPEG bytes. */
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    /** The setting standin.customerCode makes the server need that customer code from the start. */
    private static String customerCode = System.getProperty("standin.customerCode");
    private static int nextUid = 100001;
    private static int nextGuest = 1;
    private static int nextImage = 1;

    private AccountService() {
    }

    static void install() {
        String a = "account.example";
        StandInServer.route(a, "/app/", ex -> answer(ex, AccountService::app));
        StandInServer.route(a, "/codechk/", ex -> answer(ex, AccountService::codechk));
        StandInServer.route(a, "/regquick/", ex -> answer(ex, AccountService::regquick));
        StandInServer.route(a, "/login/", ex -> answer(ex, AccountService::login));
        StandInServer.route(a, "/facechk/", ex -> answer(ex, AccountService::facechk));
        StandInServer.route(a, "/regcode/", ex -> answer(ex, AccountService::regcode));
        StandInServer.route(a, "/findpwdcode/", ex -> answer(ex, AccountService::findpwdcode));
        StandInServer.route(a, "/regcodechk/", ex -> answer(ex, AccountService::regcodechk));
        StandInServer.route(a, "/reg/", ex -> answer(ex, AccountService::reg));
        StandInServer.route(a, "/findpwd/", ex -> answer(ex, AccountService::findpwd));
        StandInServer.route(a, "/bindtel/", ex -> answer(ex, AccountService::bindtel));
        StandInServer.route(a, "/upwd/", ex -> answer(ex, AccountService::upwd));
        StandInServer.route(a, "/unick/", ex -> answer(ex, AccountService::unick));
        StandInServer.route(a, "/uimg/", ex -> answer(ex, AccountService::uimg));
        StandInServer.route(a, "/img/", AccountService::image);
        StandInServer.route("passport.example", "/face/", ex -> answer(ex, p -> face(p, false)));
        StandInServer.route("passport.example", "/faceup/", ex -> answer(ex, p -> face(p, true)));
    }

    private interface Api {
        JSONObject handle(Map<String, String> p) throws Exception;
    }

    private static void answer(HttpExchange ex, Api api) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String body;
        try {
            synchronized (LOCK) {
                body = api.handle(p).toString();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static JSONObject isok(int code) throws Exception {
        return new JSONObject().put("isok", code);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- routes ----

    private static JSONObject app(Map<String, String> p) throws Exception {
        return isok(customerCode == null ? EXPERIENCE_UNNEED : EXPERIENCE_NEED);
    }

    private static JSONObject codechk(Map<String, String> p) throws Exception {
        return isok(customerCode != null && customerCode.equals(p.get("scode")) ? OK : EXPERIENCE_ERROR);
    }

    private static JSONObject regquick(Map<String, String> p) throws Exception {
        if (customerCode != null && !customerCode.equals(p.get("scode"))) {
            return isok(EXPERIENCE_ERROR);
        }
        String acc;
        do {
            acc = "zq" + (10000000 + nextGuest++);
        } while (byAcc(acc) != null);
        String pwd = randomText("abcdefghjkmnpqrstuvwxyz23456789", 8);
        Acc a = create(acc, md5(pwd), "游客" + acc.substring(acc.length() - 4), 1, null);
        return isok(OK).put("acc", a.acc).put("pwd", pwd).put("nick", a.nick).put("uid", a.uid).put("itype", "1");
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        String acc = p.get("acc");
        if (empty(acc) || empty(p.get("pwd"))) {
            return isok(PARAMS_ERROR);
        }
        Acc a = byAcc(acc);
        if (a == null) {
            Acc bound = byFormerAcc(acc);
            return bound == null ? isok(ACC_NOT_FIND) : isok(HAS_BIND).put("tel", bound.tel);
        }
        if (!a.pwdMd5.equalsIgnoreCase(p.get("pwd"))) {
            return isok(PWD_ERROR);
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        return isok(OK).put("uid", a.uid).put("acc", a.acc).put("nick", a.nick).put("itype", String.valueOf(a.itype))
                .put("img", a.img).put("tel", a.tel == null ? "" : a.tel).put("Token", a.token);
    }

    private static JSONObject facechk(Map<String, String> p) throws Exception {
        Acc a = ACCOUNTS.get(p.get("uid"));
        if (a == null) {
            return isok(USERID_NOT_EXIST);
        }
        if (empty(a.idCard)) {
            return isok(ACC_NOT_FIND);
        }
        return isok(OK).put("idcard", a.idCard);
    }

    private static JSONObject regcode(Map<String, String> p) throws Exception {
        String phone = p.get("acc");
        if (!isPhone(phone)) {
            return isok(ACC_ERROR);
        }
        if (byPhone(phone) != null) {
            return isok(ACC_REPEATED);
        }
        sendSms(phone);
        return isok(OK);
    }

    private static JSONObject findpwdcode(Map<String, String> p) throws Exception {
        String phone = p.get("acc");
        if (!isPhone(phone)) {
            return isok(ACC_ERROR);
        }
        if (byPhone(phone) == null) {
            return isok(ACC_NOT_FIND);
        }
        sendSms(phone);
        return isok(OK);
    }

    private static JSONObject regcodechk(Map<String, String> p) throws Exception {
        return isok(codeMatches(p.get("acc"), p.get("code")) ? OK : CODE_ERROR);
    }

    private static JSONObject reg(Map<String, String> p) throws Exception {
        String phone = p.get("acc");
        if (!isPhone(phone) || empty(p.get("pwd")) || empty(p.get("nick"))) {
            return isok(PARAMS_ERROR);
        }
        if (byPhone(phone) != null) {
            return isok(ACC_REPEATED);
        }
        if (!codeMatches(phone, p.get("code"))) {
            return isok(CODE_ERROR);
        }
        Acc a = create(phone, p.get("pwd").toLowerCase(), p.get("nick"), 2, phone);
        return isok(OK).put("uid", a.uid);
    }

    private static JSONObject findpwd(Map<String, String> p) throws Exception {
        Acc a = byPhone(p.get("acc"));
        if (a == null) {
            return isok(ACC_NOT_FIND);
        }
        if (empty(p.get("newpwd"))) {
            return isok(PARAMS_ERROR);
        }
        if (!codeMatches(p.get("acc"), p.get("code"))) {
            return isok(CODE_ERROR);
        }
        a.pwdMd5 = p.get("newpwd").toLowerCase();
        return isok(OK);
    }

    private static JSONObject bindtel(Map<String, String> p) throws Exception {
        String phone = p.get("acc");
        if (empty(p.get("uid")) || !isPhone(phone) || empty(p.get("pwd")) || empty(p.get("nick"))) {
            return isok(PARAMS_ERROR);
        }
        Acc a = ACCOUNTS.get(p.get("uid"));
        if (a == null) {
            return isok(USERID_NOT_EXIST);
        }
        if (!tokenMatches(a, p.get("token"))) {
            return isok(TOKEN_ERROR);
        }
        Acc owner = byPhone(phone);
        if ((owner != null && owner != a) || (a.tel != null && !a.tel.equals(phone))) {
            return isok(HAS_BIND);
        }
        if (!a.acc.equals(phone)) {
            a.formerAcc = a.acc;
        }
        a.acc = phone;
        a.tel = phone;
        a.itype = 2;
        a.pwdMd5 = p.get("pwd").toLowerCase();
        a.nick = p.get("nick");
        return isok(OK).put("uid", a.uid).put("acc", a.acc).put("itype", "2");
    }

    private static JSONObject upwd(Map<String, String> p) throws Exception {
        Acc a = ACCOUNTS.get(p.get("uid"));
        if (a == null) {
            return isok(USERID_NOT_EXIST);
        }
        if (!tokenMatches(a, p.get("token"))) {
            return isok(TOKEN_ERROR);
        }
        if (!a.pwdMd5.equalsIgnoreCase(String.valueOf(p.get("pwd")))) {
            return isok(PWD_ERROR);
        }
        if (empty(p.get("newpwd"))) {
            return isok(PARAMS_ERROR);
        }
        a.pwdMd5 = p.get("newpwd").toLowerCase();
        return isok(OK);
    }

    private static JSONObject unick(Map<String, String> p) throws Exception {
        Acc a = ACCOUNTS.get(p.get("uid"));
        if (a == null) {
            return isok(USERID_NOT_EXIST);
        }
        if (!tokenMatches(a, p.get("token"))) {
            return isok(TOKEN_ERROR);
        }
        if (empty(p.get("nick"))) {
            return isok(PARAMS_ERROR);
        }
        a.nick = p.get("nick");
        return isok(OK).put("nick", a.nick);
    }

    private static JSONObject uimg(Map<String, String> p) throws Exception {
        Acc a = ACCOUNTS.get(p.get("uid"));
        if (a == null) {
            return isok(USERID_NOT_EXIST);
        }
        if (!tokenMatches(a, p.get("token"))) {
            return isok(TOKEN_ERROR);
        }
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(String.valueOf(p.get("img")));
        } catch (IllegalArgumentException e) {
            return isok(PHOTO_ERROR);
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return isok(PHOTO_ERROR);
        }
        String name = a.uid + "_" + nextImage++ + ".jpg";
        IMAGES.put(name, jpeg);
        a.img = IMG_URL + name;
        return isok(OK).put("img", a.img);
    }

    private static JSONObject face(Map<String, String> p, boolean change) throws Exception {
        Acc a = ACCOUNTS.get(p.get("uid"));
        if (a == null) {
            return isok(USERID_NOT_EXIST);
        }
        if (empty(p.get("name")) || empty(p.get("idcard"))) {
            return isok(PARAMS_ERROR);
        }
        if (!change && !empty(a.idCard)) {
            return isok(HAS_REAL_NAME);
        }
        a.idName = p.get("name");
        a.idCard = p.get("idcard");
        return isok(OK);
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] jpeg;
        synchronized (LOCK) {
            jpeg = IMAGES.get(name);
        }
        if (jpeg == null) {
            StandInServer.send(ex, 404, "text/plain", "not found");
        } else {
            StandInServer.send(ex, 200, "image/jpeg", jpeg);
        }
    }

    // ---- state ----

    private static Acc create(String acc, String pwdMd5, String nick, int itype, String tel) {
        Acc a = new Acc();
        a.uid = String.valueOf(nextUid++);
        a.acc = acc;
        a.pwdMd5 = pwdMd5;
        a.nick = nick;
        a.itype = itype;
        a.tel = tel;
        ACCOUNTS.put(a.uid, a);
        return a;
    }

    private static Acc byAcc(String acc) {
        for (Acc a : ACCOUNTS.values()) {
            if (a.acc.equals(acc)) {
                return a;
            }
        }
        return null;
    }

    private static Acc byFormerAcc(String acc) {
        for (Acc a : ACCOUNTS.values()) {
            if (acc.equals(a.formerAcc)) {
                return a;
            }
        }
        return null;
    }

    /** The account bound to the phone (or whose account id is that phone). */
    private static Acc byPhone(String phone) {
        if (empty(phone)) {
            return null;
        }
        for (Acc a : ACCOUNTS.values()) {
            if (phone.equals(a.tel) || phone.equals(a.acc)) {
                return a;
            }
        }
        return null;
    }

    private static boolean tokenMatches(Acc a, String token) {
        return a.token != null && a.token.equals(token);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(SMS_CODES.get(phone));
    }

    private static void sendSms(String phone) {
        String code = randomText("0123456789", 6);
        SMS_CODES.put(phone, code);
        String line = "SMS to " + phone + ": " + code;
        SMS.add(line);
    }

    private static String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- for tests and the start (through StandInServer.call, JDK types only) ----

    /** A customer code the server then requires for quick registration (/app/ answers 108); null: none (109). */
    public static void setCustomerCode(String code) {
        synchronized (LOCK) {
            customerCode = code;
        }
    }

    /**
     * Adds an account and returns its uid. itype 1 guest, 2 phone (acc is then the phone). A guest with a tel is
     * one since bound to that phone: its account id becomes tel, itype 2, and a login with acc answers 117.
     */
    public static String addAccount(String acc, String plainPwd, String nick, int itype, String tel) {
        synchronized (LOCK) {
            if (tel == null && itype == 2) {
                tel = acc;
            }
            Acc a = create(tel != null ? tel : acc, md5(plainPwd), nick, tel != null ? 2 : itype, tel);
            if (!a.acc.equals(acc)) {
                a.formerAcc = acc;
            }
            return a.uid;
        }
    }

    /** Gives the account an ID card, as a passed real-name check would. */
    public static void setIdCard(String uid, String name, String idCard) {
        synchronized (LOCK) {
            Acc a = ACCOUNTS.get(uid);
            a.idName = name;
            a.idCard = idCard;
        }
    }

    /**
     * The account with this uid or account id as a map (uid, acc, pwd (the MD5), nick, itype, tel, img, token,
     * name, idcard; missing values absent), or null.
     */
    public static Map<String, String> account(String uidOrAcc) {
        synchronized (LOCK) {
            Acc a = ACCOUNTS.containsKey(uidOrAcc) ? ACCOUNTS.get(uidOrAcc) : byAcc(uidOrAcc);
            if (a == null) {
                return null;
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("uid", a.uid);
            m.put("acc", a.acc);
            m.put("pwd", a.pwdMd5);
            m.put("nick", a.nick);
            m.put("itype", String.valueOf(a.itype));
            putIfSet(m, "tel", a.tel);
            putIfSet(m, "img", a.img);
            putIfSet(m, "token", a.token);
            putIfSet(m, "name", a.idName);
            putIfSet(m, "idcard", a.idCard);
            return m;
        }
    }

    private static void putIfSet(Map<String, String> m, String key, String value) {
        if (!empty(value)) {
            m.put(key, value);
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return SMS_CODES.get(phone);
        }
    }

    /** The SMS lines ("SMS to <phone>: <code>") sent since the last call, oldest first. */
    public static List<String> takeSms() {
        synchronized (LOCK) {
            List<String> sent = new ArrayList<>(SMS);
            SMS.clear();
            return sent;
        }
    }

    /** Forgets all accounts, codes, images and the customer code (new uids and image names keep counting on). */
    public static void reset() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            SMS_CODES.clear();
            SMS.clear();
            IMAGES.clear();
            customerCode = null;
        }
    }
}
