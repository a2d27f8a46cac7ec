/*
 * Builds file-system paths for app media and asks the system media scanner to index a file. The
 * avatar and wallpaper paths point into the app-private directory "imageDir". The video path lives
 * under external storage, and getVideoPath creates its folder when it is absent.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class PathUtil {

	private static PathUtil pathUtil;

	public static PathUtil getInstance() {
		if (pathUtil == null) {
			pathUtil = new PathUtil();
		}
		return pathUtil;
	}

	public static String getImagePath() {

		return null;
	}

	public static String getVideoPath() {
		// Make sure the video dir exists
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The result is <external storage>/zhdd/video. mkdir creates only this last folder.
		String audioCacheDir = sdCard + "/zhdd/video";
		File dir = new File(audioCacheDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return audioCacheDir;
	}


	public static String getSpeakForYouWallpaperPath(Context context) {

		// getDir returns the app-private "imageDir" directory, creating it if needed. Only the
		// path of the file inside it is returned; the file itself is not created. The next three
		// methods follow the same pattern with their own fixed names.
		File dir = new ContextWrapper(context).getDir("imageDir",
				Context.MODE_PRIVATE);

		File elderAvatarFile = new File(dir, "speak_for_you_wallpaper.png");

		return elderAvatarFile.getAbsolutePath();
	}
	public static String getWallPicPath(Context context) {

		File dir = new ContextWrapper(context).getDir("imageDir",
				Context.MODE_PRIVATE);

		File elderAvatarFile = new File(dir, "wall_pic.png");

		return elderAvatarFile.getAbsolutePath();
	}
	public static String getElderAvatarPath(Context context) {

		File dir = new ContextWrapper(context).getDir("imageDir",
				Context.MODE_PRIVATE);

		File elderAvatarFile = new File(dir, "elder_avatar.png");

		return elderAvatarFile.getAbsolutePath();
	}
	public static String getBabyAvatarPath(Context context) {

		File dir = new ContextWrapper(context).getDir("imageDir",
				Context.MODE_PRIVATE);

		File babyAvatarFile = new File(dir, "baby_avatar.png");

		return babyAvatarFile.getAbsolutePath();
	}




	
	/**
	 * Broadcasts a media-scanner request with a file Uri for the image, so the system media store
	 * indexes it and gallery apps can list it.
	 */
	public static void addToGallery(Context context, File image) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		File f = new File(image.getAbsolutePath());

		Uri contentUri = Uri.fromFile(f);

		mediaScanIntent.setData(contentUri);

		context.sendBroadcast(mediaScanIntent);
	}
}
