/*
 * Tests each billing path end to end, starting from a game's pay call. They cover the payment list
 * and its groups, cancelling by the close area or the back key, the remotely signed app payment,
 * the WAP page payment, the weixin path with and without its app installed, the bank-card and card
 * payments with their delayed finish, and the crash handler. Results are read through result(),
 * which waits for the first listener map. Tests that reach the server start StandInServer first.
 */
package com.dravinex.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alipay.sdk.app.PayTask;
import com.dravinex.bill.dynamic.CrashHandlerProxy;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.MainActivityProxy.PaymentState;
import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentOrder;
import com.dravinex.bill.dynamic.pay.PaymentShowListViewHandler;
import com.dravinex.bill.dynamic.pay.weixin.WeixinPayment;
import com.dravinex.bill.dynamic.pay.yeepay.bankcard.YeePayBankCardPayment;
import com.dravinex.bill.dynamic.pay.yeepay.nonbankcard.YeePayNonBankCardPayment;
import com.dravinex.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The billing jobs, each from Payments.initBillPlugin + Payments.pay and the MainActivity pay starts. */
public class PaymentsTest extends BillingTestBase {

    private Map<String, String> result() {
        // Uses await, so callbacks posted to the main looper are delivered. Only the first map is
        // returned, which is why tests clear results before a second payment.
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void paymentListShowsSixGroupsAndOpensOrExpandsThem() {
        // A non-empty extras map, so the JSON form of the order's extras can be checked.
        HashMap<String, String> extras = new HashMap<>();
        extras.put("role", "r1");
        MainActivity activity = pay(true, "A7", extras).get();
        MainActivityProxy proxy = proxy(activity);
        PaymentOrder order = proxy.getPaymentOrder();
        // The order ID joins ProjectId, ChannelId and the game's ID: 10, 3 and A7 give 10-3-A7.
        assertEquals("10-3-A7", order.getOrderId());
        assertEquals(6.0f, order.getOrderAmount(), 0);
        assertEquals("60元宝", order.getProductDescribe());
        assertEquals("{\"role\":\"r1\"}", order.getExtrasAsJson());
        assertEquals(PaymentState.ChoicePayment, proxy.getState());

        ExpandableListView list = find(activity.getWindow().getDecorView(), ExpandableListView.class);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        // Position 0 is the first group header. That group has two methods, so the click only
        // expands it and no payment starts.
        list.performItemClick(null, 0, 0); // Alipay: two methods
        assertTrue(list.isGroupExpanded(0));
        assertEquals(PaymentState.ChoicePayment, proxy.getState());
        // With the first group expanded, 0 is its header, 1 and 2 its methods, and 3 to 6 the next
        // four headers, so 7 is the sixth group. Its single method starts paying at once.
        list.performItemClick(null, 7, 0); // Q-card group (1600) below the two Alipay rows: one method
        assertEquals(PaymentState.Paying, proxy.getState());
        assertTrue(proxy.getPayment() instanceof YeePayNonBankCardPayment);
        // The recorded type is the method's code, 1601, not the group's code.
        assertEquals("1601", order.getPaymentResult().get(PaymentOrder.KEY_PAYMENT_TYPE));

        proxy = proxy(pay(true, "A8", null).get()); // the same choice sent to the list's handler
        // A message with what 0 and the adapter's child (2,0) as obj drives the same choice as a
        // click, on a new activity's proxy.
        new PaymentShowListViewHandler(proxy).handleMessage(Message.obtain(null, 0,
                list.getExpandableListAdapter().getChild(2, 0))); // union pay (1301)
        assertEquals(PaymentState.Paying, proxy.getState());
        assertTrue(proxy.getPayment() instanceof YeePayBankCardPayment);
    }

    @Test
    public void closeButtonCancelsAndReportsTheOrder() {
        // The server is needed because a cancelled order is still reported.
        StandInServer.start();
        ActivityController<MainActivity> controller = pay(true, "C1", null);
        // The first view with a click listener, in depth-first order, is the one clicked.
        findClickable(controller.get().getWindow().getDecorView()).performClick(); // the close area

        assertTrue(controller.get().isFinishing());
        // Pause, stop and destroy run before the result is read, as the framework would after
        // finish().
        controller.pause().stop().destroy();
        assertEquals("failed:用户已经取消", result().get("orderResult"));
        assertEquals("1000", results.get(0).get("paymentType"));
        // With null extras, userExtras carries "none".
        assertEquals("none", results.get(0).get("userExtras"));

        // The report service is started by hand: create, then startCommand with startId 1. Its
        // worker thread sends the GET, and await waits for the server to record it.
        Intent report = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MonitorService.class, report).create().startCommand(0, 1);
        // The report must match on order ID, result and type, so reports from other orders do not
        // satisfy the wait.
        await(() -> reports().stream().anyMatch(r -> "10-3-C1".equals(r.get("orderID"))
                && "failed:用户已经取消".equals(r.get("orderResult")) && "1000".equals(r.get("paymentType"))));
    }

