/*
 * Caches a row view's children in a SparseArray stored as the row's tag, so findViewById runs once
 * per id for each row.
 */
package com.solmetia.driver;

import android.util.SparseArray;
import android.view.View;

/**
 * @ClassName: LLViewHolder
 * @Description: 列表行内子控件的缓存，保存在行View的tag中，复用的行不再重复findViewById
 */
public class LLViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// Any other kind of object already in the tag makes this cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
