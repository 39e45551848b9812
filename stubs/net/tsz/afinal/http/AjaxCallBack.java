/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served by Maven Central): the callbacks
 * FinalHttp calls on the main thread around one request.
 */
package net.tsz.afinal.http;

/**
 * This stub lacks afinal's onLoading progress callback.
 */
public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