    private static View findClickable(View view) {
        // Same depth-first search as find, but it stops at the first view that has a click
        // listener.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void payBeforeInitShowsLoadingScreenAndBackCancels() {
        // Without initBillPlugin, isReady is false, so the proxy stays in the loading state and no
        // list is built.
        ActivityController<MainActivity> controller = pay(false, "L1", null);
        MainActivityProxy proxy = proxy(controller.get());
        assertEquals(PaymentState.Loading, proxy.getState());
        assertNull(find(controller.get().getWindow().getDecorView(), ExpandableListView.class));
        // In the loading state the back key cancels with the same type, 1000, as the close area
        // does.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("failed:用户已经取消", result().get("orderResult"));
        assertEquals("1000", results.get(0).get("paymentType"));
    }

    @Test
    public void alipayAppSignsRemotelyAndAnswersUnpaidOrPaid() {
        StandInServer.start();
        // Flat positions 0 then 1: expand the first group, then click its first method.
        MainActivityProxy proxy = choose("S1", 0, 1); // Alipay, then its first method (1101)
        // Without setNextPaid, the PayTask answer is unpaid, giving the mid-way cancel result.
        assertEquals("failed:用户中途取消", result().get("orderResult"));
        assertEquals("1101", results.get(0).get("paymentType"));
        // A loading dialog was shown during signing, and the activity is finishing once the result
        // arrives.
        assertTrue(ShadowDialog.getShownDialogs().contains(proxy.getLoadingDialog()));
        assertTrue(proxy.getActivity().isFinishing());

        results.clear();
        // Marks the next PayTask answer as paid; orderPaid then carries the amount, 6.0.
        PayTask.setNextPaid(true);
        proxy = choose("S2", 0, 1);
        assertEquals("sucess:支付成功", result().get("orderResult"));
        assertEquals("6.0", results.get(0).get("orderPaid"));
    }

