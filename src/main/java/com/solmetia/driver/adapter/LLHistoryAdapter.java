/*
 * Binds history orders to rows of the list_item_thenlive layout, the same layout LLThenLiveAdapter
 * uses. Each row shows date, state, goods status, addresses and price. The order status code picks
 * a fixed state label, and this adapter also makes the state and goods-status views visible on
 * each bind.
 */
package com.solmetia.driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.solmetia.driver.LLViewHolder;
import com.solmetia.driver.responseDTO.LLHistoryDTOResponse;

import java.util.List;

public class LLHistoryAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater lif;
	private List<LLHistoryDTOResponse> mHistoryList;
	public LLHistoryAdapter(Context context,List<LLHistoryDTOResponse> historyList) {
		this.mContext = context;
		this.mHistoryList = historyList;
		lif = LayoutInflater.from(mContext);
		
	}
	
	@Override
	public int getCount() {
		return mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = lif.inflate(R.layout.list_item_thenlive, null);
		}
		TextView mTime = (TextView) LLViewHolder.get(convertView, R.id.tv_time);
		TextView mState = (TextView) LLViewHolder.get(convertView, R.id.tv_state);
		TextView mFromCity = (TextView) LLViewHolder.get(convertView, R.id.tv_fromcity);
		TextView mToCity = (TextView) LLViewHolder.get(convertView, R.id.tv_tocity);
		TextView mCost = (TextView) LLViewHolder.get(convertView, R.id.tv_cost);
		TextView mGoodsStatus = (TextView) LLViewHolder.get(convertView, R.id.tv_order_status);
		mTime.setText(mHistoryList.get(position).getFhDate());
		// Made visible on every bind so the state shows whatever this view's default is in the
		// shared layout.
		mState.setVisibility(View.VISIBLE);
		
		// Codes map as "1" not grabbed, "2" unpaid, "3" arrived and "4" completed; any other value
		// falls through to paid. orderStatus must be non-null because equals is called on it.
		if (mHistoryList.get(position).getOrderStatus().equals("1")) {
			mState.setText("未抢单");
		}else if (mHistoryList.get(position).getOrderStatus().equals("2")) {
			mState.setText("未支付");
		}else if (mHistoryList.get(position).getOrderStatus().equals("3")) {
			mState.setText("已到达");
		}else if (mHistoryList.get(position).getOrderStatus().equals("4")) {
			mState.setText("已完成");
		}else {
			mState.setText("已支付");
		}
		
		mGoodsStatus.setVisibility(View.VISIBLE);
		// The colour is applied on each bind, so every row shows the goods status in the same
		// fixed colour.
		mGoodsStatus.setTextColor(Color.parseColor("#e8993e"));
		mGoodsStatus.setText(mHistoryList.get(position).getGoodsStatus());
		mFromCity.setText(mHistoryList.get(position).getFromAddr());
		mToCity.setText(mHistoryList.get(position).getToAddr());
		// The price follows a fixed cost label and yuan sign, shown as given.
		mCost.setText("费用：￥" + mHistoryList.get(position).getPrice());
		return convertView;
	}

}
