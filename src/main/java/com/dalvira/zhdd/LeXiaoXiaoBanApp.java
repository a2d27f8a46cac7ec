/*
 * Holds the app-wide session: the current user and bound device, each restored lazily from local
 * storage on first read, a lazily created IM helper, and shared image display options. onCreate
 * stores the singleton before anything else, so getInstance and getAppContext work only after the
 * application has been created. Other code posts messages to the main-thread handler. Codes -3 and
 * -5 clear the login and device-connection flags, show an alert and restart the task at
 * LoginActivity.
 */
package com.dalvira.zhdd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvira.zhdd.activity.LoginActivity;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.AlertMessage;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用入口：保存当前用户与宝宝（设备）信息，持有IM助手，接收socket的被踢下线消息
 */
public class LeXiaoXiaoBanApp extends Application {
	/**
	 * Set in onCreate; getAppContext dereferences it, so a call before the application is created
	 * throws NullPointerException.
	 */
	private static LeXiaoXiaoBanApp instance;

	private LeUser mLeUser;
	private LeMachine mLeBaby;
	private ImHelper mImHelper;
	private DisplayImageOptions mDisplayImageOptions;

	/** 宝宝年龄，成长测评时填写 */
	public String kidAge;

	/**
	 * -3：设备在别处被登录踢下线；-5：另一部手机连接了设备。两者都提示后回到登录页
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			if (msg.what == -3 || msg.what == -5) {
				LeConfig.isLogin = false;
				LeConfig.isDeviceConnect = false;
				AlertMessage.show(getAppContext(), msg.what == -3 ? "您的帐号已在其它设备登录" : "其他亲友正在连接控制设备", true);
				Intent intent = new Intent(getAppContext(), LoginActivity.class);
				// NEW_TASK is needed because the start comes from the application context;
				// CLEAR_TASK removes the existing activities, so back cannot return past the login
				// page.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static LeXiaoXiaoBanApp getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/** 当前用户；没有时从本地保存的信息恢复 */
	public LeUser getLeUser() {
		// If restoring yields null, the field stays null and the next call tries the restore
		// again.
		if (mLeUser == null) {
			mLeUser = Tools.restoreLeUser();
		}
		return mLeUser;
	}

	public void setUser(LeUser user) {
		mLeUser = user;
	}

	/** 当前宝宝（绑定的设备）；没有时从本地保存的信息恢复 */
	public LeMachine getBaby() {
		if (mLeBaby == null) {
			mLeBaby = Tools.restoreLeBaby();
		}
		return mLeBaby;
	}

	public void setBaby(LeMachine baby) {
		mLeBaby = baby;
	}

	public ImHelper getImHelper() {
		if (mImHelper == null) {
			mImHelper = new ImHelper();
		}
		return mImHelper;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/** 宝宝所处的成长阶段：按生日算出的周岁 */
	public int getGrowth_period() {
		LeMachine baby = getBaby();
		if (baby == null || Tools.isEmpty(baby.dob)) {
			return 0;
		}
		try {
			Date dob = new SimpleDateFormat("yyyy-MM-dd").parse(baby.dob);
			Calendar birth = Calendar.getInstance();
			birth.setTime(dob);
			Calendar now = Calendar.getInstance();
			// Whole years are the year difference, minus one if this year's birthday day-of-year
			// has not yet been reached. For example, someone born on day 253 whose current day is
			// day 61, six years later, gives 6 - 1 = 5.
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			// A birth date in the future gives a negative difference, which is clamped to 0; a
			// date that fails to parse also returns 0.
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public DisplayImageOptions getDisplayImageOptions() {
		if (mDisplayImageOptions == null) {
			// Built once and reused; failed loads and empty URIs show the default cover.
			mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).showImageOnFail(R.drawable.device_property_defaultcover)
					.showImageForEmptyUri(R.drawable.device_property_defaultcover).build();
		}
		return mDisplayImageOptions;
	}
}
