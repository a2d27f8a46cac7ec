/*
 * Shows the parent's nickname, the baby's name and both avatars, and opens the personal info,
 * messages, favorites and publish screens. Names come from the application object, and avatar URIs
 * come from the "com.dalvira.zhdd.user" preferences. A receiver registered in onCreate and removed
 * in onDestroy redraws all of them when any of three update broadcasts arrives. So another screen
 * only has to save its change and send the broadcast.
 */
package com.dalvira.zhdd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.Tools;

import org.droidparts.annotation.inject.InjectView;

/**
 * 我的：家长和宝宝的头像与昵称，以及个人信息等入口
 */
public class TabMineActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.mine_parent_avatar)
	private ImageView mParentAvatar;
	@InjectView(id = R.id.mine_baby_avatar)
	private ImageView mBabyAvatar;
	@InjectView(id = R.id.mine_nickname)
	private TextView mNickname;
	@InjectView(id = R.id.mine_baby_name)
	private TextView mBabyName;
	/**
	 * click = true routes taps on these four rows to onClick.
	 */
	@InjectView(id = R.id.mine_personal_info, click = true)
	private View mPersonalInfo;
	@InjectView(id = R.id.mine_message, click = true)
	private View mMessage;
	@InjectView(id = R.id.mine_favorite, click = true)
	private View mFavorite;
	@InjectView(id = R.id.mine_publish, click = true)
	private View mPublish;
	private static final int REQUEST_PUBLISH = 1;

	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUser();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_mine_layout);
		setTitle("我的");
		IntentFilter filter = new IntentFilter();
		filter.addAction("updatepersonalinfo");
		filter.addAction("updateparentheadimage");
		filter.addAction("updatebabyheadimage");
		registerReceiver(mUpdateReceiver, filter);
		showUser();
	}

	private void showUser() {
		LeUser user = LeXiaoXiaoBanApp.getInstance().getLeUser();
		LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
		// A missing user or baby shows empty text instead of failing.
		mNickname.setText(user == null ? "" : user.nickname);
		mBabyName.setText(baby == null ? "" : baby.name);
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
		showAvatar(mParentAvatar, prefs.getString("parent_image", ""));
		showAvatar(mBabyAvatar, prefs.getString("baby_image", ""));
	}

	private void showAvatar(ImageView view, String uri) {
		// An empty stored URI leaves whatever image the view already shows.
		if (Tools.isNotEmpty(uri)) {
			// ImageView ignores setImageURI with the URI it already shows, so clearing it first
			// forces a reload when a new avatar was saved to the same file path.
			view.setImageURI(null);
			view.setImageURI(Uri.parse(uri));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_personal_info:
			startActivity(new Intent(this, PersonalInformationActivity2.class));
			break;
		case R.id.mine_message:
			startActivity(new Intent(this, MyMessageActivity.class));
			break;
		case R.id.mine_favorite:
			startActivity(new Intent(this, MyLoveListActivity.class));
			break;
		case R.id.mine_publish:
			startActivityForResult(new Intent(this, PublishActivity.class), REQUEST_PUBLISH);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mUpdateReceiver);
		super.onDestroy();
	}
}
