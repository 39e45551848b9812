/*
 * Binds grid rows of image file names from one directory and lets the user pick a single picture.
 * Each click records the picture's full path in the static mSelectedImage and keeps the clicked
 * pair of views in static fields. The next click, on any row, uses those fields to undo the
 * previous highlight before marking the new one.
 */
package com.solmetia.driver.pictureutil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.welrenia.android.car.R;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();
	public static boolean picFlag=true;
	/**
	 * 图片的路径
	 */
	private String mDirPath;
	public static ImageView mSelect_temp, mImageView_temp;
	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
	}

	/**
	 * Resets the placeholder, the unselected mark and the tint before loading the item, so every
	 * row starts plain whatever it showed before.
	 */
	@Override
	public void convert(final ViewHolder helper, final String item) {
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
		

			public void onClick(View v) {
				// 已经选择过图片，先取消之前的选择
				if (mSelect_temp != null && mImageView_temp != null) {
					mSelectedImage.clear();
					mSelect_temp
							.setImageResource(R.drawable.picture_unselected);
					mImageView_temp.setColorFilter(null);

				}
				mSelect_temp = mSelect;
				mImageView_temp = mImageView;
				mSelectedImage.add(mDirPath+ "/"+item);
				mSelect.setImageResource(R.drawable.pictures_selected);
				mImageView.setColorFilter(Color
						.parseColor("#77000000"));

				System.out.println(mSelectedImage.get(0) + "=============");
			}
		});

	}
}
