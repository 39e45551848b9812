/*
 * Binds goods entries to rows showing the shipping date, origin and destination, remarks and a
 * customer-service phone line. The phone number is not part of the entry. Each getView opens
 * LLMyDBDriver for the DRIVER_USER record, reads its string and parses it with Gson into an
 * LLLoginDTOResponse, so the stored login data is read and parsed again for every row drawn.
 * Tapping the call icon hands the row position to the registered TellClickListener.
 */
package com.solmetia.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLViewHolder;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.responseDTO.LLFindLiveDTOResponse;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;

import java.util.List;

public class LLFindLiveAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater lif;
	
	private List<LLFindLiveDTOResponse> mFindLiveList;
	
	public LLFindLiveAdapter(Context context,List<LLFindLiveDTOResponse> findLiveList){
		this.mContext = context;
		lif = LayoutInflater.from(mContext);
		this.mFindLiveList = findLiveList;
	}
	@Override
	public int getCount() {
		return mFindLiveList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFindLiveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = lif.inflate(R.layout.list_item_goods, null);
		}
		TextView tv_time = (TextView) LLViewHolder.get(convertView, R.id.tv_time);
		TextView tv_fromcity = (TextView) LLViewHolder.get(convertView, R.id.tv_fromcity);
		TextView tv_tocity = (TextView) LLViewHolder.get(convertView, R.id.tv_tocity);
		TextView tv_remarks = (TextView) LLViewHolder.get(convertView, R.id.tv_remarks);
		TextView tv_tel = (TextView) LLViewHolder.get(convertView, R.id.tv_tel);
		// The labels are fixed Chinese text placed before the entry's values: "shipping date" for
		// the date and "remarks" for the content.
		tv_time.setText("发货日期 " + mFindLiveList.get(position).getDate());
		tv_fromcity.setText(mFindLiveList.get(position).getFromAddr());
		tv_tocity.setText(mFindLiveList.get(position).getToAddr());
		tv_remarks.setText("备注：" + mFindLiveList.get(position).getContent());
		// Because the record is read here rather than in the constructor, the row shows whatever
		// login data is stored at bind time.
		LLMyDBDriver dbDriver = new LLMyDBDriver(mContext, LLMyConstant.DRIVER_USER);
		String userDetail = dbDriver.getData();
		LLLoginDTOResponse mLogin = new Gson().fromJson(userDetail, LLLoginDTOResponse.class);
		tv_tel.setText("示例物流客服：" + mLogin.getServiceTel());
		ImageView iv_call = (ImageView) LLViewHolder.get(convertView, R.id.iv_call);
		// A new listener is attached on every bind and replaces the one from the view's previous
		// row, so the position delivered is the one last bound.
		iv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTellClickListener.onTellClick(position);
			}
		});
		return convertView;
	}
	
	private TellClickListener mTellClickListener;
	
	public void setOnTellClickListener(TellClickListener listener){
		this.mTellClickListener = listener;
	}
	
	public interface TellClickListener{
		void onTellClick(int position);
	}

}
