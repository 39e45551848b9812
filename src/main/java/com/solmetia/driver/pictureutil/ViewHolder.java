/*
 * Row helper for CommonAdapter. It inflates a row layout, stores itself in the row's tag and
 * caches child views by id. It offers chainable setters for an image resource or for a local file
 * shown through Universal Image Loader's singleton.
 */
package com.solmetia.driver.pictureutil;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用适配器的行，缓存行内的控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get relies on this tag to recover the holder from a recycled row.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// This assumes every recycled row was created here; a row carrying another tag fails the
		// cast.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 显示本地图片，url为文件路径
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader.getInstance().displayImage("file://" + url, (ImageView) getView(viewId));
		return this;
	}
}
