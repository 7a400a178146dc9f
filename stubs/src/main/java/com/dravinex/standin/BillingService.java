package com.dravinex.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in server part for billing.vendor.example, pay.example and billing.example: the billing server.
 * <ul>
 * <li>billing.vendor.example/Alipay_SECURE_sign: the Alipay order signer; answers the {@code content} it got
 * with its signature appended ({@code &sign="<base64 SHA-256 of the content>"&sign_type="SHA256"}), or
 * {@code 无通知参数} when there is no content.</li>
 * <li>pay.example/wxpay/wechat/wxcall.aspx: the WeChat order; answers the order JSON (appid, partnerid, a
 * new prepayid, package, noncestr, timestamp, sign) for the out_trade_no, order_amount and appid asked.</li>
 * <li>billing.example/report.aspx: the order report; keeps each report's parameters in memory
 * ({@link #reports()}).</li>
 * </ul>
 */
public final class BillingService {

    private static final List<Map<String, String>> REPORTS = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private BillingService() {
    }

    static void install() {
        StandInServer.route("billing.vendor.example", "/Alipay_SECURE_sign", BillingService::alipaySign);
        StandInServer.route("pay.example", "/wxpay/wechat/wxcall.aspx", BillingService::weixinOrder);
        StandInServer.route("billing.example", "/report.aspx", BillingService::report);
    }

    /** The reports received so far, oldest first (a copy). */
    public static List<Map<String, String>> reports() {
        synchronized (REPORTS) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> r : REPORTS) {
                copy.add(new LinkedHashMap<>(r));
            }
            return copy;
        }
    }

    private static void alipaySign(HttpExchange ex) throws IOException {
        String content = StandInServer.params(ex).get("content");
        if (content == null || content.isEmpty()) {
            StandInServer.send(ex, 200, "text/plain; charset=utf-8", "无通知参数");
            return;
        }
        // The signature here is a keyless Base64 SHA-256 digest of the content, whereas real
        // Alipay order signatures (sign_type RSA or RSA2) are made with the merchant's private
        // key.
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", content));
        StandInServer.send(ex, 200, "text/plain; charset=utf-8", content + "&sign=\""
                + URLEncoder.encode(sign, StandardCharsets.UTF_8) + "\"&sign_type=\"SHA256\"");
    }

    private static void weixinOrder(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String tradeNo = p.get("out_trade_no");
        String amount = p.get("order_amount");
        if (tradeNo == null || tradeNo.isEmpty() || amount == null || !amount.matches("\\d+")) {
            StandInServer.send(ex, 400, "text/plain", "bad order");
            return;
        }
        Map<String, String> order = new TreeMap<>();
        order.put("appid", String.valueOf(p.get("appid")));
        order.put("partnerid", "pid" + p.getOrDefault("pid", ""));
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("package", "Sign=WXPay");
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        order.put("noncestr", hex(nonce));
        order.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        signed.append("out_trade_no=").append(tradeNo).append("&total_fee=").append(amount);
        // Real WeChat Pay signs the sorted fields with the merchant API key appended as &key=;
        // this stub uses no key and appends out_trade_no and total_fee instead.
        order.put("sign", hex(digest("MD5", signed.toString())).toUpperCase());
        StandInServer.send(ex, 200, "application/json; charset=utf-8", new JSONObject(order).toString());
    }

    private static void report(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        synchronized (REPORTS) {
            REPORTS.add(p);
        }
        StandInServer.send(ex, 200, "text/plain", "ok");
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
