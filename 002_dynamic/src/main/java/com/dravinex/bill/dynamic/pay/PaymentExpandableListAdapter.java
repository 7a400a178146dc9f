/*
 * Supplies the two-level data and row views for the payment-method ExpandableListView. The
 * constructor reads the valid Paycode map for the proxy's activity once and flattens it into
 * childList, where the outer index is the group position and the inner index the child position;
 * nothing rebuilds it afterwards. Group rows show the name and icon of the first Paycode in each
 * group, and child rows show each Paycode's name. Both row builders create a LinearLayout only
 * when no recycled view is passed in, then look up their TextViews by tag and refill them.
 */
package com.dravinex.bill.dynamic.pay;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.ViewFactoryProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 指定支付方式列表界面的包含主题和子选项的可展开列表数据适配器
 */
class PaymentExpandableListAdapter extends BaseExpandableListAdapter {
    /** 子项目列表 */
    private List<List<Paycode>> childList = new ArrayList<List<Paycode>>();
    /** 主类代理 */
    private MainActivityProxy activityProxy;
    
    /** 有参构造
     * @param activityProxy 主类代理
     */
    public PaymentExpandableListAdapter(MainActivityProxy activityProxy) {
        this.activityProxy = activityProxy;
        initData();
    }
    
    /** 初始化数据，给子列表赋值 */
    private void initData() {
        // 获取数据是一个包含Map的Map
        Map<Integer, Map<Integer, Paycode>> map = Paycode
                .getValidPaycodeList(activityProxy.getActivity());
        // Groups come out in the iteration order of the returned map's values(); the outer keys
        // are dropped, and an empty inner map still adds an empty group.
        for (Map<Integer, Paycode> group : map.values()) {
            // 每个子Map对应一个主类
            List<Paycode> list = new ArrayList<Paycode>(group.size());
            // Children keep the inner map's iteration order and the inner keys are discarded, so
            // afterwards a Paycode is found only by its two positions.
            for (Paycode paycode : group.values()) {
                list.add(paycode);
            }
            childList.add(list);
        }
    }
    
    @Override
    public int getGroupCount() {
        return childList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // The group title comes from the group's first Paycode, so every group list is expected to
        // hold at least one entry; with an empty list get(0) throws IndexOutOfBoundsException.
        return childList.get(groupPosition).get(0).getGroupName();
    }

    @Override
    public Paycode getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and childList never changes after construction, so hasStableIds
        // can report true; child ids restart at 0 in every group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // 首先判断是否为null
        if (convertView == null) {
            // 主项目整体布局为线性布局
            LinearLayout itemView = new LinearLayout(activityProxy.getActivity());
            itemView.setOrientation(LinearLayout.HORIZONTAL);
            int padding = ViewFactoryProxy.getDimensionValue(
                    activityProxy.getActivity(), 15.0F);
            itemView.setPadding(padding, padding, padding, padding);
            // 加入主类图标
            TextView iconView = new TextView(activityProxy.getActivity());
            // The itemicon and itemtext tags must match the findViewWithTag lookups below, which
            // is how a recycled row finds its views again.
            iconView.setTag("itemicon");
            // 图标默认居中对齐
            iconView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.addView(iconView);
            // 加入主类名文本框
            TextView textView = new TextView(activityProxy.getActivity());
            // 为文本框设置tag值，以便以后根据tag值查找对应的View
            textView.setTag("itemtext");
            textView.setTextColor(Color.BLACK);
            // Text size follows getScale: with a scale of 0.5 the 35 becomes 17.5 dip.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    35.0F * PaymentShowListViewFactory.getScale(activityProxy.getActivity()));
            // 文本框和图标间的填充
            textView.setPadding(padding, 0, 0, 0);
            // 主类图标默认居中对齐，保持与文本框中间点一致
            iconView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.addView(textView);
            convertView = itemView;
        }
        // 将主类名填充到文本框中
        TextView textView = (TextView)convertView.findViewWithTag("itemtext");
        textView.setText(getGroup(groupPosition));
        // 将主类图标填充到图标框中
        TextView iconView = (TextView)convertView.findViewWithTag("itemicon");
        int paygroup = childList.get(groupPosition).get(0).getGroup();
        // The icon path is built from the first Paycode's group value, so a group with value 3
        // needs drawable/bill_item_3.png; getIntrinsicWidth is called on the result below, so
        // getDrawable has to return a drawable.
        Drawable drawable = ViewFactoryProxy.getDrawable(
                activityProxy.getActivity(), "drawable/bill_item_"+paygroup+".png");
        // The icon is the background of a TextView with no text, so its size comes only from
        // setWidth and setHeight below.
        iconView.setBackgroundDrawable(drawable);
        // 按比例缩放图标
        int icon_w = ViewFactoryProxy.getDimensionValue(
                activityProxy.getActivity(),
                drawable.getIntrinsicWidth() * PaymentShowListViewFactory.getScale(activityProxy.getActivity()));
        // Icon sizes are the drawable's intrinsic size times the scale, e.g. a width of 64 with
        // scale 0.75 passes 48 to getDimensionValue.
        int icon_h = ViewFactoryProxy.getDimensionValue(
                activityProxy.getActivity(),
                drawable.getIntrinsicHeight() * PaymentShowListViewFactory.getScale(activityProxy.getActivity()));
        // 设置图标大小
        iconView.setWidth(icon_w);
        iconView.setHeight(icon_h);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // 首先判断是否为null
        if (convertView == null) {
            // 子项目整体布局为线性布局
            LinearLayout itemView = new LinearLayout(activityProxy.getActivity());
            int tbpadding = ViewFactoryProxy.getDimensionValue(
                    activityProxy.getActivity(), 10.0F);
            int lrpadding = ViewFactoryProxy.getDimensionValue(
                    activityProxy.getActivity(), 15.0F);
            itemView.setPadding(lrpadding, tbpadding, lrpadding, tbpadding);
            // 加入子类名文本框
            TextView textView = new TextView(activityProxy.getActivity());
            // 为文本框设置tag值，以便以后根据tag值查找对应的View
            textView.setTag("subitemtext");
            textView.setTextColor(Color.BLACK);
            // 子类名文本框垂直居中
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    30.0F * PaymentShowListViewFactory.getScale(activityProxy.getActivity()));
            itemView.addView(textView);
            convertView = itemView;
        }
        // 文本框中填充子类名的文本
        TextView textView = (TextView)convertView.findViewWithTag("subitemtext");
        // getChild uses the same positions as PaymentItemSelectListener, so the name shown is the
        // Paycode that a click on this row starts.
        textView.setText(getChild(groupPosition, childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list treats a child row as enabled only when this returns true, which the child
        // click listener set by PaymentShowListViewFactory needs in order to fire for each option.
        return true;
    }
    
}
