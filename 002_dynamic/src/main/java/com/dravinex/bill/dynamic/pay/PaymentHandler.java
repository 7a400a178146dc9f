/*
 * Carries out, on the thread that owns this handler, the UI steps of a Payment: showing and hiding
 * the proxy's loading dialog, and on a finish message writing the result into the order, passing
 * the order's result map to the registered listener and finishing the activity. setContext has to
 * be called before the first message arrives, since handleMessage reads weakReference without a
 * null check.
 */
package com.dravinex.bill.dynamic.pay;

import android.app.Dialog;
import android.os.Message;

import com.dravinex.bill.BaseHandler;
import com.dravinex.bill.Payments;

import java.lang.ref.WeakReference;

/** 支付 模块 的Handler
 */
public class PaymentHandler extends BaseHandler {
    public static final String TAG = PaymentHandler.class.getSimpleName();
    
    /** 启动Loading对话框  */
    public static final int MSG_WHAT_DIALOG_LOADING_SHOW = 1;
    /** 隐藏Loading对话框 */
    public static final int MSG_WHAT_DIALOG_LOADING_DISMISS = 2;
    /** 支付完毕 */
    public static final int MSG_WHAT_PAY_FINISHED = 3;

    /**
     * Held weakly so queued messages do not keep the Payment alive; once it is collected, every
     * message is ignored.
     */
    private WeakReference<Payment> weakReference;
    
    protected void setContext(Payment context) {
        weakReference = new WeakReference<Payment>(context);
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        Payment context = weakReference.get();
        if (null != context) {
            Dialog loading = context.getActivityProxy().getLoadingDialog();
            switch (msg.what) {
            case MSG_WHAT_DIALOG_LOADING_SHOW:
                // Shows only a dialog that exists, is currently hidden, and whose activity is not
                // finishing.
                if (null != loading && !loading.isShowing()) {
                    if (!context.getActivity().isFinishing()) {
                        loading.show();
                    }
                }
                break;
            case MSG_WHAT_DIALOG_LOADING_DISMISS:
                if (null != loading && loading.isShowing()) {
                    if (!context.getActivity().isDestroyed()) {
                        loading.dismiss();
                    }
                }
                break;
            case MSG_WHAT_PAY_FINISHED:
                // 得到支付结果
                PaymentResult result = context.getPaymentResult();
                // 获取支付订单
                PaymentOrder paymentOrder = context.getActivityProxy().getPaymentOrder();
                // 检查返回结果
                if (result.getResult()) {
                    // The result text is the literal prefix followed by the payment result's
                    // description; the paid amount is set only on success, and then to the full
                    // order amount.
                    paymentOrder.setResult("sucess:" + result.getDescription());
                    // 设置了订单支付成功，就肯定知道实付多少钱了
                    paymentOrder.setOrderPaid(paymentOrder.getOrderAmount());// 用户实际支付的费用
                } else {
                    paymentOrder.setResult("failed:" + result.getDescription());
                }
                // 返回客户端支付结果 
                Payments.PaymentListener paymentListener = Payments.getPaymentListener();
                if (null != paymentListener) {
                    // The listener gets the order's own result map rather than a copy, because
                    // getPaymentResult returns the live map.
                    paymentListener.onPayFinish(paymentOrder.getPaymentResult());
                }
                // 结束当前启动支付的Activity
                context.getActivity().finish();
                // The activity is finished whether or not a listener is registered.
                break;
            default:
                break;
            }
        }
    }
}
