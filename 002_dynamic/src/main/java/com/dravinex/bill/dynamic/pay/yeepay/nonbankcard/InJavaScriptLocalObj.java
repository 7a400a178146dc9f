package com.dravinex.bill.dynamic.pay.yeepay.nonbankcard;

import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentResult;

final class InJavaScriptLocalObj extends Payment.PaymentWebInJavaScriptLocalObj {

    public static final String TAG = InJavaScriptLocalObj.class.getSimpleName();

    public InJavaScriptLocalObj(Payment payment){
        super(payment);
    }

    protected void doWhenShowSource() {
        super.doWhenShowSource();
		/* 成功的情况下，HTML源文件中有以下代码。
		 * <body><input type="hidden" id="sdk_result_code" value="sucess"></body>*/
		String YEEPAY_NONBANKCARD_RESULT_TAG_SUCESS = "<input type=\"hidden\" id=\"sdk_result_code\" value=\"sucess\">";
		/* 失败的情况下，HTML源文件中有以下代码。
		 * <body><input type="hidden" id="sdk_result_code" value="failed"></body>*/
		String YEEPAY_NONBANKCARD_RESULT_TAG_FAILED = "<input type=\"hidden\" id=\"sdk_result_code\" value=\"failed\">";

        String html = getSource();
        if(html.contains(YEEPAY_NONBANKCARD_RESULT_TAG_SUCESS)){
            PaymentResult result = getPayment().getPaymentResult();
            result.setResult(true);
            result.setDescription("支付成功");
            getPayment().onPaymentFinishDelayed(result,3000);
        }else if(html.contains(YEEPAY_NONBANKCARD_RESULT_TAG_FAILED)){
            PaymentResult result = getPayment().getPaymentResult();
            result.setResult(false);
            result.setDescription("支付失败");
            getPayment().onPaymentFinishDelayed(result,3000);
        }
    }
}
