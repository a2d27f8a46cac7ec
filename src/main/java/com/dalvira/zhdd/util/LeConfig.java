/*
 * Holds app-wide settings and status flags as public static fields that any code reads and writes
 * directly, so no instance is needed to use them. getInstance lazily creates one shared instance,
 * which carries no state of its own. resetValue returns a subset of the flags to their starting
 * values, and isAllReady reports readiness from the login flag alone.
 */
package com.dalvira.zhdd.util;

public class LeConfig {
	private static LeConfig cfg = null;

	public static long lasttime= 0;
	// =====need to be setted before all app===========

	public final static int STORY_BOOK_VERSION = 209;//格式要为三个数字

	public final static String ALL_ADDRESS = "255.255.255.255";
	public final static String GUIDE_SP = "guide";

	public static String g_ServerIP = "api.server.example";
	public static int FILE_PORT = 9621;
	public static int current_volume = 15;
	public static int marker = 2;
	public static String babyname = "Baby";

	public static String nickname = "";
	public static String XG_TOKEN = "";


	public static boolean isDeviceConnect = false;
	
	public static int PlayMode = 2;//0:单曲循环，1：列表循环，2：随机播放

	public static String OsType = "android";
	public static String QuitPopuWindow = "com.dalvira.zhdd.hasRead";

	public static LeConfig getInstance() {
		if (cfg == null) {
			cfg = new LeConfig();
		}
		return cfg;
	}


	public static boolean isLogin = false;
	public static boolean isDeviceBinded = false;
	public static boolean isDeviceActivated = false;
	public static boolean isInfoFilled = false;
	public static boolean isDeviceVersionMatch = false;
	public static boolean isInternetAvailable = false;


	public static boolean isReady = false;
	public static boolean DEBUG_MODE = false;
	public static boolean CHECK_AT_STARTUP = false;
	public static boolean BOOK_STORY_SWITCH = false;


	public static boolean isPushDialogUP = true;
	public static String PHONE_NUM = "";
	public static String MAC_ID = "";
	public static int isDeviceOnline = 1;
	public static int CURRENT_DEVICE_VERSION = 1;


	public static boolean isAllReady() {// 是否全部就绪
		return isLogin;
	}

	/**
	 * Restores eight fields to the same values they start with. Fields such as isDeviceBinded,
	 * isInfoFilled, babyname and PlayMode keep whatever they were last set to.
	 */
	public static void resetValue() {
		isLogin = false;
		isReady = false;
		DEBUG_MODE = false;
		isPushDialogUP = true;
		PHONE_NUM = "";
		MAC_ID = "";
		isDeviceOnline = 1;
		CURRENT_DEVICE_VERSION = 1;
	}
}