    @Test
    public void alipayWapReadsThePageResultAndBackWalksHistory() {
        Payment payment = choose("W1", 0, 2).getPayment(); // Alipay, then its second method (1102)
        ShadowWebView web = shadowOf(payment.getWebView());
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://billing.vendor.example/Alipay_WAP_Default/default.aspx?"));
        // out_trade_no carries the composed ID, and total_fee carries the float amount as Java
        // prints it, 6.0.
        assertTrue(url, url.contains("&out_trade_no=10-3-W1&") && url.endsWith("&total_fee=6.0"));
        // The shadow WebView does not load pages, so the client callbacks are called by hand, and
        // idling runs what they post.
        web.getWebViewClient().onPageStarted(payment.getWebView(), url, null); // as the WebView calls them
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.getActivityProxy().getLoadingDialog().isShowing());
        web.getWebViewClient().onPageFinished(payment.getWebView(), url);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payment.getActivityProxy().getLoadingDialog().isShowing());
        // After the page finishes, a javascript: URL is loaded; showSource below plays the page's
        // answer through local_obj.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
        // A resultStatus of 9000 inside the sdk_result_code comment ends as success.
        showSource(payment, "<html><!--sdk_result_code:resultStatus={9000};memo={};result={ok}--></html>");
        assertEquals("sucess:支付成功", result().get("orderResult"));
        assertEquals("1102", results.get(0).get("paymentType"));

        results.clear();
        payment = choose("W2", 0, 2).getPayment();
        // Status 4000 ends as failure, and the memo text follows "failed:".
        showSource(payment, "<!--sdk_result_code:resultStatus={4000};memo={系统繁忙};result={}-->");
        assertEquals("failed:系统繁忙", result().get("orderResult"));

        results.clear();
        payment = choose("W3", 0, 2).getPayment();
        web = shadowOf(payment.getWebView());
        // Two history entries make the first back press go back in the WebView instead of ending
        // the payment.
        web.pushEntryToHistory("http://billing.vendor.example/a");
        web.pushEntryToHistory("http://billing.vendor.example/b");
        payment.getActivity().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(payment.isPaymentFinished());
        // The second press ends the payment with the user-cancel result.
        payment.getActivity().onBackPressed();
        assertEquals("failed:用户取消", result().get("orderResult"));
    }

    private static void showSource(Payment payment, String html) {
        ((Payment.PaymentWebInJavaScriptLocalObj) shadowOf(payment.getWebView()).getJavascriptInterface("local_obj"))
                .showSource(html);
    }

    @Test
    public void weixinNeedsTheAppThenSendsTheServersOrderToWeChat() {
        StandInServer.start();
        // Until the package the code checks for is installed, choosing the group only shows a
        // toast and the list stays open.
        MainActivityProxy proxy = choose("X1", 1); // WeChat: one method (1201)
        assertEquals("没发现微信应用，请安装微信后支付!", ShadowToast.getTextOfLatestToast());
        assertEquals(PaymentState.ChoicePayment, proxy.getState());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // Registers a package with that name so the installed-app check passes on the next
        // attempt.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        proxy = choose("X2", 1);
        assertTrue(proxy.getPayment() instanceof WeixinPayment);
        // await runs the main looper until the loading toast appears.
        await(() -> "加载中请勿取消!".equals(ShadowToast.getTextOfLatestToast()));
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The started activity's class name is built from the app's own package name plus
        // .wxapi.WXPayEntryActivity.
        assertEquals(app.getPackageName() + ".wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        // No result is delivered until the answer arrives.
        assertTrue(results.isEmpty());
        Bundle resp = new Bundle(); // WeChat's answer, as WXPayEntryActivity hands it on
        resp.putInt("errcode", -2);
        resp.putInt("type", 5);
        resp.putString("errstr", "用户取消");
        // The answer arrives as a local broadcast carrying the onResp bundle; errcode -2 with
        // errstr 用户取消 ends as failed:用户取消.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dravinex.bill.paycallback.WEIXIN").putExtra("onResp", resp));
        assertEquals("failed:用户取消", result().get("orderResult"));
    }

    @Test
    public void yeepayBankCardCarriesTheOrderAndCardsEndThreeSecondsAfterTheirTag() {
        Payment payment = choose("Y1", 2).getPayment(); // union pay: one method (1301)
        String url = shadowOf(payment.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://billing.example/yibaobank/index.aspx?"));
        // The query carries the composed ID and the printed float amount.
        assertTrue(url, url.contains("&orderid=10-3-Y1&amount=6.0&"));
        // With no WebView history, one back press ends the payment as cancelled.
        payment.getActivity().onBackPressed();
        assertEquals("failed:用户取消", result().get("orderResult"));
        assertEquals("1301", results.get(0).get("paymentType"));

        // Each row holds the game order ID, the type tag expected at the end of the URL, the value
        // placed in the page, and the expected orderResult.
        String[][] cases = {
                {"Y2", "TELECOM", "sucess", "sucess:支付成功"}, // mobile cards, then 1402
                {"Y3", "QQCARD", "failed", "failed:支付失败"}}; // Q-card: one method (1601)
        for (String[] c : cases) {
            results.clear();
            // With no group expanded, flat positions equal group indexes. Clicking 3 expands that
            // group, so 5 becomes its second method; on its own, 5 is the last group.
            payment = c[1].equals("TELECOM") ? choose(c[0], 3, 5).getPayment() : choose(c[0], 5).getPayment();
            assertTrue(shadowOf(payment.getWebView()).getLastLoadedUrl().endsWith("&type=" + c[1]));
            // The hidden input with id sdk_result_code carries "sucess" or "failed" to the page
            // reader.
            showSource(payment, "<body><input type=\"hidden\" id=\"sdk_result_code\" value=\"" + c[2] + "\"></body>");
            // the page reader's thread has scheduled the finish (its last step, the result, included)
            Payment paying = payment;
            // Waits until message 3, the delayed finish, is queued on the payment handler.
            await(() -> paying.getPaymentHandler().hasMessages(3));
            // Advancing the main clock by 2999 ms leaves the finish pending; one more millisecond
            // reaches 3000 ms and delivers the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
            assertTrue(results.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(c[3], results.get(0).get("orderResult"));
        }
    }

    @Test
    public void crashHandlerLogsAnUncaughtExceptionAndPassesItOn() throws Exception {
        // The current default handler is saved and restored in finally, so other tests keep
        // theirs.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // A recording handler becomes the default that CrashHandlerProxy will wrap.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            // The test expects pay to install a CrashHandlerProxy wrapping the recording handler
            // as the default.
            pay(true, "E1", null);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandlerProxy);
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so after join both the
            // passed-on list and the log are filled.
            thread.join();
            assertEquals(List.of(crash), passedOn);
            // The crash must be logged under the handler's tag with the same throwable instance.
            assertTrue(ShadowLog.getLogsForTag(CrashHandlerProxy.TAG).stream().anyMatch(l -> l.throwable == crash));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
