/*
 * Runs the payment activity through a proxy. onCreate picks the Loading or ChoicePayment state
 * from MainActivity's loading flag, fills the shared PaymentOrder from the launching intent's
 * extras and installs a view built for that state. Once a Payment is set, lifecycle, back-key and
 * activity-result calls are forwarded to it. onDestroy always runs onCallback first, which posts
 * the order to the PaymentCallbackHandler and starts the report service.
 */
package com.dravinex.bill.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravinex.bill.DynamicActivity;
import com.dravinex.bill.Log;
import com.dravinex.bill.MainActivity;
import com.dravinex.bill.dynamic.pay.Paycode;
import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentCallbackHandler;
import com.dravinex.bill.dynamic.pay.PaymentLoadingViewFactory;
import com.dravinex.bill.dynamic.pay.PaymentOrder;
import com.dravinex.bill.dynamic.pay.PaymentShowListViewFactory;
import com.dravinex.bill.dynamic.pay.ReportManager;

import java.io.Serializable;
import java.util.HashMap;

public class MainActivityProxy implements DynamicActivity{
	
	public static final String TAG = MainActivityProxy.class.getSimpleName();
	
	/** Activity这个主计费页面状态。
	 * Activity支持三种状态：Loading(显示“加载中”的页面)、
	 * ChoicePayment(显示计费列表)、
	 * 以及Paying(选择了计费方式，用户正在计费)
	 */
	public enum PaymentState{
		Loading,
		ChoicePayment,
		Paying
	}
	
    
    /**
     * Selects both the view generateView builds and how onCallback fills the result. This class
     * never assigns Paying itself, so that state only arrives through setState.
     */
    private PaymentState state = PaymentState.Loading;
    private final PaymentCallbackHandler paymentCallbackHandler = new PaymentCallbackHandler();
    
