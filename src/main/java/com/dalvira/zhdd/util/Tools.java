/*
 * Static helpers used across the app: emptiness tests over strings, collections, maps, arrays and
 * JSON; saving and restoring the current user and baby through the LePreference singleton; screen
 * and density conversions; network, device and storage queries; string cleanup; and a ListView
 * height fix. The methods keep no state of their own and read only from the Context, Activity or
 * preference singleton they use.
 */
package com.dalvira.zhdd.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * null、空字符串、空集合、空数组、空JSON都算空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		if (obj instanceof JSONObject) {
			return ((JSONObject) obj).length() == 0;
		}
		if (obj instanceof JSONArray) {
			return ((JSONArray) obj).length() == 0;
		}
		// Any other type, including numbers and primitive arrays such as int[], counts as
		// non-empty.
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 空，或者文本为"null"
	 */
	public static boolean isNullStr(Object obj) {
		// isEmpty runs first, so toString is never called on null; JSONObject.NULL, whose text is
		// "null", also counts as empty.
		return isEmpty(obj) || "null".equals(obj.toString());
	}

	public static boolean isNotNullStr(Object obj) {
		return !isNullStr(obj);
	}

	public static LeUser restoreLeUser() {
		return LePreference.getInstance().getLeUser();
	}

	public static LeMachine restoreLeBaby() {
		return LePreference.getInstance().getLeBaby();
	}

	public static void saveLeUser(LeUser lu) {
		LePreference.getInstance().saveLeUserInfo(lu);
	}

	public static void saveLeBaby(LeMachine lm) {
		LePreference.getInstance().saveLeBabyInfo(lm);
	}

	public static int getPixelByDip(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel; e.g. 5 dip at density 1.5
		// gives 7.5 + 0.5, which becomes 8.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 设计稿（宽1080像素）上的像素换算到本机屏幕像素的比例 */
	public static float getPixelRatio(Context context) {
		// e.g. a 720-pixel-wide screen gives about 0.667, so 300 design pixels become 200.
		return context.getResources().getDisplayMetrics().widthPixels / 1080f;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the framework's status_bar_height dimension by name; when no such resource id
		// exists the height is 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only when the active network is connected and of Wi-Fi type; a connected mobile
		// network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 非数字时为0 */
	public static int strToInt(String str) {
		try {
			// Surrounding whitespace is trimmed first; null, empty, non-digit text and values
			// beyond the int range all fall to 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 秒数转为 分:秒，一小时以上为 时:分:秒 */
	public static String secToTime(int seconds) {
		// e.g. 3725 seconds gives hour 1, minute 2, second 5, formatted "01:02:05"; 125 seconds
		// gives "02:05".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/** 毫秒时间戳文本按给定格式显示 */
	public static String getDate(String millis, SimpleDateFormat sdf) {
		try {
			// A null or non-numeric millis string yields an empty string.
			return sdf.format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 去掉不可见的控制字符 */
	public static String StringFilter(String str) {
		// The class removes control characters except carriage return, newline and tab, so line
		// breaks survive; trim then strips whitespace at both ends.
		return str == null ? null : str.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "").trim();
	}

	/** 把文本中的 \\uXXXX 转成对应的字符 */
	public static String unicodeToString(String str) {
		Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, String.valueOf((char) Integer.parseInt(matcher.group(1), 16)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/** 去掉空格、回车、换行和制表符 */
	public static String replaceBlank(String str) {
		// The \s* alternative matches every whitespace run, so all whitespace is removed, not only
		// the listed kinds; null gives an empty string.
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static PowerManager.WakeLock getWakeLock(Context context, String tag) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the returned lock
		// is not yet acquired, so the caller acquires and releases it.
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
	}

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡剩余空间，单位MB */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, divided twice by 1024 for MB; the long
		// arithmetic holds card sizes that exceed the int range.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024 / 1024;
	}

	/** 让嵌在ScrollView里的ListView按全部子项撑开高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one; e.g. 3 rows of 100 px with 2 px
		// dividers give 304, and the max guard keeps an empty list at 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
