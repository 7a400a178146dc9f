/*
 * A mutable pair of a success flag and a description; toString prints both, for example
 * PaymentResult [result=true, description=ok].
 */
package com.dravinex.bill.dynamic.pay;

/**
 * 支付结果：是否成功和描述。
 */
public class PaymentResult {

    private boolean result;
    /**
     * Not checked for null; toString prints "null" in that case.
     */
    private String description;

    public PaymentResult(boolean result, String description) {
        this.result = result;
        this.description = description;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "PaymentResult [result=" + result + ", description=" + description + "]";
    }
}
