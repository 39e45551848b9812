/*
 * Binds system messages to list_item_system rows, each showing the message with a coloured label
 * in front and its time.
 */
package com.solmetia.driver.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.solmetia.driver.LLViewHolder;
import com.solmetia.driver.responseDTO.LLSystemDTOResponse;

import java.util.List;

public class LLSystemAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater lif;
	private List<LLSystemDTOResponse> mSystemList;
	public LLSystemAdapter(Context context ,List<LLSystemDTOResponse> systemList){
		this.mContext = context;
		this.mSystemList = systemList;
		lif = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mSystemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSystemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = lif.inflate(R.layout.list_item_system, null);
		}
		TextView tv_system = (TextView) LLViewHolder.get(convertView, R.id.tv_system);
		TextView tv_system_time = (TextView) LLViewHolder.get(convertView, R.id.tv_system_time);
		
		// The content is joined into the HTML string before parsing, so any markup inside it is
		// rendered too. The label means "system message" and keeps its colour through the font
		// tag.
		Spanned s = Html.fromHtml("<font color=\"#FAAC05\">【系统消息】 </font>" + mSystemList.get(position).getContent());
		
		tv_system.setText(s);
		// The time is shown as the entry gives it, with no formatting.
		tv_system_time.setText(mSystemList.get(position).getTime());
		
		return convertView;
	}

}
