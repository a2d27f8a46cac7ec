/*
 * File-based string cache under cacheDir/ACache. Each key maps to a file named by the key's
 * hashCode. The file's first line is the expiry time in milliseconds, -1 for never, and the rest
 * is the value. getAsString deletes expired files and reports them as null.
 */
package com.dalvira.zhdd.util;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存在应用缓存目录里的字符串缓存，可设有效秒数
 */
public class ACache {
	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		put(key, value, -1);
	}

	/** saveTime 秒后失效；负数为一直有效 */
	public void put(String key, String value, int saveTime) {
		// For example, saveTime 60 at time T stores T+60000; the 1000L keeps large second counts
		// from overflowing int.
		long expires = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			out.write((expires + "\n" + value).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	/** 没有或已过期时为 null */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				// read may return fewer bytes than asked, so it loops until the array is full.
				read += in.read(data, read, data.length - read);
			}
			in.close();
			String text = new String(data, "UTF-8");
			int newline = text.indexOf('\n');
			// A file with no newline or an unreadable first line throws here and is reported as
			// null.
			long expires = Long.parseLong(text.substring(0, newline));
			if (expires >= 0 && System.currentTimeMillis() > expires) {
				file.delete();
				return null;
			}
			return text.substring(newline + 1);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		// Keys with equal hashCode map to the same file, so one entry replaces the other.
		return new File(mDir, String.valueOf(key.hashCode()));
	}
}
