/*
 * Read-only holder pairing an ID card number with an age, built by ZQGameSDK.getIdCardInfo for a
 * logged-in account.
 */
package com.dravinex.gamesdk;

/**
 * 描述：实名信息类
 */

public class IdCardInfo {
    private String idCard; // 身份证号
    private int age; // 年龄；

    public IdCardInfo(String idCard, int age) {
        this.idCard = idCard;
        this.age = age;
    }

    public String getIdCard() {
        return idCard;
    }

    public int getAge() {
        return age;
    }
}
