/*
 * Push helpers: a static log buffer, a writer that stores log text in the push_log preferences,
 * and a splitter for comma-separated tags.
 */
package com.solmetia.driver.baidupush;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送用的工具：日志缓存和标签拆分
 */
public class LLUtils {

	/** 推送日志，退出页面时写入本地 */
	public static String logStringCache = "";

	/**
	 * 保存推送日志
	 */
	public static void setLogText(Context context, String text) {
		// Each call replaces the previous log_text value; it does not append.
		context.getSharedPreferences("push_log", Context.MODE_PRIVATE).edit()
				.putString("log_text", text).commit();
	}

	/**
	 * 把逗号分隔的标签拆成列表，去掉空白和空项
	 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		if (originalText == null) {
			return tags;
		}
		// For example, " a, ,b," gives [a, b]: blank pieces are dropped and the kept ones are
		// trimmed.
		for (String tag : originalText.split(",")) {
			if (!tag.trim().equals("")) {
				tags.add(tag.trim());
			}
		}
		return tags;
	}
}
