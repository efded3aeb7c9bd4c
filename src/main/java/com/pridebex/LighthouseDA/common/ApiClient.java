/*
 * Sends a form POST to the server and hands the raw answer stream to AppInfo.parse. Any
 * IOException from connecting, writing or reading is wrapped in an AppException, so callers handle
 * a single checked type.
 */
package com.pridebex.LighthouseDA.common;

import com.pridebex.LighthouseDA.AppContext;
import com.pridebex.LighthouseDA.AppException;
import com.pridebex.LighthouseDA.model.AppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Calls the app server's API.
 */
public class ApiClient {

	private static final String UTF_8 = "UTF-8";

	/**
	 * Posts params as a form to url and reads the answer's app list. No caller sends files.
	 */
	public static ArrayList<AppInfo> apiGetSwByCategoryId(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files) throws AppException {
		try {
			return AppInfo.parse(http_post(url, params));
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	private static InputStream http_post(String url, Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// Puts '&' between pairs but not before the first, so {a=1, b="x y"} becomes
			// "a=1&b=x+y"; the pairs follow the map's iteration order.
			if (form.length() > 0) {
				form.append('&');
			}
			// Both key and value are URL-encoded as UTF-8, and String.valueOf turns a null value
			// into the text "null".
			form.append(URLEncoder.encode(param.getKey(), UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), UTF_8));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes(UTF_8));
		out.close();
		// For an error status, getInputStream throws IOException, which apiGetSwByCategoryId
		// wraps; on success the caller gets the body unread.
		return conn.getInputStream();
	}
}
