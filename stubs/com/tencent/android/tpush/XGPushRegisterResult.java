/*
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the device token of a registration.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	/**
	 * This stub gives the token only through toString; the XG SDK class has getToken.
	 */
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
