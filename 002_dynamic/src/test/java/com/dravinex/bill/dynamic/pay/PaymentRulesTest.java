/*
 * Robolectric tests of the billing plug-in's rules: the pay-method table, an order's extras,
 * Alipay answers and page links, nine-patch image decoding, the Weixin amount, and how an
 * activity's payment ends. The image test builds its PNGs in memory through png, which writes each
 * chunk with chunk. The payment tests start a pay flow through the inherited pay and proxy
 * helpers, then drive the main looper by hand and read what was reported from the inherited
 * results list.
 */
package com.dravinex.bill.dynamic.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.dravinex.bill.BillingTestBase;
import com.dravinex.bill.MainActivity;
import com.dravinex.bill.dynamic.DrawableFactory;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.alipay.Result;
import com.dravinex.bill.dynamic.pay.weixin.WeixinPayment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The rules the billing jobs rest on. */
public class PaymentRulesTest extends BillingTestBase {

    @Test
    public void paycodeTableGroupsMethodsAndComparesByCode() {
        // Groups are keyed by group code, then by method code; the key lists are compared in
        // order, so the maps must keep their insertion order.
        Map<Integer, Map<Integer, Paycode>> groups = Paycode.getValidPaycodeList(app);
        assertEquals(List.of(1100, 1200, 1300, 1400, 1500, 1600), new ArrayList<>(groups.keySet()));
        // The group sizes sum to 2+1+1+3+11+1 = 19, the same count getAllPayList gives below.
        assertEquals(List.of(2, 1, 1, 3, 11, 1),
                groups.values().stream().map(Map::size).collect(Collectors.toList()));
        Paycode alipay = groups.get(1100).get(1101);
        assertFalse(alipay.isGroup());
        assertTrue(Paycode.NONE.isGroup());
        // Equality and hash rest on the method code alone, so a Paycode with group 0 and empty
        // names equals Alipay's 1101, and its hash is 1101.
        assertEquals(alipay, new Paycode(0, 1101, "", ""));
        assertEquals(1101, alipay.hashCode());
        assertNotEquals(alipay, groups.get(1100).get(1102));

        Map<String, String> all = Paycode.getAllPayList();
        assertEquals(19, all.size());
        // The first entry is 1101, so the full list also keeps table order.
        assertEquals(Map.entry("1101", "支付宝快捷支付"), all.entrySet().iterator().next());
        assertEquals("易宝点卡支付", all.get("1505"));

        // These Resources give id 1 for any name and {1502} for any int array, so any list the
        // table looks up through them returns 1502.
        Context disabling = new ContextWrapper(app) { // the app's disabled list holds 1502
            @Override
            public Resources getResources() {
                return new Resources(app.getAssets(), null, null) {
                    @Override
                    public int getIdentifier(String name, String type, String defPackage) {
                        return 1;
                    }

                    @Override
                    public int[] getIntArray(int id) {
                        return new int[] {1502};
                    }
                };
            }
        };
        // The filter applies only to the context passed in: the app's own context still lists
        // 1502, and getAllPayList does not filter it.
        assertFalse(Paycode.getValidPaycodeList(disabling).get(1500).containsKey(1502));
        assertTrue(Paycode.getValidPaycodeList(app).get(1500).containsKey(1502));
        assertEquals("盛大点卡支付", Paycode.getAllPayList().get("1502"));
    }

    @Test
    public void paymentOrderExtrasAreJsonOrNone() {
        PaymentOrder order = new PaymentOrder();
        // Both null and an empty map give "none"; a filled map gives compact JSON with no spaces.
        order.setExtrasAsJson(null);
        assertEquals("none", order.getExtrasAsJson());
        order.setExtrasAsJson(new HashMap<>());
        assertEquals("none", order.getExtrasAsJson());
        HashMap<String, String> extras = new HashMap<>();
        extras.put("role", "r1");
        order.setExtrasAsJson(extras);
        assertEquals("{\"role\":\"r1\"}", order.getExtrasAsJson());
    }

