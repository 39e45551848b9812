/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal, not served by Maven Central): posts an
 * AjaxParams form as multipart/form-data through Apache httpclient/httpmime on a worker thread and
 * answers through the AjaxCallBack on the main thread, with the body as a String.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class FinalHttp {

	private int timeout = 10000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		// This stub calls onStart at once on the caller's thread, while afinal calls it on the
		// main thread when the task begins.
		callBack.onStart();
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(params.getEntity());
					DefaultHttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
					try {
						HttpResponse response = client.execute(post);
						final int status = response.getStatusLine().getStatusCode();
						final String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
						mainHandler.post(new Runnable() {
							public void run() {
								// This stub sends every status other than 200, such as 201, to
								// onFailure; afinal fails only codes of 300 and up.
								if (status == 200) {
									((AjaxCallBack) callBack).onSuccess(body);
								} else {
									callBack.onFailure(null, status, body);
								}
							}
						});
					} finally {
						client.getConnectionManager().shutdown();
					}
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}
}
