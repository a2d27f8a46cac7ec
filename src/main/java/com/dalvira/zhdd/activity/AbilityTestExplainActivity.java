/*
 * Shows the screen shown before an ability test. On creation it shows a loading indicator and
 * starts a background GET for the current user's sno. The JSON reply fills the baby-age label and
 * the card pane count, and can reveal the continue-last-test button, after which loading is
 * dismissed. Clicks then close the screen, open device settings or login, or start
 * AbilityTestActivity fresh or with a continue flag.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.ResultTestMain;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.CardPane;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

/**
 * Implements OnClickListener so that the injected views marked click = true send their taps to
 * onClick below.
 */
public class AbilityTestExplainActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.tv_babyage)
	private TextView tv_babyage;
	@InjectView(id = R.id.cardpane)
	private CardPane cardpane;

	@InjectView(id = R.id.img_exceed_age, click = false)
	private ImageView img_exceed_age;

	@InjectView(id = R.id.img_back, click = true)
	private View img_back;
	@InjectView(id = R.id.img_device, click = true)
	private ImageView img_device;
	@InjectView(id = R.id.begintest_btn, click = true)
	private Button begintest_btn;
	@InjectView(id = R.id.continue_lasttest, click = true)
	private ImageView continue_lasttest;// 继续上次测评

	/**
	 * Stays null until a successful response is deserialized, so the UI updates in the callback
	 * are skipped when every load has failed.
	 */
	private ResultTestMain mResultTestMain = null;

	 

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abilitytest_explain);
		hideTitleView();
		
		// Paired with dismissLoading in the callback, which runs on both the success and failure
		// paths.
		showloading("");
		continue_lasttest.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

		loadInfo();
	}
 

	private void loadInfo() {
		CustomAsyncTask mLoadInfoTask = null;
		mLoadInfoTask = new CustomAsyncTask(AbilityTestExplainActivity.this,
				new IAsyncTask() {

					@Override
					public void onRecieveData(Activity mActivity,
							ResponseResult response) {
						// On failure, response.data holds the text shown in the toast instead of
						// JSON.
						if (response.isSuccess()) {
							mResultTestMain = JsonSerializer.getInstance()
									.deserialize(response.data,
											ResultTestMain.class);

						} else {
							toastShow(response.data);
						}
						// A failed response leaves this field as it was, so after a failed first
						// load it is null and the labels keep their layout values.
						if (Tools.isNotEmpty(mResultTestMain)) {

							tv_babyage.setText("宝宝当前年龄："+mResultTestMain.age);
							cardpane.setNumber(mResultTestMain.test_counts);
					 
							// The button is only ever made visible here; when can_continue is
							// false its visibility is left unchanged.
							if (mResultTestMain.can_continue) {
								continue_lasttest.setVisibility(View.VISIBLE);
							}
						}
						dismissLoading();
					}

					@Override
					public ResponseResult doInbackground(
							Activity mActivity) {
						// Falls back to the stored user when the application holds none; the
						// user's sno is the only request parameter.
						LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
						if (lu == null) {
							lu = Tools.restoreLeUser();
						}
						HashMap<String, Object> param_ = new HashMap<String, Object>();
						param_.put("sno", lu.sno);

						// The response returned here is what onRecieveData checks with isSuccess.
						return HttpUtils.startRequest(
								HttpUtils.API_URL
										+ "/api/2.0/operation/growth_test/ready_start",
								param_, "GET");
					}
				});
		mLoadInfoTask.execute();

	}

	private void init() {
		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (lu == null) {
			lu = Tools.restoreLeUser();
		}
		if (Tools.isNotEmpty(lu.machine)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Calendar bef = Calendar.getInstance();
				
				bef.setTime(sdf.parse(lu.machine.dob));
				int month = (Calendar.getInstance().get(Calendar.MONTH))
						- (bef.get(Calendar.MONTH));
				int year = (Calendar.getInstance().get(Calendar.YEAR))
						- (bef.get(Calendar.YEAR));
				int totalMonth = year * 12 + month;
				if (totalMonth == 0) {
					totalMonth = 1;
				}
				if (totalMonth < 12) {
					tv_babyage.setText("宝宝当前年龄：" + totalMonth + "个月");
				} else {
					int ageYears = totalMonth / 12;
					int ageMonths = totalMonth % 12;
					if (ageMonths > 0) {
						tv_babyage.setText("宝宝当前年龄：" + ageYears + "岁" + ageMonths
								+ "个月");
					} else {
						tv_babyage.setText("宝宝当前年龄：" + ageYears + "岁");
					}
					if (ageYears >= 6) {
						img_exceed_age.setVisibility(View.VISIBLE);
						begintest_btn.setVisibility(View.GONE);
					} else {
						img_exceed_age.setVisibility(View.GONE);
						begintest_btn.setVisibility(View.VISIBLE);
					}

				}

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();

			break;
		case R.id.img_device:
			// Users who are not logged in are sent to login instead of the device screen.
			if (LeConfig.isLogin) {
				startActivity(new Intent(AbilityTestExplainActivity.this,
						DevicePropertyActivity.class));
			} else {
				Intent intent = new Intent(AbilityTestExplainActivity.this,
						LoginActivity.class);
				// SINGLE_TOP reuses an existing LoginActivity instance if it is already at the top
				// of the stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;

		case R.id.begintest_btn:

			startActivity(new Intent(AbilityTestExplainActivity.this,
					AbilityTestActivity.class));
			// Finishing removes this screen, so backing out of the test does not return here.
			finish();
			break;
		case R.id.continue_lasttest:// 继续上次测试
			Intent intent = new Intent();
			// This boolean extra is the only difference from the begintest_btn path, which starts
			// the same activity without it.
			intent.putExtra("continuetest", true);
			intent.setClass(AbilityTestExplainActivity.this,
					AbilityTestActivity.class);
			startActivity(intent);
			finish();

			break;
		}
	}
}
