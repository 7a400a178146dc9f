package com.dravinex.bill.dynamic.pay;

import android.content.Context;
import android.view.ViewGroup;

import com.dravinex.bill.dynamic.ViewFactoryProxy;

public class PaymentShowResultViewFactory extends ViewFactoryProxy {
			  @Override
			  protected ViewGroup createView(Context context) {
				    return context.getClass()
				        .getSimpleName()
				        .equals("WXPayEntryActivity") ? null : super.createView(context);
			  }
}
