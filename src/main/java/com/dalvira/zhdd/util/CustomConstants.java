package com.dalvira.zhdd.util;

/**
 * Constants class
 */
public class CustomConstants {

	/** SharedPreferences key for temporary images */
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";

	/** Name of application */
	public static final String APPLICATION_NAME = "myApp";

	public static final int MAX_IMAGE_SIZE = 9;

}
