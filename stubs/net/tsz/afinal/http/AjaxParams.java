/*
 * Stand-in for afinal's AjaxParams (net.tsz.afinal, not served by Maven Central): the text and file
 * fields of one multipart form.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AjaxParams {

	private final Map<String, String> strings = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, file);
	}

	/** the form as a multipart/form-data body */
	public HttpEntity getEntity() {
		// This stub always builds a multipart body, even with no file fields, whereas afinal sends
		// a URL-encoded form when no files were put.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
		for (Map.Entry<String, String> field : strings.entrySet()) {
			builder.addTextBody(field.getKey(), field.getValue(),
					ContentType.create("text/plain", StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		return builder.build();
	}
}
