/*
 * Builds the payment-method screen: under the root from super.createView, a vertical layout stacks
 * a title bar, the expandable list of options and a bottom logo. The title bar's enlarged close
 * area calls onBackKeyPressed on the proxy, and list clicks go to a PaymentItemSelectListener.
 * setActivityProxy has to be called before createView, because the adapter built in
 * createContentView reads the activity from the proxy in its own constructor. The static getScale
 * is also used by the loading screen and the list adapter to size images and text.
 */
package com.dravinex.bill.dynamic.pay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.ViewFactoryProxy;

/**
 * 指定支付方式列表界面的 工厂
 */
public class PaymentShowListViewFactory extends ViewFactoryProxy {
    public static final String TAG = PaymentShowListViewFactory.class
            .getSimpleName();

    /** 水平方向上的内边距 */
    protected static final int PADDING_HORIZONTAL = 20;

    /**
     * Null until setActivityProxy is called; shared by the close area, the adapter and the item
     * listener.
     */
    private MainActivityProxy activityProxy;

    public void setActivityProxy(MainActivityProxy activityProxy) {
        this.activityProxy = activityProxy;
    }

    /** 根据屏幕宽度计算界面缩放比例，最大为1 */
    public static float getScale(Context context) {
        // The scale is the width left after a 60 margin, divided by twice 288, with both values
        // passed through getDimensionValue: if getWidth gives 900 and the two values come back as
        // 60 and 288, the scale is 840 / 576, about 1.46, and is capped to 1; with a width of 600
        // it is 540 / 576 = 0.9375.
        float scale = (getWidth() - getDimensionValue(context, 60.0F)) / (2.0F * getDimensionValue(context, 288.0F));
        if (scale > 1.0F) {
            scale = 1.0F;
        }
        return scale;
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected ViewGroup createView(Context context) {
        // The cast requires super.createView to return a RelativeLayout.
        RelativeLayout root = (RelativeLayout) super.createView(context);
        float scale = getScale(context);

        // 整体布局，线性布局
        LinearLayout mainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(linearLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(mainLayout);

        /** 布局第一层：顶部标题栏 */
        RelativeLayout toolbarLayout = new RelativeLayout(context);
        Drawable image_title = getDrawable(context,
                "drawable/bill_background_title.png");
        int title_h = getDimensionValue(context,
                image_title.getIntrinsicHeight() * scale);
        toolbarLayout.setBackgroundDrawable(image_title);
        // The bar fills the width and takes the scaled height of its background image.
        mainLayout.addView(toolbarLayout, ViewGroup.LayoutParams.MATCH_PARENT, title_h);

        // 退出图标
        Drawable image_close = getDrawable(context, "drawable/bill_close.png");
        int close_w = getDimensionValue(context,
                image_close.getIntrinsicWidth() * scale);
        int close_h = getDimensionValue(context,
                image_close.getIntrinsicHeight() * scale);
        ImageView close = new ImageView(context);
        // 退出按钮在触摸区域内居中
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                close_w, close_h);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        close.setLayoutParams(relativeLayoutParams);
        close.setBackgroundDrawable(image_close);
        RelativeLayout closeLayout = new RelativeLayout(context);// 增大触点
        // The touch area is the close image width plus 80, at the full bar height; the 80 is added
        // as is, not through getDimensionValue, and the image is centered inside it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                close_w + 80, title_h);
        // The listener is on the wrapper, not the image, so a tap anywhere in the enlarged area
        // acts as Back; activityProxy is read at click time.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 模拟Back键
                activityProxy.onBackKeyPressed();
            }
        });
        closeLayout.setLayoutParams(layoutParams);
        closeLayout.addView(close);
        // The close area has no position rules, so it sits at the left of the bar, while the title
        // added next is centered on its own.
        toolbarLayout.addView(closeLayout);

        // 标题文本:选择支付方式
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(relativeLayoutParams1);
        // 将标题文本写在对话框中间的空白区域
        title.setText("请选择支付方式");
        title.setTextColor(Color.WHITE);
        // 设置标题文本字体
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0F * scale);
        toolbarLayout.addView(title);

        /** 布局第二层：选择支付方式列表 */
        // The content view uses height 0 and weight 1, so in this vertical layout it fills
        // whatever space the title bar and icon leave.
        mainLayout.addView(createContentView(context));

        /** 布局第三层：底部图标 */
        Drawable image_icon = getDrawable(context, "drawable/bill_icon.png");
        int icon_w = getDimensionValue(context,
                image_icon.getIntrinsicWidth() * scale);
        int icon_h = getDimensionValue(context,
                image_icon.getIntrinsicHeight() * scale);
        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(
                icon_w, icon_h);
        // In the vertical layout this gravity centers the logo horizontally; the 3.5 bottom margin
        // goes through getDimensionValue.
        linearLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayoutParams1.bottomMargin = getDimensionValue(context, 3.5F);
        iconView.setLayoutParams(linearLayoutParams1);
        iconView.setBackgroundDrawable(image_icon);
        mainLayout.addView(iconView);

        return root;
    }

    /**
     * 创建指定支付方式列表视图
     * 
     * @param context
     *            {@link Context}
     * @return 指定支付方式列表视图
     */
    private ViewGroup createContentView(Context context) {
        // 内容窗口，线性布局
        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // 让内容窗口在另外两个窗口都确定位置后，填充满剩余的空间
        layoutParams.weight = 1;
        contentLayout.setLayoutParams(layoutParams);
        // 初始化列表
        ExpandableListView listView = new ExpandableListView(context);
        // 不显示父项目前面自带的箭头图标
        listView.setGroupIndicator(null);
        // 填入列表适配器
        listView.setAdapter(new PaymentExpandableListAdapter(activityProxy));
        // 设置列表分割线，以达到显示效果
        listView.setDivider(new ColorDrawable(Color.GRAY));
        // A 1 pixel gray line separates the rows.
        listView.setDividerHeight(1);
        // One listener instance serves both the child and the group click callbacks.
        final PaymentItemSelectListener paymentItemSelectListener = new PaymentItemSelectListener(activityProxy);
        // 设置二级项目被选中时的监听器
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                paymentItemSelectListener.onItemSelect(parent, groupPosition, childPosition);
                // Returning true marks the click as handled.
                return true;
            }
        });
        // 设置父项目被选中时的监听器
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // 只有一个子项的，能不展开列表就不展开了吧
                boolean result = false;
                // A group with exactly one child starts that child's payment at position 0 and
                // returns true, so it never expands; for any other count, including 0, returning
                // false lets the list expand or collapse the group as usual.
                int count = parent.getExpandableListAdapter()
                        .getChildrenCount(groupPosition);
                if (count == 1) {
                    result = true;
                    paymentItemSelectListener.onItemSelect(parent, groupPosition, 0);
                }
                return result;
            }
        });
        // 列表不显示垂直滚动条
        listView.setVerticalScrollBarEnabled(false);
        // The list fills the content layout, which gets the remaining height through its weight.
        contentLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        return contentLayout;
    }
}
