/*
 * Sends a string to a server as one HTTP POST form field and returns the reply body as text.
 * toServer can redirect any URI to a host given in the driver.server system property. myPost
 * builds the request on that address, sets both timeouts from outTime and maps failures to short
 * code strings. Each call creates its own HttpClient, so calls on one instance share only the
 * outTime setting.
 */
package com.solmetia.driver.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class LLHttpUtils {
	
	/**
	 * Used by myPost as both the connect timeout and the socket read timeout, in milliseconds; the
	 * default 5000 is boxed as an Integer.
	 */
	private Object outTime=5000;
	
	public void setOutTime(Object outTime) {
		this.outTime = outTime;
	}

	/**
	 * With the system property driver.server set (for example http://127.0.0.1:8089), the scheme
	 * and host of uri are replaced by it and the path is kept; unset, uri is returned as it is.
	 */
	public static String toServer(String uri) {
		String server = System.getProperty("driver.server");
		if (server == null || server.equals("")) {
			return uri;
		}
		// The pattern is anchored and needs a scheme followed by ://, so a uri without one matches
		// nothing and is appended whole after server.
		return server + uri.replaceFirst("^\\w+://[^/]+", "");
	}

	/**
	 * Returns the response body on HTTP 200, the string 1 for any other status, and the string 2
	 * when building or executing the request throws.
	 */
	public  String myPost(String uri, String sSendStr) {
		String result;
		HttpPost httppost = new HttpPost(toServer(uri));
		try {
            httppost.addHeader("Pragma", "no-cache");
            httppost.addHeader("Cache-Control", "no-cache");
            httppost.addHeader("Connection", "Keep-Alive");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole payload travels as a single form field named params, URL-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("params", sSendStr));
            HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            
            httppost.setEntity(httpEntity);
            HttpClient httpclient = new DefaultHttpClient();
            
            // Both parameters get the same outTime value, so a slow connect and a stalled read can
            // each wait that long.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,outTime );
            
            HttpResponse httpResponse = httpclient.execute(httppost);
            int iStatusCode = httpResponse.getStatusLine().getStatusCode();
            if (iStatusCode == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    result = EntityUtils.toString(entity, HTTP.UTF_8);
            }else{
            	result = "1";
            	System.out.println(iStatusCode+"==============");
            }
		} catch (Exception e) {
            e.printStackTrace();
           // Returning from inside catch still runs the finally block, so the request is aborted
           // on the error path too.
           return result = "2";
		}finally{
			// On success the body has already been read into a String by this point, so abort only
			// releases the connection and cannot cut the result short.
			httppost.abort();//关闭HttpPost
		}
		return result;
	}
}
