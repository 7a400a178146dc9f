/*
 * A per-application holder for the single order waiting to be reported. setPaymentOrder stores it,
 * startReportService asks ContextHelper to restart MonitorService, and MonitorService reads the
 * order back with getPaymentOrder. Only the latest order is kept, so a second set before the
 * service reads replaces the first.
 */
package com.dravinex.bill.dynamic.pay;

import android.content.Context;

import com.dravinex.bill.dynamic.ContextHelper;

/**
 * 订单上报：保存要上报的订单并启动上报服务(MonitorService)。
 */
public final class ReportManager {

    public static final String TAG = ReportManager.class.getSimpleName();

    private static ReportManager instance;

    private final Context context;
    private PaymentOrder paymentOrder;

    private ReportManager(Context context) {
        this.context = context;
    }

    /**
     * @param context 应用内的任一Context
     * @return 这个应用的ReportManager
     */
    public static synchronized ReportManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Same rule as ConfigureManager: the instance is rebuilt only when the application context
        // changes, and a pending order is dropped with the old instance.
        if (instance == null || instance.context != application) {
            instance = new ReportManager(application);
        }
        return instance;
    }

    /** 要上报的订单，没有时为null */
    public synchronized PaymentOrder getPaymentOrder() {
        // The getter and setter share this instance's lock, so a read sees the latest complete
        // set.
        return paymentOrder;
    }

    public synchronized void setPaymentOrder(PaymentOrder paymentOrder) {
        this.paymentOrder = paymentOrder;
    }

    /** 启动上报服务，它上报setPaymentOrder给出的订单 */
    public void startReportService() {
        ContextHelper.restartMonitorService(context);
    }
}
