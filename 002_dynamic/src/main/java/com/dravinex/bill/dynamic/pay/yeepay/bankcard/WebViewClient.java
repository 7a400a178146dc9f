/*
 * Keeps Payment.PaymentWebViewClient's handling for the bank-card payment page and returns false
 * for every URL, so links stay in the payment WebView.
 */
package com.dravinex.bill.dynamic.pay.yeepay.bankcard;

import android.webkit.WebView;

import com.dravinex.bill.dynamic.pay.Payment;

/**
 * 支付页面的WebViewClient：页面中的链接都在支付WebView里打开。
 */
final class WebViewClient extends Payment.PaymentWebViewClient {

    public WebViewClient(Payment payment) {
        super(payment);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false：由WebView自己加载链接，不交给其他应用
        return false;
    }
}
