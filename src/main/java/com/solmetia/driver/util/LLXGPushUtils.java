/*
 * Registers the device with the XG push service under a user account and then starts the push
 * service. When registration succeeds, the callback reads the stored login record and, if its car
 * type id is not empty, sets a tag joining that id and LLMyConstant.currentCity. When registration
 * fails, the callback shows a short custom toast.
 */
package com.solmetia.driver.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

public class LLXGPushUtils {

	/**
	 * startService runs as soon as registerPush returns, without waiting for the callback, so the
	 * service starts whether registration later succeeds or fails.
	 */
	public static void XGRegisterPush(final Context context, String userAccount) {
		System.out.println("执行了注册推送");
		System.out.println(XGPushManager.isEnableService(context)+"======");
		// 注册信鸽，取得设备 token
		// 参数1：上下文Context
		// 参数2：当前用户账号
		// 参数3：回调接口XGIOperateCallback
		XGPushManager.registerPush(context.getApplicationContext(),
				userAccount, new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						System.out.println("=======推送注册成功========");
						// The login record is read when the callback fires, and tagging is skipped
						// when its car type id is empty; the tag is the id followed directly by
						// the currentCity value at that moment, with no separator.
						LLLoginDTOResponse mLogin = new Gson().fromJson(
								new LLMyDBDriver(context,
										LLMyConstant.DRIVER_USER).getData(),
								LLLoginDTOResponse.class);
						// 设置标签
						if (!mLogin.getCarTypeId().equals("")) {
							XGPushManager.setTag(context, mLogin.getCarTypeId() + LLMyConstant.currentCity);
							System.out.println("设置tags===" + mLogin.getCarTypeId() + LLMyConstant.currentCity);
						}
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						LLToastCustom.makeText(context, "连接失败，请重试..",
								LLToastCustom.LENGTH_SHORT).show();
					}
				});
		// 启动推送服务
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

}
