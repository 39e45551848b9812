/*
 * Stand-in for the Baidu push service's PushMessageReceiver: turns the broadcasts the push service
 * sends (ACTION_MESSAGE for a pass-through message, ACTION_RECEIVE with a method for bind, unbind
 * and tag results) into the callbacks.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_DEL_TAGS = "method_del_tags";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			// Only bind, unbind and tag-deletion results are passed on here; onSetTags, onListTags
			// and both notification callbacks are never called, while the Baidu SDK calls them.
			String method = intent.getStringExtra(EXTRA_METHOD);
			if (METHOD_BIND.equals(method)) {
				PushManager.connected = errorCode == 0;
				onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				PushManager.connected = false;
				onUnbind(context, errorCode, requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				List<String> tags = intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS);
				// The fail list is always empty here; the Baidu service can list tags it failed to
				// delete.
				onDelTags(context, errorCode, tags == null ? new ArrayList<String>() : tags,
						new ArrayList<String>(), requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
