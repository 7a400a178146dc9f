/*
 * Holds one payment order as strings in a single ConcurrentHashMap keyed by the KEY_ constants,
 * and that same map is what getPaymentResult hands out as the result. Amounts are written with
 * Float.toString and parsed back with Float.parseFloat. The chosen Paycode is kept in a field
 * beside its code and name entries. Setters only fill the map, so each getter reads whatever was
 * last put under its key.
 */
package com.dravinex.bill.dynamic.pay;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 支付的订单类
 */
public class PaymentOrder implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG = PaymentOrder.class.getSimpleName();

    /** 订单编号 */
    public static final String KEY_ORDER_ID = "orderID";
    /** 订单总金额 */
    public static final String KEY_ORDER_AMOUNT = "orderAmount";
    /** 订单实际支付 */
    public static final String KEY_ORDER_PAID = "orderPaid";
    /** 订单费用 */
    public static final String KEY_ORDER_FEE = "orderFee";
    /** 客户端多附加的信息 */
    public static final String KEY_EXTRAS = "userExtras";
    /** 产品描述，商品描述 */
    public static final String KEY_PRODUCT_DESCRIBE = "productDescribe";

    /** 订单结果 */
    public static final String KEY_RESULT = "orderResult";
    /** 支付方式 */
    public static final String KEY_PAYMENT_TYPE = "paymentType";
    /** 支付方式名 */
    public static final String KEY_PAYMENT_TYPE_NAME = "paymentTypeName";

    /**
     * 订单信息与支付结果，以上述key保存
     */
    private final Map<String, String> resultMap = new ConcurrentHashMap<String, String>();
    /**
     * 支付方式
     */
    private Paycode paycode;
    
    /** 返回结果信息 */
    public Map<String, String> getPaymentResult() {
        // Returns the live map, so later setter calls also show up in a map already handed out.
        return resultMap;
    }
    
    /** 编号 
     * @param value 订单id
     */
    public void setOrderID(String value) {
        // ConcurrentHashMap rejects null values, so a null id, description, result or paycode name
        // throws NullPointerException.
        resultMap.put(KEY_ORDER_ID, value);
    }
    
    /** 编号 
     * @return 订单id
     */
    public String getOrderId() {
        // Calling this before setOrderID makes get return null and toString throw; the amount,
        // paid, fee and description getters have the same requirement.
        return resultMap.get(KEY_ORDER_ID).toString();
    }

    /** 金额 
     * @param value 订单总金额
     */
    public void setOrderAmount(float value) {
        // For example, 12.5f is stored as "12.5", and getOrderAmount parses it back to the same
        // float.
        resultMap.put(KEY_ORDER_AMOUNT, Float.toString(value));
    }
    /** 获取订单总金额
     * @return 订单总金额
     */
    public float getOrderAmount() {
        return Float.parseFloat(resultMap.get(KEY_ORDER_AMOUNT).toString());
    }
    
    /** 已支付多少 
     * @param value 实际支付金额
     */
    public void setOrderPaid(float value) {
        resultMap.put(KEY_ORDER_PAID, Float.toString(value));
    }
    
    /** 获取已支付金额
     * @return 实际支付金额
     */
    public float getOrderPaid() {
        return Float.parseFloat(resultMap.get(KEY_ORDER_PAID).toString());
    }
    
    /** 费用 
     * @param value 手续费
     */
    public void setOrderFee(float value) {
        resultMap.put(KEY_ORDER_FEE, Float.toString(value));
    }
    /** 费用
     * @return 手续费
     */
    public float getOrderFee() {
        return Float.parseFloat(resultMap.get(KEY_ORDER_FEE).toString());
    }

    /** 描述 
     * @param value 产品描述
     */
    public void setProductDescribe(String value) {
        resultMap.put(KEY_PRODUCT_DESCRIBE, value);
    }
    /** 描述 
     * @return 产品描述
     */
    public String getProductDescribe() {
        return resultMap.get(KEY_PRODUCT_DESCRIBE).toString();
    }

    /** 订单结果 
     * @param value 订单结果
     */
    public void setResult(String value) {
        resultMap.put(KEY_RESULT, value);
    }
    /** 订单结果 
     * @return 订单结果
     */
    public String getResult() {
        // Unlike the other text getters, this returns null when no result has been set.
        return null == resultMap.get(KEY_RESULT) ? null : resultMap.get(
                KEY_RESULT).toString();
    }
    
    /** 支付方式  
     * @param paycode 支付方式
     */
    public void setPaymentType(Paycode paycode) {
        // The code is stored as a decimal string, and both code and name enter the result map next
        // to the Paycode field.
        resultMap.put(KEY_PAYMENT_TYPE, paycode.getCode() + "");
        resultMap.put(KEY_PAYMENT_TYPE_NAME, paycode.getName());
        this.paycode = paycode;
    }
    /** 支付方式 
     * @return 支付方式
     */
    public Paycode getPaymentType() {
        return paycode;
    }
    
    /** 客户端扩展数据  
     * @param extras 客户端多余的扩展数据<br/>
     * 如果为null或者无内容则保存为"none"
     */
    public void setExtrasAsJson(HashMap<String,String> extras) {
        // Null or empty extras are stored as the text none, so the key is always present after
        // this call.
        String userExtras = "none";
        if (null != extras && !extras.isEmpty()) {
            // JSONObject turns the map into JSON text such as {"k":"v"}.
            JSONObject jsonObject = new JSONObject(extras);
            userExtras = jsonObject.toString();
        }
        resultMap.put(KEY_EXTRAS, userExtras);
    }
    /** 获取客户端的扩展数据 
     * @return 用户的扩展数据
     */
    public String getExtrasAsJson() {
        // Returns null if setExtrasAsJson was never called.
        return resultMap.get(KEY_EXTRAS);
    }
    
    @Override
    public String toString() {
        return "PaymentOrder [resultMap=" + resultMap + "]";
    }


}