    public PaymentState getState() {
		return state;
	}
	public void setState(PaymentState state) {
		this.state = state;
	}

	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}
    
	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}


	public Activity getActivity() {
		return activity;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public Payment getPayment() {
		return payment;
	}
	
	public void setPayment(Payment payment) {
		this.payment = payment;
	}
	
	public Dialog getLoading() {
		return loading;
	}
 
	public void setLoading(Dialog loading) {
		this.loading = loading;
	}
	
	public PaymentOrder getPaymentOrder() {
		return paymentOrder;
	}


	/**
	 * One order instance serves the whole activity: onCreate fills it, and onCallback hands this
	 * same object to the callback handler and to the report manager.
	 */
	private final PaymentOrder paymentOrder = new PaymentOrder();
    
    private Bundle savedInstanceState;
	private Activity activity;
	private Payment payment;
	private View view;
	private Dialog loading;
    
    public  Dialog getLoadingDialog(){
    	return loading;
    }
    
    public void onCreate(Activity activity, Bundle savedInstanceState) {	
    	// Replaces the process-wide handler for uncaught exceptions on every thread, not only on
    	// this activity's thread.
    	Thread.setDefaultUncaughtExceptionHandler(CrashHandlerProxy.getInstance(activity));
    	Log.v(TAG, "----------onCreate.");	
    	state = MainActivity.getActivity().isLoading()? PaymentState.Loading : PaymentState.ChoicePayment;
    	if(state == PaymentState.Loading){
    		ConfigureManager.isActivityProxyRunning = false;
    	}else{
    		ConfigureManager.isActivityProxyRunning = true;
    	}
    	this.activity = activity;
    	this.savedInstanceState = savedInstanceState;
    	
    	
        // initial variable.        
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        // getExtras() returns null when the intent carries no extras, and then this line throws; a
        // missing price defaults to 0.
        float price = extras.getFloat("price", 0);
        String detail = extras.getString("productDescribe");
        // Joins the project ID, the channel ID and the caller's orderID with dashes, so 12, 3 and
        // A7 give "12-3-A7"; a missing orderID ends the string in "null".
        String orderid = ConfigureManager.getInstance(activity).getProjectId() + "-" + 
        		ConfigureManager.getInstance(activity).getChannelId() + "-" + extras.getString("orderID");
        
        paymentOrder.setOrderID(orderid);
        paymentOrder.setOrderAmount(price);
        paymentOrder.setOrderPaid(0);
        paymentOrder.setOrderFee(0);
        paymentOrder.setProductDescribe(detail);
        
        Serializable obj = extras.getSerializable("userExtras");
        if(obj != null){
        	// The cast checks only that the extra is a HashMap, not its key and value types;
        	// without the extra an empty map is used, so the order always has extras.
        	paymentOrder.setExtrasAsJson((HashMap<String, String>)obj);
        }
        else{
        	paymentOrder.setExtrasAsJson(new HashMap<String, String>());
        }
        
		view = generateView(activity);
		// generateView returns null only in the Paying branch, which cannot happen here because
		// state was just set to Loading or ChoicePayment.
		activity.setContentView(view, view.getLayoutParams());
    }

    public View generateView(Activity activity){
    	View ret = null;
    	// initialize the default activity view.
        if(state == PaymentState.Loading){     	
            ViewFactoryProxy viewFactory = new PaymentLoadingViewFactory();
            ret = viewFactory.createActivityView(activity);     
        }
        // state choicePayment
        else if (state == PaymentState.ChoicePayment){
        	PaymentShowListViewFactory viewFactory = new PaymentShowListViewFactory();
            viewFactory.setActivityProxy(this);                 // PaymentShowListViewFactory依赖与ActivityProxy的数据
            ret = viewFactory.createActivityView(activity);     
            // The dialog is built only in the ChoicePayment state, and it is reused if the view is
            // generated again.
            if(loading == null){        // 初始化进度条显示
            	loading = createLoadingDialog();
            }
        }
        else{
        	Log.w(TAG, "unkonwn state.");
        }
        
        return ret;
    }
    
    public void onStart() {
    	// Each lifecycle callback does nothing until a Payment has been set, and after that it is
    	// forwarded unchanged.
    	if(payment != null){
    		payment.onStart();
    	}
    }
    
    
    public void onRestart() {
    	if(payment != null){
    		payment.onRestart();
    	}
    }
    
    
    public void onResume() {
    	if(payment != null){
    		payment.onResume();
    	}
    }
    
    
    public void onPause() {
    	if(payment != null){
    		payment.onPause();
    	}
    }
    
    
    public void onStop() {
        if(payment != null){
        	payment.onStop();
        }
    }
    
    
    public void onDestroy() {
    	onCallback();
    	if(payment != null){
    		payment.onDestroy();
    		// Clearing payment makes later back presses finish the activity directly and later
    		// lifecycle calls do nothing.
    		payment = null;
    	}
    	ConfigureManager.isActivityProxyRunning = false;
        Log.v(TAG, "----------onDestory.");
    }
    
    
    
	/**
	 * 设定计费结果并回调，然后启动上报服务
	 */
	public void onCallback() {
		// 准备paymentOrder对象
		
		if (state == PaymentState.Loading) {
			// Leaving from Loading or from the payment list always reports a cancellation with
			// payment type NONE and overwrites any earlier result.
			paymentOrder.setResult("failed:用户已经取消");
			paymentOrder.setPaymentType(Paycode.NONE);
		}
		else if (state == PaymentState.ChoicePayment) {
			paymentOrder.setPaymentType(Paycode.NONE);
			paymentOrder.setResult("failed:用户已经取消");
		} else if (state == PaymentState.Paying) {
			if (paymentOrder.getResult() != null){ // 已有计费结果时不再回调
				return;
			}
			paymentOrder.setPaymentType(Paycode.NONE);
			paymentOrder.setResult("failed:用户已经取消");
		}
       

		try{
			// sendToTarget only queues the message on the handler's Looper, so the callback is
			// delivered after onCallback returns.
			Message message = paymentCallbackHandler.obtainMessage(PaymentCallbackHandler.MSG_WHAT_PAYMENT_FINISH);
	
	
			Bundle data = new Bundle();
			data.putSerializable(PaymentCallbackHandler.MSG_DATA_PAYMENTRESULT, paymentOrder);
	
			message.setData(data);
			message.sendToTarget();
		}
		catch(Exception e){
			Log.w("8394", "8394");
		}
		
		// Reporting still runs if posting the callback threw, because that exception is caught and
		// only logged.
		ReportManager reportManager = ReportManager.getInstance(activity);
		reportManager.setPaymentOrder(paymentOrder);
		reportManager.startReportService();
	}
    

	
	
	/**
	 * 处理活动因为用户点击返回键而需要退出时的流程
	 */
	public synchronized void onBackKeyPressed() {
		// This method is synchronized, so concurrent back presses run one at a time. Without a
		// Payment, back simply finishes the activity.
		if(payment != null){
			payment.onBackKeyPressed();
		}
		else{
			activity.finish();
		}
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(payment != null){
			payment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
    private class AlertDialogOnClickListener implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button finishes the activity; any other button does nothing here.
            switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                activity.finish();
                break;
            }
        }
    }
	
    
    /**
     * 创建进度条显示的提示界面。
     */
    private Dialog createLoadingDialog(){
		// 1、初始化Dialog
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside taps cannot dismiss this dialog, so it has to be dismissed in
		// code.
		dialog.setCancelable(false);
		
		
		DisplayMetrics d = activity.getResources().getDisplayMetrics();
		
		// 2、设置Dialog的内容布局
		LinearLayout llayoutLoading = new LinearLayout(activity);
		llayoutLoading.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpLoading = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Converts dp to pixels for the screen density, so 10dp becomes 30px at density 3.0; the
		// int cast truncates any fraction.
		int padding_top = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, d);
		int padding_bottom = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, d);
		int padding_right = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, d);
		int padding_left = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, d);
		llayoutLoading.setPadding(padding_left, padding_top,
				padding_right, padding_bottom);
		
		llayoutLoading.setLayoutParams(lpLoading);
		
		dialog.setContentView(llayoutLoading, lpLoading);

		// 3、加入进度条
		ProgressBar pbLoading = new ProgressBar(activity);
		LinearLayout.LayoutParams lpPb = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpPb.gravity = Gravity.CENTER_VERTICAL;
		lpPb.rightMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, d);
		pbLoading.setLayoutParams(lpPb);
		llayoutLoading.addView(pbLoading);
		
		// 4、加入提示文字
		TextView tvLoading = new TextView(activity);
		LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTv.gravity = Gravity.CENTER_VERTICAL;
		tvLoading.setText("请勿取消页面加载中...");
		tvLoading.setId(android.R.id.message);
		// The size is given in dp rather than sp, so it ignores the user's font scale.
		tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tvLoading.setLayoutParams(lpTv);
		llayoutLoading.addView(tvLoading);

		//5、设置Dialog显示的位置
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();  
		// Assigning flags replaces all existing window flags, including the default dim-behind.
		// FLAG_NOT_TOUCHABLE lets touches pass through to the window underneath.
		wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // On a 1920px-tall screen this moves the dialog 480px away from the position its gravity
        // would give it.
        wl.y = d.heightPixels / 4;
		dialog.getWindow().setAttributes(wl);
		
		return dialog;
    }
    
}
