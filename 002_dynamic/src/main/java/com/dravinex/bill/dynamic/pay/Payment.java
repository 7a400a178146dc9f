/*
 * Provides the base of a web-based payment screen run through DynamicActivity. onCreate stores the
 * hosting Activity and hands this object to the PaymentHandler, after which a subclass can build
 * its view with createWebViewAndSetAsContentView. That WebView gets three helpers from overridable
 * factories: a client that shows and hides a loading dialog through handler messages with a
 * 20-second fallback, a chrome client that turns JavaScript dialogs into native ones, and a bridge
 * that receives each loaded page's HTML. The back key, onPaymentExit and onPaymentFinish all lead
 * into onPaymentFinishDelayed. That method records the outcome in one shared PaymentResult and
 * posts the teardown and finish messages only the first time.
 */
package com.dravinex.bill.dynamic.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravinex.bill.DynamicActivity;
import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.MainActivityProxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Payment implements DynamicActivity {

    public static final String TAG = Payment.class.getSimpleName();

    /**
     * Finishing copies values into this object rather than replacing it, so a reference taken
     * earlier from getPaymentResult sees the final outcome. It starts as a failure described as
     * 用户取消.
     */
    private PaymentResult paymentResult = new PaymentResult(false, "用户取消");
    private final MainActivityProxy activityProxy;
    private final PaymentHandler paymentHandler;

	private Activity activity;
	/**
	 * Set once by onPaymentFinishDelayed, so the finish messages are posted at most once.
	 */
	private boolean paymentFinished;

    /**
     * The handler is created here, but setContext is only called in onCreate.
     */
    public Payment(MainActivityProxy mainActivityProxy) {
        super();
        activityProxy = mainActivityProxy;
        paymentHandler = new PaymentHandler();
    }

    public PaymentResult getPaymentResult() {
        return paymentResult;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        getPaymentHandler().setContext(this);
        Log.v(TAG, "---------------onCreate.");
    }

    public PaymentHandler getPaymentHandler() {
        return paymentHandler;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onDestroy() {
        Log.v(TAG, "---------------onDestroy.");
    }

    /**
     * Walks back through the WebView history while there is any. On the first page, or before a
     * WebView exists, it ends the payment as cancelled.
     */
    public void onBackKeyPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onPaymentExit();
        }
    }

    /**
     * 用户取消，并退出支付
     */
    public synchronized void onPaymentExit() {
        // Overwrites any earlier outcome, including a 网络错误 set by onReceivedError.
        paymentResult.setResult(false);
        paymentResult.setDescription("用户取消");
        onPaymentFinish(paymentResult);
    }

    /**
     * 支付完毕，并退出支付
     * @param paymentResult result and description
     * @see Payment#onPaymentFinishDelayed(PaymentResult, long)
     */
    public synchronized void onPaymentFinish(PaymentResult paymentResult) {
        onPaymentFinishDelayed(paymentResult, 0);
    }

    /**
     * 支付完毕，并退出支付
     * @param result  结果和描述信息
     * @param time 延迟时间
     */
    public synchronized void onPaymentFinishDelayed(PaymentResult result, long time) {
        // The copy happens before the finished check, so a later call still replaces the stored
        // result and description, though it posts nothing new. When result is paymentResult
        // itself, as from onPaymentExit, the copy changes nothing.
        paymentResult.setResult(result.getResult());
        paymentResult.setDescription(result.getDescription());
        if (!isPaymentFinished()) {
            setPaymentFinished(true);
            Log.i(TAG, "onPaymentFinish result:" + result);

            final Message message = getPaymentHandler().obtainMessage(PaymentHandler.MSG_WHAT_PAY_FINISHED);

            // The teardown, message 2 (the same message dismissLoadingDialog sends) and message 3
            // all use the same delay on the same handler. They are therefore run in the order they
            // are posted here.
            getPaymentHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops, hides and empties the view without destroying it. The null check
                    // covers payments that never created a WebView.
                    if (webView != null) {
                        webView.stopLoading();
                        webView.setVisibility(View.GONE);
                        webView.removeAllViews();
                    }
                }
            }, time);
            getPaymentHandler().sendEmptyMessageDelayed(PaymentHandler.MSG_WHAT_DIALOG_LOADING_DISMISS, time);
            getPaymentHandler().sendMessageDelayed(message, time);
        } else {
            Log.w(TAG, "Payment has finished!");
        }
    }


    public MainActivityProxy getActivityProxy() {
        return activityProxy;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isPaymentFinished() {
        return paymentFinished;
    }

    public void setPaymentFinished(boolean paymentFinished) {
        this.paymentFinished = paymentFinished;
    }

    private WebView webView;

    public WebView getWebView() {
        return webView;
    }


    @SuppressLint("SetJavaScriptEnabled")
    protected WebView createWebViewAndSetAsContentView(Activity activity) {
        LinearLayout view = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);

        webView = new WebView(activity);
        view.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        WebSettings webSettings = webView.getSettings();
        // Changes the default user agent only if it contains the substring Android SDK.
        webSettings.setUserAgentString(webSettings.getUserAgentString().replace("Android SDK", "Android"));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Raises the minimum font size by 10 over the WebView's current value.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 10);

        // 设定支持缩放
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode lays the page out at its declared width, then zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebChromeClient(getWebChromeClient());
        webView.setWebViewClient(getWebViewClient());
        webView.addJavascriptInterface(getInJavaScriptLocalObj(), "local_obj");
        webView.requestFocus();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        activity
                .setContentView(
                        view,
                        new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));
        return webView;
    }

	protected PaymentWebChromeClient getWebChromeClient() {
		return new PaymentWebChromeClient(this);
	}

	protected PaymentWebInJavaScriptLocalObj getInJavaScriptLocalObj() {
		return new PaymentWebInJavaScriptLocalObj(this);
	}

    protected PaymentWebViewClient getWebViewClient() {
        return new PaymentWebViewClient(this);
    }

    /**
     * The default has no URL; a subclass can override this.
     */
    protected String getPaymentURL() {
        return null;
    }

    public static class PaymentWebViewClient extends WebViewClient {
        public static final String TAG = PaymentWebViewClient.class.getSimpleName();

        private final Payment payment;

        public final Payment getPayment() {
            return payment;
        }

        /**
         * One Runnable per client, so that removeCallbacks in dismissLoadingDialog cancels exactly
         * the timeout that showLoadingDialog posted.
         */
        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                doWhenTimeout();
            }
        };

        public final Runnable getRunnable() {
            return runnable;
        }

        public PaymentWebViewClient(Payment payment) {
            super();
            this.payment = payment;
        }

        /**
         * Posting the same Runnable on each page start is harmless, because removeCallbacks clears
         * every pending post of it. If a page starts and finishes within 3 s, no timeout fires; if
         * it never finishes, the dismiss message goes out after 20000 ms.
         */
        protected void showLoadingDialog() {
            getPayment().getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_SHOW);
            getPayment().getPaymentHandler().postDelayed(getRunnable(), 20000);
        }

        protected void dismissLoadingDialog() {
            getPayment().getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_DISMISS);
            getPayment().getPaymentHandler().removeCallbacks(getRunnable());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /** 页面开始加载时显示Loading对话框 */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog();
        }

        /** 页面加载完毕：隐藏Loading对话框，把页面的HTML交给local_obj.showSource */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoadingDialog();
            view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.outerHTML);");
        }

        /**
         * Only hides the dialog; the payment result and the WebView are left as they are.
         */
        protected void doWhenTimeout() {
            payment.getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_DISMISS);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i(TAG, "onReceivedError errorCode:" + errorCode + ", description:" + description + ", url:" + failingUrl);
            getPayment().getPaymentResult().setResult(false);
            getPayment().getPaymentResult().setDescription("网络错误");
            dismissLoadingDialog();
        }

    }

    /**
     * Shows JavaScript alert, confirm and prompt as native dialogs. Each returns true, so the
     * WebView shows no dialog of its own and waits for the JsResult to be resolved. The prompt's
     * dialog has a field holding the default value, and confirming returns the field's text.
     */
    public static class PaymentWebChromeClient extends WebChromeClient {

        public static final String TAG = PaymentWebChromeClient.class.getSimpleName();

        private final Payment payment;

        public PaymentWebChromeClient(Payment payment) {
            super();
            this.payment = payment;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Alert and confirm build the same two-button dialog, so an alert can also be
            // cancelled. The page waits until a listener resolves result.
            new AlertDialog.Builder(payment.getActivity())
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认",
                            new PaymentWebDialogOnClickListener(result, true))
                    .setNegativeButton("取消",
                            new PaymentWebDialogOnClickListener(result, false))
                    .setOnCancelListener(new PaymentWebDialogOnClickListener(result, false))
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            new AlertDialog.Builder(payment.getActivity())
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认",
                            new PaymentWebDialogOnClickListener(result, true))
                    .setNegativeButton("取消",
                            new PaymentWebDialogOnClickListener(result, false))
                    .setOnCancelListener(new PaymentWebDialogOnClickListener(result, false))
                    .show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // The field starts with defaultValue, and confirming returns whatever it holds, which
            // may be empty.
            final EditText input = new EditText(payment.getActivity());
            input.setText(defaultValue);
            new AlertDialog.Builder(payment.getActivity())
                    .setTitle("提示")
                    .setMessage(message)
                    .setView(input)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(input.getText().toString());
                        }
                    })
                    .setNegativeButton("取消",
                            new PaymentWebDialogOnClickListener(result, false))
                    .setOnCancelListener(new PaymentWebDialogOnClickListener(result, false))
                    .show();
            return true;
        }
    }

    /**
     * Resolves the page's pending JsResult. isConfirm chooses confirm() or cancel(); a dialog
     * cancelled by the back key or a touch outside it cancels the JsResult.
     */
    public static class PaymentWebDialogOnClickListener implements DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {
        private final boolean isConfirm;
        private final JsResult jsResult;

        public PaymentWebDialogOnClickListener(JsResult jsResult, boolean isConfirm) {
            super();
            this.isConfirm = isConfirm;
            this.jsResult = jsResult;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isConfirm) {
                jsResult.confirm();
            } else {
                jsResult.cancel();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            jsResult.cancel();
        }

    }

    /**
     * Bridge object that page scripts reach as window.local_obj; a subclass can override
     * doWhenShowSource to act on each page's HTML.
     */
    public static class PaymentWebInJavaScriptLocalObj {
        public static final String TAG = PaymentWebInJavaScriptLocalObj.class.getSimpleName();

        private final Payment payment;

        /**
         * Holds null until the first page finishes, and each later page overwrites it.
         */
        private String source;

        public PaymentWebInJavaScriptLocalObj(Payment payment) {
            this.payment = payment;
        }


        /**
         * Runs on a pool thread after each showSource; the default only logs the source.
         */
        protected void doWhenShowSource() {
            Log.v(TAG, "doWhenShowSource:" + source);
        }

        /**
         * Returns capture group 1 of the first match, with quotes stripped and &amp; turned into
         * &, or "none" when nothing matches. The regex needs at least one group. Example:
         * 'pay?a=1&amp;b=2' becomes pay?a=1&b=2.
         */
        public String findURL(String src, String regex) {
            String result = "none";
            // The pattern is compiled on every call, and find() takes the first match anywhere in
            // src.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(src);
            if (matcher.find()) {
                result = matcher.group(1);
                result = result.replace("'", "").replace("\"", "");
                result = result.replaceAll("&amp;", "&");
                Log.v(TAG, "findURL:" + result);
            }
            return result;
        }

        public final Payment getPayment() {
            return payment;
        }

        public final String getSource() {
            return source;
        }

        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                doWhenShowSource();
            }
        };

        public final Runnable getRunnable() {
            return runnable;
        }

        @JavascriptInterface
        public void showSource(String s) {
            source = s;
            ExecutorService exec = Executors.newCachedThreadPool();
            exec.execute(getRunnable());
            exec.shutdown();
        }

    }
}
