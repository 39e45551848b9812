/*
 * Feeds cities into a list view grouped by each entry's head string. The constructor scans the
 * list once. In a SparseIntArray it marks the first entry with each distinct head as 1 and every
 * later entry as 0, and a map keeps that head for first entries and an empty string for the rest.
 * getView reads the marks to show either the header or a spacer. A tap on a row goes to the
 * registered OnCityClickListener with the row position.
 */
package com.solmetia.driver.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.solmetia.driver.LLViewHolder;
import com.solmetia.driver.responseDTO.LLChangeCityDTOResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LLChangeCityAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater lif;
	private List<LLChangeCityDTOResponse> mChangeCityList;
	private SparseIntArray mSparse;
	/**
	 * Heads already met during the scan; a head counts as new only if this list does not yet
	 * contain it.
	 */
	private List<String> mStringList = new ArrayList<String>();
	private HashMap<Integer, String> mHashHead;
	
	public LLChangeCityAdapter(Context context,List<LLChangeCityDTOResponse> changeCityList){
		this.mContext = context;
		this.mChangeCityList = changeCityList;
		lif = LayoutInflater.from(context);
		// The marks come from the list as it is when the adapter is built.
		getSparse();
	}
	
	@Override
	public int getCount() {
		return mChangeCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChangeCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = lif.inflate(R.layout.list_item_city, null);
		}
		TextView header = (TextView) LLViewHolder.get(convertView, R.id.header);
		View view_temp = LLViewHolder.get(convertView, R.id.view_temp);
		TextView cityName = (TextView) LLViewHolder.get(convertView, R.id.tv_name);
		RelativeLayout lay_city = (RelativeLayout) LLViewHolder.get(convertView, R.id.lay_city);
		// A new listener is set on every bind and replaces the one from the view's previous row,
		// so the position delivered is the one last bound.
		lay_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cityClickListener.onCityClick(position);
			}
		});
		// 1 marks the first entry of a head group, 0 any later entry
		if (mSparse.get(position) == 1) {
			// Both views are set in each branch because a recycled convertView keeps the
			// visibility left by the row it showed before.
			header.setVisibility(View.VISIBLE);
			view_temp.setVisibility(View.GONE);
		}else if (mSparse.get(position) == 0) {
			header.setVisibility(View.GONE);
			view_temp.setVisibility(View.VISIBLE);
		} 
		header.setText(mChangeCityList.get(position).getCityHead());
		cityName.setText(mChangeCityList.get(position).getmCityMessage().getCityName());
		return convertView;
	}
	
	/**
	 * Example: heads A, A, B give marks 0→1, 1→0, 2→1 and map entries 0→"A", 1→"", 2→"B". Matching
	 * is against every head seen so far, not just the previous one, so heads A, B, A also mark
	 * position 2 with 0.
	 */
	private void getSparse(){
		mSparse = new SparseIntArray();
		mHashHead = new HashMap<Integer, String>();
		for (int i = 0; i < mChangeCityList.size(); i++) {
			if (!mStringList.contains(mChangeCityList.get(i).getCityHead())) {
				mSparse.put(i, 1);
				mStringList.add(mChangeCityList.get(i).getCityHead());
				mHashHead.put(i, mChangeCityList.get(i).getCityHead());
			}else {
				mSparse.put(i, 0);
				mHashHead.put(i, "");
			}
		}
		
	}
	
	/**
	 * Returns the head map built in the constructor, keyed by position, with an empty string for
	 * positions that do not start a group.
	 */
	public HashMap<Integer, String> getmHashHead() {
		return mHashHead;
	}
	
	private OnCityClickListener cityClickListener;
	
	public void setOnCityClickListener(OnCityClickListener cityClickListener){
		this.cityClickListener = cityClickListener;
	}
	
	public interface OnCityClickListener{
		void onCityClick(int position);
	}

}
