/*
 * Turns a clicked payment option into a Payment and starts it. The option's Paycode is read back
 * from the list's adapter by position; its group picks the payment family and its code the
 * variant. When a Payment results, the order records the paycode, the proxy is set to the Paying
 * state and given the payment, and only then is onCreate called with the activity and saved state,
 * so the payment starts with an order that already carries its type.
 */
package com.dravinex.bill.dynamic.pay;

import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.alipay.secure.AliPaySecurePayment;
import com.dravinex.bill.dynamic.pay.alipay.wap.AliPayWapPayment;
import com.dravinex.bill.dynamic.pay.weixin.WeixinPayment;
import com.dravinex.bill.dynamic.pay.yeepay.bankcard.YeePayBankCardPayment;
import com.dravinex.bill.dynamic.pay.yeepay.nonbankcard.YeePayNonBankCardPayment;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 提供指定支付方式中二级选项被选中时启动对应支付的监听器
 */
class PaymentItemSelectListener {
    private static final String TAG = PaymentItemSelectListener.class
            .getSimpleName();

    /** 主类代理 */
    private MainActivityProxy activityProxy;
    
    /** 有参构造
     * @param activityProxy 主类代理
     */
    public PaymentItemSelectListener(MainActivityProxy activityProxy) {
        this.activityProxy = activityProxy;
    }
    
    /** 指定支付方式中二级选项被选中时启动对应支付
     * @param parent 选项所在列表
     * @param groupPosition 选中项所在主类坐标
     * @param childPosition 选中项所在二级类坐标
     */
    public void onItemSelect(ExpandableListView parent, int groupPosition,
            int childPosition) {
        // 警告：当且仅当为ExpandableList的时候适合这样做
        Paycode paycode = (Paycode) parent.getExpandableListAdapter()
                .getChild(groupPosition, childPosition);
        // The cast holds only while the list's adapter is a PaymentExpandableListAdapter, whose
        // children are Paycode objects.
        Log.d(TAG, "onItemSelect groupPosition:" + groupPosition
                + " childPosition:" + childPosition + " paycode:" + paycode);

        Payment payment = null;
        int code = paycode.getCode();
        int group = paycode.getGroup();
        switch (paycode.getGroup()) {
        case Paycode.ALIPAY: {
            // Variants are told apart by the code's offset from its group value: with group 10,
            // code 11 gives AliPaySecurePayment and 12 gives AliPayWapPayment; any other code
            // leaves payment null.
            if (code == group + 1) {
                payment = new AliPaySecurePayment(activityProxy);
            } else if (code == group + 2) {
                payment = new AliPayWapPayment(activityProxy);
            }
            break;
        }
        case Paycode.WEIXIN: {
            // 判断是否安装微信
            IWXAPI msgApi = WXAPIFactory.createWXAPI(activityProxy.getActivity(), null);
            // Checked before any payment is built; breaking here leaves payment null, so the
            // missing app is both shown in a toast and logged as a null payment.
            if (!msgApi.isWXAppInstalled()) {
                Log.w(TAG, "没发现微信应用，请安装微信后支付！");
                Toast.makeText(activityProxy.getActivity(),
                        "没发现微信应用，请安装微信后支付!", Toast.LENGTH_LONG).show();
                break; // 直接结束
            }
            if (code == group + 1) {
                // 启动微信支付
                payment = new WeixinPayment(activityProxy);
            }
            break;
        }
        case Paycode.UNIONPAY: {
            if (code == group + 1) {
                payment = new YeePayBankCardPayment(activityProxy);
            }
            break;
        }
        // These three groups share one payment class and skip the code check.
        case Paycode.MOBILECARD:
        case Paycode.GAMECARD:
        case Paycode.QQCARD: {
            payment = new YeePayNonBankCardPayment(activityProxy);
            break;
        }
        default:
            break;
        }

        // 启动支付
        if (null != payment) {
            // 设置订单中支付方式
            activityProxy.getPaymentOrder().setPaymentType(paycode);
            // 设置当前SDK状态
            activityProxy.setState(MainActivityProxy.PaymentState.Paying);
            // 这个也要返回给客户端，以便于调用下次支付的时候传参
            activityProxy.setPayment(payment);
            // 打印订单
            Log.v(TAG,
                    "The payment order is:"
                            + activityProxy.getPaymentOrder());
            // 调用子类支付接口
            payment.onCreate(activityProxy.getActivity(), activityProxy.getSavedInstanceState());
        } else {
            // Reached for an unknown group, a code without a matching variant, or the missing-app
            // case above; nothing is started and the order is left unchanged.
            Log.e(TAG, "Payment is null.");
        }
    }
}