    @Test
    public void alipayResultAndPageUrlsAreParsed() {
        // Each field's value is read from inside its braces; here getResult gives the memo field's
        // text.
        Result cancelled = new Result("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户中途取消", cancelled.getResult());
        // Text with no fields, and null, give empty strings.
        assertEquals("", new Result("none").getResultStatus());
        assertEquals("", new Result(null).getResult());

        // findURL uses only its arguments, so the page object is built with null.
        Payment.PaymentWebInJavaScriptLocalObj page = new Payment.PaymentWebInJavaScriptLocalObj(null);
        // The captured group loses its quotes and has &amp; turned back into &; a page with no
        // match gives "none".
        assertEquals("pay?a=1&b=2", page.findURL("<a href='pay?a=1&amp;b=2'>ok</a>", "href=('[^']*')"));
        assertEquals("none", page.findURL("<p>no link</p>", "href=('[^']*')"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawableFactoryGivesPlainImagesAndNinePatchesWithTheirPadding() throws IOException {
        // Without an npTc chunk the image decodes to a plain BitmapDrawable.
        Drawable plain = DrawableFactory.decodeStream(app.getResources(), new ByteArrayInputStream(png(null)), null);
        assertTrue(plain instanceof BitmapDrawable);

        // The 84 bytes are a 4-byte header (not deserialized, 2 x divs, 2 y divs, 9 colours)
        // followed by 20 ints. Those ints are two offsets, the four paddings, a colour offset,
        // four divs and nine colours. The first 48 bytes leave 36, so the loop below writes nine
        // ints.
        ByteBuffer chunk = ByteBuffer.allocate(84).put(new byte[] {0, 2, 2, 9}).putInt(0).putInt(0)
                .putInt(1).putInt(2).putInt(3).putInt(4).putInt(0) // padding left, right, top, bottom
                .putInt(1).putInt(3).putInt(1).putInt(3); // x and y divs
        while (chunk.hasRemaining()) {
            chunk.putInt(1); // nine regions, no colour
        }
        Drawable patch = DrawableFactory.decodeStream(app.getResources(),
                new ByteArrayInputStream(png(chunk.array())), null);
        assertTrue(patch instanceof NinePatchDrawable);
        Rect padding = new Rect();
        patch.getPadding(padding);
        // Padding is stored as left, right, top, bottom (1, 2, 3, 4), and Rect takes left, top,
        // right, bottom, hence (1, 3, 2, 4).
        assertEquals(new Rect(1, 3, 2, 4), padding);
    }

    /** A 4x4 RGBA PNG, with a nine-patch chunk when given. */
    private static byte[] png(byte[] ninePatch) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // 4 by 4 pixels, bit depth 8, colour type 6 (RGBA), with default compression and filter
        // and no interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(4).putInt(4).put(new byte[] {8, 6, 0, 0, 0}).array());
        if (ninePatch != null) {
            // npTc is the chunk Android's decoder reads nine-patch data from; it is written before
            // IDAT.
            chunk(out, "npTc", ninePatch);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[4 * 17]); // four rows: filter byte + four transparent pixels
        deflater.finish();
        // 68 zero bytes compress to far less than 256; deflate returns the compressed length, and
        // copyOf trims the buffer to it.
        byte[] idat = new byte[256];
        chunk(out, "IDAT", java.util.Arrays.copyOf(idat, deflater.deflate(idat)));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        // As the PNG format requires, the CRC covers the type and data but not the length.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        // The cast keeps the low 32 bits of the unsigned CRC value.
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    @Test
    public void weixinOrderAmountIsInRoundedCents() {
        MainActivity activity = pay(true, "R1", null).get();
        WeixinPayment payment = new WeixinPayment(proxy(activity));
        ReflectionHelpers.setField(payment, "context", activity);
        // As a float, 2.1 is about 2.0999999, so 100 times it truncates to 209; the expected 210
        // shows the amount is rounded.
        proxy(activity).getPaymentOrder().setOrderAmount(2.1f);
        String parameters = ReflectionHelpers.callInstanceMethod(payment, "getParameters");
        assertTrue(parameters, parameters.contains("&order_amount=210&"));
    }

    @Test
    public void onlyTheFirstFinishSchedulesTheEnd() {
        MainActivity activity = pay(true, "F1", null).get();
        Payment payment = new Payment(proxy(activity)) {
        };
        payment.onCreate(activity, null);
        // The first finish schedules the end 1000 ms later. The second, with no delay, schedules
        // nothing, yet its result replaces the first.
        payment.onPaymentFinishDelayed(new PaymentResult(true, "first"), 1000);
        payment.onPaymentFinishDelayed(new PaymentResult(false, "second"), 0);
        // idle runs only tasks already due, so the delayed end is still pending and nothing has
        // been reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
        assertEquals("failed:second", results.get(0).get(PaymentOrder.KEY_RESULT)); // the later values still count
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageDialogsAnswerTheScriptWhenCancelled() {
        MainActivity activity = pay(true, "D1", null).get();
        Payment payment = new Payment(proxy(activity)) {
        };
        payment.onCreate(activity, null);
        // One pending result for each of alert, confirm and prompt.
        JsPromptResult[] pending = {ShadowJsPromptResult.newInstance(), ShadowJsPromptResult.newInstance(),
                ShadowJsPromptResult.newInstance()};
        Payment.PaymentWebChromeClient chrome = new Payment.PaymentWebChromeClient(payment);
        chrome.onJsAlert(null, "", "a", pending[0]);
        chrome.onJsConfirm(null, "", "c", pending[1]);
        chrome.onJsPrompt(null, "", "p", "d", pending[2]);
        // Cancelling a dialog must cancel its JsResult as well, or the page's script would go on
        // waiting for an answer.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.cancel(); // the back key or a touch outside
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (JsPromptResult result : pending) {
            assertTrue(shadowOf(result).wasCancelled());
        }
    }

    @Test
    public void callbackIsNotRepeatedOnceTheOrderHasAResult() {
        MainActivityProxy proxy = proxy(pay(true, "K1", null).get());
        // The order is paying but already has a result, so the callback must neither report again
        // nor start a service.
        proxy.setState(MainActivityProxy.PaymentState.Paying);
        proxy.getPaymentOrder().setResult("sucess:支付成功");
        proxy.onCallback();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        // With the result removed, the callback reports a user cancel with payment type "1000" and
        // starts a service.
        proxy.getPaymentOrder().getPaymentResult().remove(PaymentOrder.KEY_RESULT); // paying, no result yet
        proxy.onCallback();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed:用户已经取消", results.get(0).get(PaymentOrder.KEY_RESULT));
        assertEquals("1000", results.get(0).get(PaymentOrder.KEY_PAYMENT_TYPE));
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
