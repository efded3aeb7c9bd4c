/*
 * Fetches text response bodies over HTTP, either as a GET through HttpURLConnection or as a form
 * POST through Apache's DefaultHttpClient, and returns them in a StringBuilder with the line
 * breaks removed, because each read line is appended without a separator. Each call opens its own
 * connection and releases it before returning, so calls share no state beyond the log tag and the
 * form charset. On failure, getHttpCon returns an empty builder, while issueHttpconGet and
 * issueHttpPost return null.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

// ImageUtils工具类，和通信相关
public class HttpHelper {
	
	private static final String TAG = "HttpHelper";
	private static final String CHARSET = "UTF-8";
	
	// 使用HttpURLConnection发送get请求，仅在返回码为200时读取内容
	public static StringBuilder issueHttpconGet(String strurl){
		// The start time is reset after the URL is parsed, so the second log line times only the
		// connection and the read.
		long startTime = System.currentTimeMillis();
		Log.v(TAG, "httpget use urlconnection");
		StringBuilder sb = null;
		try {
			URL url = new URL(strurl);
			Log.v(TAG, "http初始化完毕 " + (System.currentTimeMillis()-startTime));
			startTime = System.currentTimeMillis();
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// getResponseCode is what actually connects and sends the request. Any status other
			// than 200, including other 2xx codes, leaves sb null, so a caller cannot tell a
			// non-200 reply from a network failure.
			if(con.getResponseCode() == 200){
				sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine = null;
				while ((inputLine = reader.readLine()) != null) {
					sb.append(inputLine);
				}
				Log.v(TAG, sb.toString());
			}
			con.disconnect();
			Log.v(TAG, "http获取数据完毕 " + (System.currentTimeMillis()-startTime));
		} catch (MalformedURLException e) {
			Log.e(TAG, "httpget use urlconnection MalformedURLException");
			Log.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "httpget use urlconnection IOException");
			Log.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}
		// The result is null on a malformed URL, an IOException or a non-200 status. It is an
		// empty builder only when a 200 reply has an empty body.
		return sb;
	}
	
	/**
	 * Unlike issueHttpconGet, this sets timeouts and returns an empty, non-null builder whenever
	 * nothing could be read. A non-2xx status makes getInputStream throw, so that case also ends
	 * with the empty builder.
	 */
	private static StringBuilder getHttpCon(String httpUrl){
		URL url = null;
		StringBuilder sb = new StringBuilder();
		long startTime = System.currentTimeMillis();
		HttpURLConnection urlConn = null;
		InputStreamReader in = null;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e) {
			Log.d(TAG, "create URL Exception");
		}
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				
				// The expression evaluates to 20000 ms, so the connect and read timeouts are each
				// 20 seconds.
				urlConn.setConnectTimeout(60*1000/3);
				urlConn.setReadTimeout(60*1000/3);
				// Asks the server to close the connection after this response instead of keeping
				// it alive for reuse.
				urlConn.setRequestProperty("Connection", "close");
				
				in = new InputStreamReader(urlConn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;
				while ((inputLine = buffer.readLine()) != null) {
					sb.append(inputLine);
				}
				if (sb == null || "".equals(sb.toString())) {
					Log.i(TAG, urlConn.getResponseMessage() + "Http没内容:"
							+ httpUrl + (System.currentTimeMillis() - startTime));
				} else {
					Log.i(TAG, urlConn.getResponseMessage() + "Http有内容:"
							+ httpUrl + (System.currentTimeMillis() - startTime));
					Log.i(TAG, urlConn.getHeaderFields() + "");
					Log.i(TAG, sb.toString());
					// Returning here still runs the finally block, so the reader is closed and the
					// connection disconnected before the caller gets the content.
					return sb;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					System.out.println("Http出错:" + httpUrl
							+ (System.currentTimeMillis() - startTime));
					urlConn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d(TAG, "Http出错 URL is NULL:" + httpUrl);
		}
		return sb;
	}
	
	public static StringBuilder issueHttpGet(String url) {
		Log.v(TAG, "httpget \"" + url + "\"");
		return getHttpCon(url);
	}
	/**
	 * get请求。只记录日志，不发出请求，始终返回null
	 * @param url
	 * @param b用于区分
	 * @return null
	 */
	public static StringBuilder issueHttpGet(String url, boolean b) {
		Log.v(TAG, "httpget \"" + url + "\"");
		return null;
	}
	
	
	/**
	 * Returns null if building or executing the request throws, and also null when the status is
	 * anything but 200 or 206. An IOException while reading the body returns whatever lines were
	 * appended before it.
	 */
	public static StringBuilder issueHttpPost(String url, List<NameValuePair> pairs) {
		
		Log.v(TAG, "httpget \"" + url + "\"");
		StringBuilder sb = null;
		HttpResponse httpResponse = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// 传递参数设置 
		try {
			// The pairs are form-encoded in CHARSET.
			HttpEntity entity = new UrlEncodedFormEntity(pairs, CHARSET);
			httppost.setEntity(entity);
			// 请求服务器
			httpResponse = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "httpget ProtocolException");
			e.printStackTrace();
			// Every failure branch aborts the request and shuts down the client's connection
			// manager, so each attempt releases its connections before returning null.
			httppost.abort();
			httpclient.getConnectionManager().shutdown();
			return null;
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "httpget connect timeout");
			e.printStackTrace();
			httppost.abort();
			httpclient.getConnectionManager().shutdown();
			return null;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "httpget timeout");
			e.printStackTrace();
			httppost.abort();
			httpclient.getConnectionManager().shutdown();
			return null;
		} catch (IOException e) {
			Log.e(TAG, "httpget IOException");
			e.printStackTrace();
			httppost.abort();
			httpclient.getConnectionManager().shutdown();
			return null;
		} catch (Exception e) {
			Log.e(TAG, "httpget UnknowException");
			e.printStackTrace();
			httppost.abort();
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		try {
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "httpget response code = " + responseCode);
			if (responseCode == 200 || responseCode == 206) { 
				sb = new StringBuilder();
				// 正确返回吧数据
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String inputLine = null;
				while ((inputLine = reader.readLine()) != null) {
					sb.append(inputLine);
				}
				Log.v(TAG, sb.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        // 关闭连接
		httpclient.getConnectionManager().shutdown();
		return sb;
	}
}
