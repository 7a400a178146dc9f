/*
 * Holds a fixed catalogue of payment methods in a two-level table. The outer key is a group code
 * that is a multiple of 100, and the inner key is a method code inside that hundred; for example,
 * group 1500 holds 1501 to 1511. The static block fills the table once, and every returned map
 * keeps that insertion order. getAllPayList flattens the whole table, while getValidPaycodeList
 * filters it against an integer-array resource of the host app.
 */
package com.dravinex.bill.dynamic.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Paycode {

    /**
     * Group codes end in 00. A method code is its group plus a nonzero offset below 100, which
     * getValidPaycodeList recovers with % 100.
     */
    public static final int ALIPAY      = 1100;
    public static final int WEIXIN      = 1200;

    public static final int UNIONPAY    = 1300;
    public static final int MOBILECARD  = 1400;
    public static final int GAMECARD    = 1500;
    public static final int QQCARD      = 1600;

    /**
     * Maps group code to that group's methods, and each inner map goes from method code to
     * Paycode. Only the static block below writes to it.
     */
    private static final Map<Integer, Map<Integer, Paycode>> map = new LinkedHashMap<Integer, Map<Integer, Paycode>>();
    static {
        Map<Integer, Paycode> alipayGroup = new LinkedHashMap<Integer, Paycode>();
        alipayGroup.put(1101, new Paycode(ALIPAY, 1101, "支付宝支付", "支付宝快捷支付", "ALIPAYSDK"));
        alipayGroup.put(1102, new Paycode(ALIPAY, 1102, "支付宝支付", "支付宝网页支付", "ALIPAYWAP"));
        map.put(ALIPAY, alipayGroup);

        Map<Integer, Paycode> weixinGroup = new LinkedHashMap<Integer, Paycode>();
        weixinGroup.put(1201, new Paycode(WEIXIN, 1201, "微信支付", "微信APP支付", "WEIXINSDK"));
        map.put(WEIXIN, weixinGroup);

        Map<Integer, Paycode> unionpayGroup = new LinkedHashMap<Integer, Paycode>();
        unionpayGroup.put(1301, new Paycode(UNIONPAY, 1301, "银联支付", "银联支付", "BANKCARD"));
        map.put(UNIONPAY, unionpayGroup);

        Map<Integer, Paycode> mobileCardGroup = new LinkedHashMap<Integer, Paycode>();
        mobileCardGroup.put(1401, new Paycode(MOBILECARD, 1401, "话费充值卡支付", "移动充值卡支付", "SZX"));
        mobileCardGroup.put(1402, new Paycode(MOBILECARD, 1402, "话费充值卡支付", "电信充值卡支付", "TELECOM"));
        mobileCardGroup.put(1403, new Paycode(MOBILECARD, 1403, "话费充值卡支付", "联通充值卡支付", "UNICOM"));
        map.put(MOBILECARD, mobileCardGroup);

        Map<Integer, Paycode> gameCardGroup = new LinkedHashMap<Integer, Paycode>();
        gameCardGroup.put(1501, new Paycode(GAMECARD, 1501, "游戏点卡支付", "骏网点卡支付", "JUNNET"));
        gameCardGroup.put(1502, new Paycode(GAMECARD, 1502, "游戏点卡支付", "盛大点卡支付", "SNDACARD"));
        gameCardGroup.put(1503, new Paycode(GAMECARD, 1503, "游戏点卡支付", "征途点卡支付", "ZHENGTU"));
        gameCardGroup.put(1504, new Paycode(GAMECARD, 1504, "游戏点卡支付", "久游点卡支付", "JIUYOU"));
        gameCardGroup.put(1505, new Paycode(GAMECARD, 1505, "游戏点卡支付", "易宝点卡支付", "YPCARD"));
        gameCardGroup.put(1506, new Paycode(GAMECARD, 1506, "游戏点卡支付", "网易点卡支付", "NETEASE"));
        gameCardGroup.put(1507, new Paycode(GAMECARD, 1507, "游戏点卡支付", "完美点卡支付", "WANMEI"));
        gameCardGroup.put(1508, new Paycode(GAMECARD, 1508, "游戏点卡支付", "搜狐点卡支付", "SOHU"));
        gameCardGroup.put(1509, new Paycode(GAMECARD, 1509, "游戏点卡支付", "纵游点卡支付", "ZONGYOU"));
        gameCardGroup.put(1510, new Paycode(GAMECARD, 1510, "游戏点卡支付", "天宏点卡支付", "TIANHONG"));
        gameCardGroup.put(1511, new Paycode(GAMECARD, 1511, "游戏点卡支付", "天下点卡支付", "TIANXIA"));
        map.put(GAMECARD, gameCardGroup);

        Map<Integer, Paycode> qqCardGroup = new LinkedHashMap<Integer, Paycode>();
        qqCardGroup.put(1601, new Paycode(QQCARD, 1601, "Q币卡支付", "Q币卡支付", "QQCARD"));
        map.put(QQCARD, qqCardGroup);
    }

    /**
     * Sentinel for no selection. Group and code are both 1000, so isGroup is true and other is the
     * empty string. It is not in the table, so neither list method returns it.
     */
    public static final Paycode NONE = new Paycode(1000, 1000, "没有选择组别", "没有选择支付");

    /**
     * Builds a new map from each method code, as a decimal string, to its display name, in table
     * order; for example, 1101 gives "1101" mapped to 支付宝快捷支付. It reads the unfiltered table, so
     * disabled methods are still listed.
     */
    public static Map<String, String> getAllPayList() {
        Map<String, String> list = new LinkedHashMap<String, String>();
        Map<Integer, Map<Integer, Paycode>> map = getDefaultPaycodeByGroup();
        Iterator<Map<Integer, Paycode>> iter1 = map.values().iterator();
        while (iter1.hasNext()) {
            Map<Integer, Paycode> group = iter1.next();
            Iterator<Paycode> iter2 = group.values().iterator();
            while (iter2.hasNext()) {
                Paycode paycode = iter2.next();
                list.put(paycode.getCode() + "", paycode.getName());
            }
        }
        return list;

    }

    /**
     * getIdentifier returns 0 when the host package has no array resource of that name, and the
     * list is then empty.
     */
    private static List<Integer> getDisabledCodeList(Context context) {
        List<Integer> list = new ArrayList<Integer>();
        int id = context.getResources().getIdentifier("bill_plugin_net_DISABLED_PAY_LIST", "array", context.getPackageName());
        if (id != 0) {
            int[] disabled = context.getResources().getIntArray(id);
            if (disabled != null) {
                int size = disabled.length;
                for (int i = 0; i < size; i++) {
                    list.add(disabled[i]);
                }
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Wraps only the outer map in a read-only view. The inner group maps are still the live static
     * ones.
     */
    private static Map<Integer, Map<Integer, Paycode>> getDefaultPaycodeByGroup() {
        return Collections.unmodifiableMap(map);
    }

    /**
     * A disabled code with offset 0 removes its whole group; any other code removes only that
     * method. For example, with [1500, 1102], the game-card group goes, and 1102 (offset 2, group
     * 1100) leaves Alipay with only 1101. The outer copy below is shallow, so inner maps are
     * copied before any removal.
     */
    public static Map<Integer, Map<Integer, Paycode>> getValidPaycodeList(Context context) {
        Map<Integer, Map<Integer, Paycode>> map = getDefaultPaycodeByGroup();
        List<Integer> disable = getDisabledCodeList(context);
        Map<Integer, Map<Integer, Paycode>> fixmap = new LinkedHashMap<Integer, Map<Integer, Paycode>>(map);
        if (!disable.isEmpty()) {
            for (Integer i : disable) {
                int offset = i % 100;
                if (offset == 0) {
                    fixmap.remove(i);
                } else {
                    int group = i - offset;
                    // A method whose group is gone is skipped. The group's map is copied before the
                    // removal, so the static table keeps the method.
                    if (fixmap.containsKey(group)) {
                        fixmap.put(group, new LinkedHashMap<Integer, Paycode>(fixmap.get(group)));
                        fixmap.get(group).remove(i);
                    }
                }
            }
        }

        return Collections.unmodifiableMap(fixmap);
    }

    private int group;

    private int code;
    private String name;

    /**
     * Extra tag such as ALIPAYSDK; the four-argument constructor sets it to the empty string.
     */
    private String other;

    private String groupName;

    public Paycode(int group, int code, String groupName, String name) {
        this(group, code, groupName, name, "");
    }

    public Paycode(int group, int code, String groupName, String name, String other) {
        super();
        this.group = group;
        this.code = code;
        this.name = name;
        this.other = other;
        this.groupName = groupName;
    }

    public String getOther() {
        return other;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public int getGroup() {
        return group;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * No entry in the static table passes this test, since each method code has a nonzero offset;
     * NONE does.
     */
    public boolean isGroup() {
        return group == code;
    }

    /**
     * Equality and hashCode use code alone, so instances sharing a code are equal whatever their
     * names or groups.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Paycode paycode = (Paycode) o;
        return code == paycode.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{");
        sb.append("group=").append(group);
        sb.append(",code=").append(code);
        sb.append(",name=").append(name);
        sb.append(",groupName=").append(groupName);
        sb.append(",other=").append(other);
        sb.append("}");
        return sb.toString();
    }

}
