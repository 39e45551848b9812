/*
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification the service showed,
 * with the content of the message behind it.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {

	XGPushShowedResult(String content, String customContent) {
		super(content, customContent);
	}
}
