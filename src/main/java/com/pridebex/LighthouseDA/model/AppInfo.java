/*
 * Describes one app listing entry and turns a JSON response into a list of such entries. parse
 * reads the whole stream into a string, requires resultcode 0 and a list_sws key, and maps each
 * array element's fields onto a new AppInfo through the setters. It returns null when the code is
 * nonzero, when the key is absent or when any JSON lookup throws JSONException. It closes the
 * stream on every path. The other members are plain accessors and constructors.
 */
package com.pridebex.LighthouseDA.model;

import com.pridebex.LighthouseDA.AppException;
import com.pridebex.LighthouseDA.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends Entity {

	private int app_id;
	private int app_categoryId;
	private int app_orderIndex;
	private String app_name;
	private String app_package;
	/**
	 * Kept as the JSON string value, not as a number, and the same holds for versionname.
	 */
	private String app_versioncode;
	private String app_versionname;
	private String app_icon;
	private String app_introduction;
	/**
	 * Read with getDouble, so fractional sizes are kept.
	 */
	private double app_fileSize;
	private String app_thumbnails;
	private int app_down;
	private int app_rating;
	private String app_url;

	public int getApp_Id() {
		return app_id;
	}

	public void setApp_Id(int app_Id) {
		this.app_id = app_Id;
	}

	public int getApp_categoryId() {
		return app_categoryId;
	}

	public void setApp_categoryId(int app_categoryId) {
		this.app_categoryId = app_categoryId;
	}

	public int getApp_orderIndex() {
		return app_orderIndex;
	}

	public void setApp_orderIndex(int app_orderIndex) {
		this.app_orderIndex = app_orderIndex;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_package() {
		return app_package;
	}

	public void setApp_package(String app_package) {
		this.app_package = app_package;
	}

	public String getApp_versioncode() {
		return app_versioncode;
	}

	public void setApp_versioncode(String app_versioncode) {
		this.app_versioncode = app_versioncode;
	}

	public String getApp_versionname() {
		return app_versionname;
	}

	public void setApp_versionname(String app_versionname) {
		this.app_versionname = app_versionname;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_introduction() {
		return app_introduction;
	}

	public void setApp_introduction(String app_introduction) {
		this.app_introduction = app_introduction;
	}

	public double getApp_fileSize() {
		return app_fileSize;
	}

	public void setApp_fileSize(double app_fileSize) {
		this.app_fileSize = app_fileSize;
	}

	public String getApp_thumbnails() {
		return app_thumbnails;
	}

	public void setApp_thumbnails(String app_thumbnails) {
		this.app_thumbnails = app_thumbnails;
	}

	public int getApp_down() {
		return app_down;
	}

	public void setApp_down(int app_down) {
		this.app_down = app_down;
	}

	public int getApp_rating() {
		return app_rating;
	}

	public void setApp_rating(int app_rating) {
		this.app_rating = app_rating;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public AppInfo() {

	}

	/**
	 * The partial constructors leave every other field at its default: 0 for numbers and null for
	 * strings.
	 */
	public AppInfo(String app_name, double app_fileSize, String app_url) {
		this.app_name = app_name;
		this.app_fileSize = app_fileSize;
		this.app_url = app_url;
	}

	public AppInfo(String app_name, String app_url, String app_icon) {
		this.app_name = app_name;
		this.app_url = app_url;
		this.app_icon = app_icon;
	}

	public static ArrayList<AppInfo> parse(InputStream pInputStream)
			throws IOException, AppException {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();

		try {
			String jsonData = StringUtils.InputStreamToString(pInputStream);
			JSONObject jo = new JSONObject(jsonData);

			if (jo == null)
				return null;

			// getInt throws JSONException when resultcode is missing or not numeric, and the catch
			// below turns that into a null result.
			int resultcode = jo.getInt("resultcode");

			if (resultcode == 0) {
				if (jo.has("list_sws")) {
					// optJSONArray yields null when the value is not an array, so a non-array
					// list_sws, like an empty array, produces an empty list rather than null.
					JSONArray list_sws = jo.optJSONArray("list_sws");
					if (list_sws != null && list_sws.length() > 0) {
						for (int i = 0; i < list_sws.length(); i++) {
							JSONObject item = list_sws.optJSONObject(i);
							// Each element must carry all fourteen keys read below; one missing or
							// mistyped key throws JSONException and the whole call returns null,
							// dropping the items already built.
							AppInfo mAppInfo = new AppInfo();
							mAppInfo.setApp_Id(item.getInt("id"));
							mAppInfo.setApp_categoryId(item
									.getInt("category_id"));
							mAppInfo.setApp_orderIndex(item
									.getInt("orderindex"));
							mAppInfo.setApp_name(item.getString("name"));
							mAppInfo.setApp_package(item
									.getString("package"));
							mAppInfo.setApp_versioncode(item
									.getString("versioncode"));
							mAppInfo.setApp_versionname(item
									.getString("versionname"));
							mAppInfo.setApp_icon(item.getString("icon"));
							// The key is Introduction with a capital I; JSON keys are
							// case-sensitive, so a lowercase introduction key would not match.
							mAppInfo.setApp_introduction(item
									.getString("Introduction"));
							mAppInfo.setApp_fileSize(item
									.getDouble("filesize"));
							mAppInfo.setApp_thumbnails(item
									.getString("thumbnails"));
							mAppInfo.setApp_down(item
									.getInt("down"));
							mAppInfo.setApp_rating(item
									.getInt("rating"));
							mAppInfo.setApp_url(item.getString("url"));

							list.add(mAppInfo);
						}
					}
				} else {
					// A missing list_sws gives null, while a present but empty one gives an empty
					// list, so callers see two different results.
					return null;
				}
			} else {
				return null;
			}

		} catch (JSONException e) {

			return null;
		} finally {
			// Runs after each return above as well, so the caller's stream is closed whether
			// parsing succeeds or not.
			pInputStream.close();
		}

		return list;
	}

}
