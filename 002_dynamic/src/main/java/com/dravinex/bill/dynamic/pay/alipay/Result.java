/*
 * Parses the raw payment answer by searching it for each key and keeping resultStatus and memo;
 * the result part is not extracted.
 */
package com.dravinex.bill.dynamic.pay.alipay;

/**
 * 支付宝的支付结果，格式为resultStatus={…};memo={…};result={…}。
 */
public class Result {

    private final String resultStatus;
    private final String memo;

    public Result(String rawResult) {
        // A null answer is treated as "", which leaves both fields as "".
        String raw = rawResult == null ? "" : rawResult;
        resultStatus = getValue(raw, "resultStatus");
        memo = getValue(raw, "memo");
    }

    /** 结果码(9000为成功)，没有时为"" */
    public String getResultStatus() {
        return resultStatus;
    }

    /** 给用户看的结果描述(memo) */
    public String getResult() {
        return memo;
    }

    /** key={value}中的value，没有时为"" */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = raw.indexOf("}", start);
        // For resultStatus={4000};memo={系统繁忙};result={}, resultStatus gives 4000 and memo gives
        // 系统繁忙. A value with no closing brace runs to the end of the string.
        return end < 0 ? raw.substring(start) : raw.substring(start, end);
    }
}
