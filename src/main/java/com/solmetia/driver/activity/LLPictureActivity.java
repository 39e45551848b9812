/*
 * Lets the user pick one local image. onCreate clears the selection held in MyAdapter's static
 * fields. scanImages then queries MediaStore for every image path, groups file names by parent
 * folder in mDirs, and shows the folder with the most images in the grid. Tapping the bottom bar
 * opens a popup of all folders, and choosing one rebuilds the grid through showDir. Save returns
 * the first selected path under the extra filePath with result code
 * LLAuthenticationActivity.LOCAL_RESULT; with nothing selected it only shows a toast.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.pictureutil.CommonAdapter;
import com.solmetia.driver.pictureutil.MyAdapter;
import com.solmetia.driver.pictureutil.ViewHolder;
import com.solmetia.driver.util.LLToastCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片选择：按文件夹分组，默认显示图片最多的文件夹，选中一张后确定返回其路径
 */
public class LLPictureActivity extends LLBaseActivity {

	private GridView mGridView;
	private TextView mChooseDir, mImageCount;
	/** 文件夹路径 -> 其中图片的文件名 */
	private Map<String, List<String>> mDirs = new LinkedHashMap<String, List<String>>();
	private PopupWindow mDirPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		// The selection lives in static fields that outlive this activity, so it is reset here
		// before any grid is built.
		MyAdapter.mSelectedImage.clear();
		MyAdapter.mSelect_temp = null;
		MyAdapter.mImageView_temp = null;
		mGridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyAdapter.mSelectedImage.isEmpty()) {
					LLToastCustom.makeText(LLPictureActivity.this, "请选择图片", LLToastCustom.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				// Only the first stored path is returned, even if more were stored.
				data.putExtra("filePath", MyAdapter.mSelectedImage.get(0));
				setResult(LLAuthenticationActivity.LOCAL_RESULT, data);
				back();
			}
		});
		findViewById(R.id.id_bottom_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDirPopup(v);
			}
		});
		scanImages();
	}

	private void scanImages() {
		// Only the DATA column is read, with no selection or sort order, so paths arrive in the
		// provider's default order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String fullest = null;
		// A null cursor skips the loop and ends in the no-images toast.
		while (cursor != null && cursor.moveToNext()) {
			File file = new File(cursor.getString(0));
			String dir = file.getParent();
			if (!mDirs.containsKey(dir)) {
				mDirs.put(dir, new ArrayList<String>());
			}
			mDirs.get(dir).add(file.getName());
			// Strict greater-than keeps the earlier folder on a tie: if folder A reaches 3 images
			// first and B later also reaches 3, A stays the fullest.
			if (fullest == null || mDirs.get(dir).size() > mDirs.get(fullest).size()) {
				fullest = dir;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (fullest == null) {
			LLToastCustom.makeText(this, "没有找到图片", LLToastCustom.LENGTH_SHORT).show();
		} else {
			showDir(fullest);
		}
	}

	private void showDir(String dir) {
		mGridView.setAdapter(new MyAdapter(this, mDirs.get(dir), R.layout.grid_item, dir));
		mChooseDir.setText(new File(dir).getName());
		mImageCount.setText(mDirs.get(dir).size() + "张");
	}

	private void showDirPopup(View anchor) {
		// A snapshot of the folder keys, so a list position maps back to a path in onItemClick.
		final List<String> dirs = new ArrayList<String>(mDirs.keySet());
		View view = LayoutInflater.from(this).inflate(R.layout.list_dir, null);
		ListView list = (ListView) view.findViewById(R.id.id_list_dir);
		list.setAdapter(new CommonAdapter<String>(this, dirs, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, String item) {
				((TextView) helper.getView(R.id.id_dir_item_name)).setText(new File(item).getName());
				((TextView) helper.getView(R.id.id_dir_item_count)).setText(mDirs.get(item).size() + "张");
				// The thumbnail is the folder's first file. Every folder in mDirs has at least
				// one, since a key is only added together with a name.
				helper.setImageByUrl(R.id.id_dir_item_image, item + "/" + mDirs.get(item).get(0));
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showDir(dirs.get(position));
				mDirPopup.dismiss();
			}
		});
		mDirPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mDirPopup.setBackgroundDrawable(new ColorDrawable(0));
		mDirPopup.setAnimationStyle(R.style.anim_popup_dir);
		mDirPopup.showAsDropDown(anchor);
	}
}
