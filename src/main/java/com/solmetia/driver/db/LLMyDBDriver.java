/*
 * Wraps one private SharedPreferences file, named by the constructor argument, as a store for a
 * single string.
 */
package com.solmetia.driver.db;

import android.content.Context;
import android.content.SharedPreferences;

public class LLMyDBDriver {

	private SharedPreferences sp = null;
	/**
	 * Every read and write uses this one fixed key, so each file holds a single value.
	 */
	private String db_name = "";

	public LLMyDBDriver(Context activity, String name) {
		sp = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 是否存在数据
	 * 
	 * @return
	 */
	public boolean dataExists() {
		// A missing entry reads as the empty default, so a missing value counts as no data.
		String str = sp.getString(db_name, "");
		if (str.equals(""))
			return false;
		else
			return true;
	}

	public void setData(String data) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(db_name, data);
		editor.commit();
	}

	public String getData() {
		return sp.getString(db_name, "");
	}

	/**
	 * 清空缓存
	 */
	public void clearData() {
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

}
