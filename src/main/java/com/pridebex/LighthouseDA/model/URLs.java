/*
 * Collects endpoint and path constants, plus helpers that split a link into an object id or key.
 * The API constants join a scheme with the host prefix: plain http for the index.php routes and
 * https for the user-login API. parseObjId and parseObjKey locate a marker in a path and cut out
 * the text after it. formatURL adds a scheme when none is present.
 */
package com.pridebex.LighthouseDA.model;

import com.pridebex.LighthouseDA.common.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLs {

	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";
	public final static String HOST = "ar.appserver.example/dist_app/";
	public final static String ImageHOST = "http://192.168.1.147:8088/TFWS/images/";

	public static final String IP = "ar.appserver.example";
	public static final String ImageIP = "192.168.1.147:8088";

	/**
	 * Plain http base shared by the policy page and every index.php route below.
	 */
	public static final String URL_API_HOST = HTTP + HOST;
	public static final String URL_SPLITTER = "/";
	public static final String URL_UNDERLINE = "_";

	public static final String ImageFolder = "/TFWS/images/";
	public static final String ImageExtension = ".jpg";
	public static final String ImageExtension_PNG = ".png";
	public static final String UPDATE_VERSION = HTTP
			+ "test.com/cfg/MobileAppVersion.xml";

	public static final String URL_PrivatePolicy = URL_API_HOST + "eula.htm";

	public static final String LOGIN_VALIDATE_HTTP = HTTPS + HOST
			+ "/userlogin/login";
	
	public static final String API_UserLogin = HTTPS + HOST + "api/api_UserLogin";
	public static final String API_GetLifeSw = URL_API_HOST + "index.php?r=api/GetLifeSw";
	public static final String API_GetCreativeSw = URL_API_HOST + "index.php?r=api/GetCreativeSw";
	public static final String API_GetSwByCategoryId = URL_API_HOST + "index.php?r=api/GetSwByCategoryId";
	public static final String API_GetSw_7 = URL_API_HOST + "index.php?r=api/GetSwByCategoryId3";

	private int objId;
	private int objType;
	private String objKey = "";

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	private final static String parseObjId(String path, String url_type) {
		String objId = "";

		// If url_type is absent, indexOf returns -1, so p becomes url_type.length() - 1 and the
		// cut starts partway into the path instead of failing. Example: path a/news/12/x with
		// url_type news/ gives p = 2 + 5 = 7, text 12/x and id 12.
		int p = path.indexOf(url_type) + url_type.length();
		String str = path.substring(p);
		if (str.contains(URL_SPLITTER)) {
			String[] strs = str.split(URL_SPLITTER);
			objId = strs[0];
		} else {
			objId = str;
		}

		return objId;
	}

	private final static String parseObjKey(String path, String url_type) {
		String objKey = "";

		// The path is decoded before the search, so encoded characters are matched in their
		// decoded form: a/k%20w?x with url_type a/ decodes to a/k w?x and yields k w, the text
		// before the first ?.
		String s = URLDecoder.decode(path);
		int p = s.indexOf(url_type) + url_type.length();
		String str = s.substring(p);
		if (str.contains("?")) {
			String[] strs = str.split("\\?");
			objKey = strs[0];
		} else {
			objKey = str;
		}

		return objKey;
	}

	private final static String formatURL(String path) {

		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			path = "http://" + URLEncoder.encode(path);
		}
		return path;
	}

	public final static URLs parseURL(String path) {
		URLs urls = null;

		// An empty path returns null before formatURL is reached.
		if (StringUtils.isEmpty(path)) {
			return null;
		} else {
			path = formatURL(path);
		}

		return urls;
	}

}
