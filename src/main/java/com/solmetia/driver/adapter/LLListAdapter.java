/*
 * Binds menu entries, each an image resource id and a text, to list_main_item rows. Only the image
 * is clickable. Tapping it passes the row index to the registered HolderClickListener, which must
 * be set before any tap.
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
import com.solmetia.driver.LLViewHolder;
import com.solmetia.driver.localhostDTO.LLMainListDTO;

import java.util.List;

public class LLListAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater lif;
	private List<LLMainListDTO> mList;
	
	public LLListAdapter(Context context,List<LLMainListDTO> list){
		this.mContext = context;
		this.mList = list;
		lif = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int selectId, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = lif.inflate(R.layout.list_main_item, null);
		}
		ImageView iv = (ImageView) LLViewHolder.get(convertView, R.id.iv_img);
		TextView tv = (TextView) LLViewHolder.get(convertView, R.id.tv_content);
		// The drawable goes on as the view's background, not its image content, so it is stretched
		// to the view bounds.
		iv.setBackgroundResource(mList.get(selectId).getImageId());
		tv.setText(mList.get(selectId).getText().toString());
		// selectId is the row position; a fresh listener is attached on each bind so a recycled
		// row reports its current index.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHolderClickListener.onHolderClick(selectId);
			}
		});
		return convertView;
	}
	
	private HolderClickListener mHolderClickListener;
	
	public void setOnHolderClickListener(HolderClickListener holderClickListener){
		this.mHolderClickListener = holderClickListener;
	}
	
	public interface HolderClickListener{
		void onHolderClick(int position);
	}
}
