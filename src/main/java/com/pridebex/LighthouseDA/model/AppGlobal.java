/*
 * Holds app-wide settings in two forms: static constants for date patterns, storage paths,
 * quick-action ids and design screen sizes, and per-instance fields for device, screen, location
 * and user data. The static storage paths are built once when the class loads. The instance fields
 * start from the Android design size and a density of 1.0 until setters replace them. Every method
 * only reads or writes a single field.
 */
package com.pridebex.LighthouseDA.model;

import android.os.Environment;

import java.io.File;

public class AppGlobal {
	/**
	 * Milliseconds follow a colon, not a dot, so text in this pattern must carry a colon before
	 * the three-digit millisecond part.
	 */
	public final static String DateFormat_Miliseconds = "yyyy-MM-dd HH:mm:ss:SSS";
	public final static String DateFormat_Minute = "yyyy-MM-dd HH:mm";
	public final static String DateFormat_ShortDate = "yyyy-MM-dd";
	public final static String DateFormat_Time = "HH:mm";

	public final static String SD_Data = "/data";
	public final static String SD_Default = "/data/com.pridebex.lighthouseda";
	/**
	 * Resolved once at class load from the external storage root: with a root of /sdcard the value
	 * is /sdcard/data/com.pridebex.lighthouseda/cache, and a later change of the root is not
	 * picked up.
	 */
	public final static String SD_CachePath = Environment
			.getExternalStorageDirectory().toString() + SD_Default + "/cache";
	/**
	 * Same suffix as SD_CachePath, but without the storage root in front.
	 */
	public final static String SD_Cache = SD_Default + "/cache";
	public final static String SD_TempPath = Environment
			.getExternalStorageDirectory().toString() + SD_Default + "/temp";
	public final static String SD_Temp = SD_Default + "/temp";

	public final static String Password = "PASSWORD_PLACEHOLDER";

	/**
	 * Order is meaningful: reordering swaps what index 0 and index 1 return.
	 */
	public static final String[] Genders = new String[] { "女", "男" };

	/**
	 * Ids 0 to 2 must stay distinct so that any comparison against them can tell the actions
	 * apart.
	 */
	public static final int QuickAction_Logout = 0;
	public static final int QuickAction_settings = 1;
	public static final int QuickAction_exit = 2;
	public static final String Key_CompanyName = "cyber";

	public static final int UIDesign_ScreenWidth = 640;
	public static final int UIDesign_ScreenHeight = 960;
	/**
	 * Android reference size of 1024 by 768; it seeds MyScreenWidth and MyScreenHeight below.
	 */
	public static final int UIDesign_ScreenWidth_Android = 1024;
	public static final int UIDesign_ScreenHeight_Android = 768;

	public static final String BMap_Key = "";

	// 表示 是否 是测试模式
	public static final boolean IFTestDate = true;

	public static final String App_CacheRelateURL = "data/lighthouseapk";

	/**
	 * Not final, unlike the constants around it, and null until some code assigns it.
	 */
	public static File App_FileDir;

	public static final String Action_CoreService = "com.ym.fm.action_CoreService";
	private String DeviceID;
	/**
	 * Density 1.0 at 160 dpi follows density = dpi / 160.
	 */
	private int MyScreenWidth = UIDesign_ScreenWidth_Android;
	private int MyScreenHeight = UIDesign_ScreenHeight_Android;
	/**
	 * The defaults 1.0 and 160 obey the rule above, so set both together to keep density = dpi /
	 * 160, for example 2.0 with 320.
	 */
	private float MyDensity = 1.0f;
	private int MyDensityDPI = 160;

	private String BP_AppID;
	private String BP_ChannelID;
	private String BP_UserID;
	/**
	 * Null until setLC_LastMyLocation is called, so readers must handle a missing location.
	 */
	private MyLocation LC_LastMyLocation = null;

	/**
	 * Instance flag separate from the static IFTestDate constant; both start true, and changing
	 * this one leaves the constant untouched.
	 */
	private boolean AppIFTest = true;
	/**
	 * Created eagerly, so getMyUserTempData returns an object unless a setter has stored null.
	 */
	private UserTempData MyUserTempData = new UserTempData();

	/**
	 * Starts as an empty string rather than null.
	 */
	private String WCMyWord = "";

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public int getMyScreenWidth() {
		return MyScreenWidth;
	}

	public void setMyScreenWidth(int pValue) {
		this.MyScreenWidth = pValue;
	}

	public int getMyScreenHeight() {
		return MyScreenHeight;
	}

	public void setMyScreenHeight(int pValue) {
		this.MyScreenHeight = pValue;
	}

	public float getMyDensity() {
		return MyDensity;
	}

	public void setMyDensity(float pValue) {
		this.MyDensity = pValue;
	}

	public int getMyDensityDPI() {
		return MyDensityDPI;
	}

	public void setMyDensityDPI(int pValue) {
		this.MyDensityDPI = pValue;
	}

	public String getBP_AppID() {
		return BP_AppID;
	}

	public void setBP_AppID(String bP_AppID) {
		this.BP_AppID = bP_AppID;
	}

	public String getBP_ChannelID() {
		return BP_ChannelID;
	}

	public void setBP_ChannelID(String bP_ChannelID) {
		this.BP_ChannelID = bP_ChannelID;
	}

	public String getBP_UserID() {
		return BP_UserID;
	}

	public void setBP_UserID(String bP_UserID) {
		this.BP_UserID = bP_UserID;
	}

	public MyLocation getLC_LastMyLocation() {
		return LC_LastMyLocation;
	}

	public void setLC_LastMyLocation(MyLocation lC_LastMyLocation) {
		LC_LastMyLocation = lC_LastMyLocation;
	}

	public boolean isAppIFTest() {
		return AppIFTest;
	}

	public void setAppIFTest(boolean appIFTest) {
		AppIFTest = appIFTest;
	}

	public UserTempData getMyUserTempData() {
		return MyUserTempData;
	}

	public void setMyUserTempData(UserTempData myUserTempData) {
		MyUserTempData = myUserTempData;
	}

	public String getWCMyWord() {
		return WCMyWord;
	}

	public void setWCMyWord(String wCMyWord) {
		WCMyWord = wCMyWord;
	}

}
