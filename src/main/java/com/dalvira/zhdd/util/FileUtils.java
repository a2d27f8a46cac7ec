/*
 * Helpers for files on external storage. Static methods make a folder under its root and turn a
 * Uri into a file path. Instance methods build paths from SDPATH, the root with a trailing slash,
 * to test for a file, make directories or create a file.
 */
package com.dalvira.zhdd.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 外部存储上的文件和目录
 */
public class FileUtils {
	private final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";

	/** 在外部存储根目录下建目录（已有时不动） */
	public static void CreateFolder(String name) {
		new File(Environment.getExternalStorageDirectory(), name).mkdirs();
	}

	/** URI 指向的本地文件路径：file 直接取路径，content 查媒体库 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Reads the media DATA column. A query that fails, returns no cursor or returns no
			// rows gives null.
			cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// Parent directories are made first so createNewFile doesn't fail on a missing folder; an
		// existing file is left unchanged.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
