package com.dravinex.bill.dynamic.pay.alipay.wap;

import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentResult;
import com.dravinex.bill.dynamic.pay.alipay.Result;

final class InJavaScriptLocalObj extends Payment.PaymentWebInJavaScriptLocalObj {
	public final static String TAG = InJavaScriptLocalObj.class.getSimpleName();

	public InJavaScriptLocalObj(Payment payment) {
		super(payment);
	}

	@Override
	protected void doWhenShowSource() {
		super.doWhenShowSource();

        String ALIPAY_RESULT_TAG = "sdk_result_code:";
        String html = this.getSource();
        if(html.contains(ALIPAY_RESULT_TAG)){
        	int startPos = html.indexOf(ALIPAY_RESULT_TAG);
        	int endPos = html.indexOf("-->", startPos);

        	String result = html.substring(startPos + ALIPAY_RESULT_TAG.length() ,endPos).trim();

        	// check the pay result.
			Result temp = new Result(result);
			PaymentResult paymentResult = this.getPayment().getPaymentResult();
			if (temp.getResultStatus().equals("9000")) {
				paymentResult.setResult(true);
				paymentResult.setDescription("支付成功");
			} else {
				paymentResult.setResult(false);
				paymentResult.setDescription(temp.getResult());
			}
			this.getPayment().onPaymentFinish(paymentResult);
        } else if (html.contains("http://billing.vendor.example/Alipay_WAP_call_back/call_back_url.aspx")) {
			String patternStr = "(?i)<a.*\\s*href\\s*=\\s*(\"http://billing.vendor.example/Alipay_WAP_call_back/call_back_url.aspx([^\"]*)\"|'http://billing.vendor.example/Alipay_WAP_call_back/call_back_url.aspx[^']*'|http://billing.vendor.example/Alipay_WAP_call_back/call_back_url.aspx([^'\">\\s]+)).*>\\s*(完成|返回商户|.+)\\s*</a>";
			String url = this.findURL(html, patternStr);
			if(!url.equals("none")){
			}

		}
	}
}
