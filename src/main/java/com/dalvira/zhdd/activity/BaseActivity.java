/*
 * Base for the app's screens. setContentView places each page layout inside a shared title-bar
 * layout, binds the title-bar views and then runs view injection, so subclasses must call it
 * before using injected fields or the title methods. It also keeps one reusable progress dialog,
 * which can be tied to cancelling a task, and an opt-in connectivity receiver that routes network
 * changes to overridable hooks. The current user is read once in onCreate.
 */
package com.dalvira.zhdd.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.visualizer.FrequencyDistributionBarView;

import org.droidparts.Injector;

/**
 * 所有页面的基类：页面内容放在统一的标题栏下面，提供加载框、提示和网络变化回调
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Called when the loading dialog is cancelled, after the related task, if any, has been
	 * cancelled.
	 */
	public interface CancelLoadingDialogListener {
		void onCancel();
	}

	protected View mTitleView;
	protected ImageButton mBackImageButton;
	protected TextView mTitleText;
	protected Button mUprightButton;
	protected TextView mTvUpright;
	protected ImageView img_upright;
	protected ImageButton mRightButton;
	protected FrequencyDistributionBarView device_view;

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	protected Handler handler = new Handler();
	protected Animation mPressedAnimation;
	protected LeUser mGlobalLeUser;

	private ProgressDialog mLoadingDialog;
	private BroadcastReceiver mNetworkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Snapshot taken once; a later setUser on the application replaces that field but not this
		// one.
		mGlobalLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		// Shrinks to 90% around the view's centre over 100 ms.
		mPressedAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mPressedAnimation.setDuration(100);
	}

	/** 页面内容放到标题栏下面，然后注入 @InjectView 的视图 */
	@Override
	public void setContentView(int layoutResID) {
		setContentViewWithoutInject(layoutResID);
		// Injection runs after the layout is in place, so the subclass @InjectView ids can be
		// found in it.
		Injector.inject(this);
	}

	public void setContentViewWithoutInject(int layoutResID) {
		View root = LayoutInflater.from(this).inflate(R.layout.base_title_layout, null);
		ViewGroup content = (ViewGroup) root.findViewById(R.id.base_content);
		// The page layout is inflated directly into base_content, so its ids can be found with
		// findViewById on the activity.
		LayoutInflater.from(this).inflate(layoutResID, content, true);
		super.setContentView(root);
		mTitleView = root.findViewById(R.id.base_title_bar);
		mBackImageButton = (ImageButton) root.findViewById(R.id.btn_back);
		mTitleText = (TextView) root.findViewById(R.id.tv_title_text);
		mUprightButton = (Button) root.findViewById(R.id.btn_upright);
		mTvUpright = (TextView) root.findViewById(R.id.tv_upright);
		img_upright = (ImageView) root.findViewById(R.id.img_upright);
		mRightButton = (ImageButton) root.findViewById(R.id.btn_right);
		device_view = (FrequencyDistributionBarView) root.findViewById(R.id.device_view);
		// By default the back button finishes the activity; a subclass can set another listener on
		// mBackImageButton.
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public View getbtn_right() {
		return mRightButton;
	}

	public FrequencyDistributionBarView getDeviceView() {
		return device_view;
	}

	public void setTitle(String title) {
		// Before setContentView the title view is null, and the call does nothing.
		if (mTitleText != null) {
			mTitleText.setText(title);
		}
	}

	public String getTitleStr() {
		return mTitleText == null ? "" : mTitleText.getText().toString();
	}

	public void hideTitleView() {
		if (mTitleView != null) {
			mTitleView.setVisibility(View.GONE);
		}
	}

	public void toastShow(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void showloading(String msg) {
		// Nothing is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// One dialog is reused for the whole activity. The cancel listener is cleared each time,
		// so a listener from an earlier task-bound call does not fire for a plain loading.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		mLoadingDialog.setOnCancelListener(null);
		mLoadingDialog.setMessage(Tools.isEmpty(msg) ? "加载中..." : msg);
		mLoadingDialog.show();
	}

	/** 加载框被取消时，同时取消任务 */
	public void showloading(final CustomAsyncTask task, String msg, final CancelLoadingDialogListener listener) {
		// The base call clears the cancel listener, so it must run before the new listener is set.
		showloading(msg);
		if (mLoadingDialog != null) {
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						task.cancel(true);
					}
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
		}
	}

	public void dismissLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public boolean isShowLoading() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

	public void notifyLoadingStop() {
		dismissLoading();
	}

	public void activityAnimFadeout() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void enableNetworkChangeListener() {
		// A second call does nothing, so only one receiver is registered. onDestroy here only
		// dismisses the dialog; unregistering is left to disableNetworkChangeListener.
		if (mNetworkReceiver != null) {
			return;
		}
		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// CONNECTIVITY_ACTION is a sticky broadcast, so one of the two hooks may run right
				// after registration.
				if (Tools.isNetworkAvailable(context)) {
					onNetworkAvailable();
				} else {
					onNetworkDisconnect();
				}
			}
		};
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	protected void disableNetworkChangeListener() {
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
	}

	protected void onNetworkAvailable() {
	}

	protected void onNetworkDisconnect() {
		toastShow("网络连接已断开");
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left attached to a destroyed
		// window.
		dismissLoading();
		super.onDestroy();
	}
}
