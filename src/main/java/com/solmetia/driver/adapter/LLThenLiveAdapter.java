/*
 * Binds current orders to rows of the list_item_thenlive layout, showing order time, origin,
 * destination, money and goods status. It leaves alone the state view that LLHistoryAdapter fills
 * in the same layout.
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
import com.solmetia.driver.responseDTO.LLThenLiveDTOResponse;

import java.util.List;

public class LLThenLiveAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater lif;
	private List<LLThenLiveDTOResponse> mThenLiveList;
	public LLThenLiveAdapter(Context context, List<LLThenLiveDTOResponse> thenLiveList) {
		
		this.mContext = context;
		this.mThenLiveList = thenLiveList;
		lif = LayoutInflater.from(mContext);
		
	}
	@Override
	public int getCount() {
		return mThenLiveList.size();
	}

	@Override
	public Object getItem(int position) {
		return mThenLiveList.get(position);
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
		TextView mFromCity = (TextView) LLViewHolder.get(convertView, R.id.tv_fromcity);
		TextView mToCity = (TextView) LLViewHolder.get(convertView, R.id.tv_tocity);
		TextView mCost = (TextView) LLViewHolder.get(convertView, R.id.tv_cost);
		TextView mOrderStatus = (TextView) LLViewHolder.get(convertView, R.id.tv_order_status);
		// Visibility and colour are set on every bind, so each row shows the goods status in the
		// same fixed colour whatever the layout's defaults.
		mOrderStatus.setVisibility(View.VISIBLE);
		mOrderStatus.setTextColor(Color.parseColor("#e8993e"));
		// The row date comes from the order time, whereas LLHistoryAdapter uses the shipping date.
		mTime.setText(mThenLiveList.get(position).getOrderTime());
		mFromCity.setText(mThenLiveList.get(position).getFromAddr());
		mToCity.setText(mThenLiveList.get(position).getToAddr());
		// The order money follows a fixed cost label and yuan sign as given, without rounding or
		// formatting.
		mCost.setText("费用：￥" + mThenLiveList.get(position).getOrderMoney());
		mOrderStatus.setText(mThenLiveList.get(position).getGoodsStatus());
		return convertView;
	}

}
