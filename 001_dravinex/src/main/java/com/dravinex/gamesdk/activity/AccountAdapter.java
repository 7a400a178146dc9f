/*
 * Feeds a list of saved Account records into a list widget, with one inflated row per account that
 * shows its id and a type icon. Row views are reused through a ViewHolder kept in each view's tag,
 * so the layout lookups run only when a row is first inflated. The caller's single click listener
 * is attached to both the whole row and its delete area. Each of those views carries the row
 * position as its tag, so the listener tells the two actions apart by the clicked view and finds
 * the account by position.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter{

	private Context context;
	private List<Account> users;
	private View.OnClickListener clickListener;
	
	public AccountAdapter(Context context,List<Account> users,View.OnClickListener clickListener){
		this.context=context;
		this.users=users;
		this.clickListener=clickListener;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an account's id shifts whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "zq_account_item"), null);
			holder.tvAccount=(TextView)convertView.findViewById(ResourceUtil.getId(context, "zq_tv_account_item_acc"));
			holder.ivType=(ImageView)convertView.findViewById(ResourceUtil.getId(context, "zq_iv_account_item_type"));
			holder.rlDelete=(RelativeLayout)convertView.findViewById(ResourceUtil.getId(context, "zq_rl_account_item_del"));
			holder.llItem=(LinearLayout)convertView.findViewById(ResourceUtil.getId(context, "zq_ll_account_item"));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// An account type of "2" gets the phone icon; any other value, including null, falls back
		// to the user icon.
		if("2".equals(users.get(position).getItype())){
			holder.ivType.setImageResource(ResourceUtil.getDrawable(context, "zq_ic_phone"));
		}else{
		    holder.ivType.setImageResource(ResourceUtil.getDrawable(context, "zq_ic_user"));
		}
		
		holder.tvAccount.setText(users.get(position).getAccId());
		holder.rlDelete.setOnClickListener(clickListener);
		holder.rlDelete.setTag(position);
		holder.llItem.setOnClickListener(clickListener);
		holder.llItem.setTag(position);
		return convertView;
	}
	
	static class ViewHolder{
	   ImageView ivType;
	   TextView tvAccount;
       LinearLayout llItem;
       RelativeLayout rlDelete;
	}

}
