/*
 * Runs a multiple-choice test one question at a time and posts the chosen answers to the server.
 * onCreate reads the intent extras in init, then loads either a fresh question set or a resumed
 * one; each question is drawn as a RadioGroup of answers. Choosing an answer stores question_id
 * and id and enables the next button. Pressing next appends a {question_id, answer_id} entry to
 * jsonList, and on the last question submitAnswer posts that list. Leaving after an answer has
 * been chosen posts jsonList as unfinished progress instead. Submission is coordinated with a
 * three-second tip dialog through hasFinish, timerDone and submitResult.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeQuestion;
import com.dalvira.zhdd.model.LeQuestionAnswer;
import com.dalvira.zhdd.model.LeQuestionWrapper;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImageLoader;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.widget.CustomCommonDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ShowToast", "InflateParams" })
public class AbilityTestActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.titlelyt)
	private LinearLayout titlelyt;
	@InjectView(id = R.id.topic)
	private TextView topic;
	@InjectView(click = true, id = R.id.btn_next)
	private Button btn_next;
	private ImageLoader mImageLoader;
	@InjectView(id = R.id.img_bg)
	private ImageView img_bg;
	@InjectView(id = R.id.layout_test)
	private LinearLayout layout_test;
	@InjectView(id = R.id.testprogress)
	private ProgressBar progressBar;// 进度条
	// Created by whichever load callback runs first, then reused for every question;
	// updateRadioBtnContent empties it and re-adds it each time.
	private RadioGroup radioGroup;
	// Progress is shown as (pager + 1) * 10 out of totoalQuestionNum * 10; for example, with 5
	// questions and pager 2 the bar reads 30 of 50.
	private int pager = 0;// 默认初始值是0，然后总数用来保存题库的总数目
	private int totoalQuestionNum;
	private LeQuestionWrapper mLeQuestionWrapper;
	// Together with id, this holds the last checked answer; both stay 0 until the first answer is
	// checked, and the back handlers treat that as "test not started".
	private int question_id;
	private int id;// 这个是答案的id
	// Holds one entry per committed answer, with both ids stored as strings; it is the body's
	// "result" field for both the unfinished-progress request and the final submission.
	private JSONArray jsonList = new JSONArray();
	private boolean isregisterflow;// 本来就是注册的流程
	private boolean iscontinuetest;// 是接着上次没有看完的测试
	// When true, the finished test hands its result back with setResult instead of opening
	// HistoryTestResultActivity.
	private boolean startActivityForResult;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abilitytest);
		// init must run before loading, because it reads the continuetest extra that picks which
		// load is used.
		init();
		if (iscontinuetest) {
			loadContinueTestQuestions();
		} else {
			loadTestQuestions();
		}

	}

	private void init() {
		// The next button stays disabled until an answer's radio button is checked.
		setNextButtonEnable(false);
		Intent it = getIntent();
		if (it != null) {
			isregisterflow = it.getBooleanExtra("registerflow", false);
			iscontinuetest = it.getBooleanExtra("continuetest", false);
			startActivityForResult = it.getBooleanExtra(
					"startActivityForResult", false);
		}

		// Uses the same rule as onKeyDown: close at once if nothing was ever chosen, otherwise
		// save progress first.
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (question_id == 0 && id == 0) {
					finish();
				} else {
					saveTestProgress();
				}
			}
		});
	}

	// Posts jsonList to the unfinished endpoint and always finishes this screen afterwards. On
	// success it opens the explain screen with CLEAR_TOP | SINGLE_TOP, so an existing instance in
	// the task is brought forward instead of a new one being stacked. Only answers already
	// committed by the next button are in jsonList; a checked but uncommitted answer is not sent.
	private void saveTestProgress() {
		// 如果没有开始过生长发育测评的话，就直接退出
		if (question_id == 0 && id == 0) {
			return;
		}
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					// 跳转到测评界面
					Intent it = new Intent(AbilityTestActivity.this,
							AbilityTestExplainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
				} else {
					toastShow(result.data);
				}
				AbilityTestActivity.this.finish();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Falls back to the user restored by Tools when the application holds none,
				// because the request needs its sno.
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_API_KEY");
				param_.put("result", jsonList);
				return HttpUtils
						.startRequest(
								HttpUtils.API_URL
										+ "/api/2.0/operation/growth_test/unfinished",
								param_, "POST");
			}
		}).execute();
	}

	/**
	 * 更新下一步按钮的背景样式
	 */
	private void setNextButtonEnable(boolean enable) {
		// Colours are ARGB ints: a yellow fill with red-orange text when enabled, grey with white
		// text when disabled.
		if (enable) {
			btn_next.setEnabled(true);
			btn_next.setBackgroundColor(0xFFF6D359);
			btn_next.setTextColor(0xFFF94B15);
			btn_next.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		} else {
			btn_next.setEnabled(false);
			btn_next.setBackgroundColor(0xFFC2C2C2);
			btn_next.setTextColor(0xFFFFFFFF);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen stays open until the save request's
		// callback finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (question_id == 0 && id == 0) {
				return super.onKeyDown(keyCode, event);
			}
			saveTestProgress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageLoader = null;
	}

	// Empties layout_test before re-adding radioGroup, because Android refuses to add a view that
	// still has a parent. It returns early while no questions are loaded. The topic is numbered
	// from 1, so index 2 shows as "3、" followed by the question content.
	private void updateRadioBtnContent(int questionIndex) {
		layout_test.removeAllViews();
		radioGroup.removeAllViews();
		
		if (mLeQuestionWrapper == null || mLeQuestionWrapper.questions.isEmpty()) {
			return;
		}
		// 逐行添加题库及答案
		final LeQuestion ques = mLeQuestionWrapper.questions.get(questionIndex);// 获取每道题
		topic.setText((questionIndex + 1) + "、" + ques.content);
		if (Tools.isNotEmpty(ques.img)) {
			// Reuses the current image as both placeholder and error drawable, so the previous
			// picture stays visible while the new one loads.
			if (img_bg.getDrawable() != null) {
				Picasso.with(this)
						.load(ques.img)
						.placeholder(img_bg.getDrawable())
						.error(img_bg.getDrawable())
						.into(img_bg, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {
								// If Picasso fails, the image is retried through ImageLoader,
								// which is created lazily and released in onDestroy.
								if (mImageLoader == null) {
									mImageLoader = new ImageLoader(
											AbilityTestActivity.this);
								}
								mImageLoader.DisplayImage(ques.img, img_bg,
										false);
							}
						});
			} else {
				Picasso.with(this).load(ques.img)
						.into(img_bg, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {
								if (mImageLoader == null) {
									mImageLoader = new ImageLoader(
											AbilityTestActivity.this);
								}
								mImageLoader.DisplayImage(ques.img, img_bg,
										false);

							}
						});
			}
		}
		// Adds one RadioButton per answer; because they sit in one RadioGroup, checking one clears
		// the others.
		for (int i = 0; i < ques.answers.size(); i++) {
			final LeQuestionAnswer ans = ques.answers.get(i);
			RadioButton radio = new RadioButton(this);
			radio.setText(ans.content);
			radio.setTextColor(0xFF595757);

			// The empty BitmapDrawable hides the default radio circle. The custom drawable is then
			// drawn on the left instead, and setCompoundDrawables needs the explicit bounds set
			// just before it.
			radio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			Drawable drawable = getResources().getDrawable(
					R.drawable.search_radio_2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			radio.setCompoundDrawables(drawable, null, null, null);
			radio.setCompoundDrawablePadding(Tools.getPixelByDip(this, 10));

			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reacts only to checking, because the button being unchecked in the same
					// group also fires this listener with false.
					if (isChecked) {
						question_id = ans.question_id;
						id = ans.id;
						setNextButtonEnable(true);
					}
				}
			});
			radioGroup.addView(radio);
		}
		layout_test.addView(radioGroup);
	}
	/**
	 * 接着继续答题中断的题目
	 */
	private void loadContinueTestQuestions() {
		// The loading indicator is dismissed at the end of the callback, on both success and
		// failure.
		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					if (Tools.isNotEmpty(result.data)) {
						mLeQuestionWrapper = JsonSerializer.getInstance()
								.deserialize(result.data,
										LeQuestionWrapper.class);
						if (Tools.isNotEmpty(mLeQuestionWrapper)) {
							totoalQuestionNum = mLeQuestionWrapper.questions
									.size();
							setTitle(mLeQuestionWrapper.info);
							progressBar.setMax(totoalQuestionNum * 10);
							// Scans the questions in order. Every answered one is added to
							// jsonList so the final submission still contains it, and the first
							// question with an empty or 0 answer_id becomes pager. For example,
							// answer ids [5, 7, 0, 0] add two entries and set pager to 2. If every
							// question is answered, pager keeps its value of 0.
							for (int i = 0; i < mLeQuestionWrapper.questions
									.size(); i++) {
								LeQuestion lq = mLeQuestionWrapper.questions
										.get(i);
								if (Tools.isNullStr(lq.answer_id)
										|| lq.answer_id == 0) {
									pager = i;
									break;
								} else {
									JSONObject jsonObjCheck = new JSONObject();
									try {
										jsonObjCheck.put("question_id",
												"" + lq.id);
										jsonObjCheck.put("answer_id",
												"" + lq.answer_id);
										jsonList.put(jsonObjCheck);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// A resume that lands on the last question must show the submit label
							// straight away, since onClick only relabels while advancing.
							if (pager == totoalQuestionNum - 1) {
								btn_next.setText("提交");
							}
							progressBar.setProgress((pager + 1) * 10);
							if (!mLeQuestionWrapper.questions.isEmpty()) {
								topic.setText(mLeQuestionWrapper.questions
										.get(pager).content);
							}
						}
						if (radioGroup == null) {
							radioGroup = new RadioGroup(
									AbilityTestActivity.this);
						}
						updateRadioBtnContent(pager);
					}
				} else {
					toastShow(result.data);
					// When the request fails, the default test title is used because the server's
					// info is unavailable.
					setTitle("生长发育测评");
				}
				dismissLoading();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils
						.startRequest(
								HttpUtils.API_URL
										+ "/api/2.0/operation/growth_test/continue",
								param_, "GET");
			}
		}).execute();
	}
	/**
	 * 加载测试题目
	 */
	private void loadTestQuestions() {
		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					if (Tools.isNotEmpty(result.data)) {
						mLeQuestionWrapper = JsonSerializer.getInstance()
								.deserialize(result.data,
										LeQuestionWrapper.class);
						if (Tools.isNotEmpty(mLeQuestionWrapper)) {
							totoalQuestionNum = mLeQuestionWrapper.questions
									.size();
							setTitle(mLeQuestionWrapper.info);
							progressBar.setMax(totoalQuestionNum * 10);
							// A fresh test starts at question 0, which is one step of ten on the
							// bar.
							progressBar.setProgress(10);
							if (!mLeQuestionWrapper.questions.isEmpty()) {
								topic.setText(mLeQuestionWrapper.questions
										.get(0).content);
							}
						}
						if (radioGroup == null) {
							radioGroup = new RadioGroup(
									AbilityTestActivity.this);
						}
						updateRadioBtnContent(0);
					}
				} else {
					toastShow(result.data);
					setTitle("生长发育测评");
				}
				dismissLoading();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils
						.startRequest(
								HttpUtils.API_URL
										+ "/api/2.0/operation/growth_test/create",
								param_, "GET");
			}
		}).execute();
	}

	// "确定放弃" closes the screen without saving progress, and "继续完成" only closes the dialog. The
	// isFinishing check avoids showing a dialog on a closing activity.
	private void showUnsubmitdialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.unfinishdialog,
				null);
		CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this)
				.setContentView(view)
				.setNegativeButton("确定放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AbilityTestActivity.this.finish();
					}
				})
				.setPositiveButton("继续完成",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		if (!isFinishing()) {
			cdb.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Commits the current answer and advances. For example, with 4 questions, pressing
			// next at pager 1 moves to 2 with progress 30; the next press reaches pager 3, the
			// last question, and the label becomes the submit text.
			if (pager < totoalQuestionNum - 1) {
				pager++;
				JSONObject jsonObjCheck = new JSONObject();
				try {
					jsonObjCheck.put("question_id", "" + question_id);
					jsonObjCheck.put("answer_id", "" + id);
					jsonList.put(jsonObjCheck);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressBar.setProgress((pager + 1) * 10);
				if (pager == totoalQuestionNum - 1) {
					btn_next.setText("提交");
				}
				// Disabling here forces a new answer to be checked before the next commit.
				setNextButtonEnable(false);
				updateRadioBtnContent(pager);
			} else {
				if (pager == totoalQuestionNum - 1) {
					btn_next.setText("提交");
				}
				JSONObject jsonObjCheck = new JSONObject();
				try {
					jsonObjCheck.put("question_id", "" + question_id);
					jsonObjCheck.put("answer_id", "" + id);
					jsonList.put(jsonObjCheck);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				submitAnswer();
			}
			break;
		}
	}

	// 等待提示Dialog
	private Dialog notificationTipDlg;

	// 显示等待提示，三秒后若已提交完成则跳转到测试结果
	public void showNotificationTipDialog() {
		// The age line is filled only when the layout has that view and the application knows the
		// child's age.
		View layout = getLayoutInflater().inflate(R.layout.retest_dlg, null);
		TextView tv_babyage = (TextView) layout.findViewById(R.id.tv_babyage);
		if (tv_babyage != null
				&& Tools.isNotEmpty(LeXiaoXiaoBanApp.getInstance().kidAge)) {
			tv_babyage.setText("您的宝贝的年龄是"
					+ LeXiaoXiaoBanApp.getInstance().kidAge + ",");
		}
		notificationTipDlg = new Dialog(this, R.style.custom_dialog);
		notificationTipDlg.setContentView(layout);
		// Not cancelable, so the user cannot dismiss it while the submit response and timer are
		// pending.
		notificationTipDlg.setCancelable(false);
		notificationTipDlg.show();

		// After 3000 ms this handles the submit response if it has already arrived; a later
		// response is handled in submitAnswer, as timerDone is then set.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Set before hasFinish is checked, so a response arriving later sees the timer as
				// done and navigates on its own.
				timerDone = true;
				if (hasFinish) {
					if (notificationTipDlg != null) {
						notificationTipDlg.dismiss();
						notificationTipDlg = null;
					}
					// Reads submitResult, which the submit callback stored together with
					// hasFinish.
					if (submitResult.isSuccess()) {
						// 跳转到测试结果，和报告历史的界面
						Intent intent = new Intent();
						intent.putExtra("getScore", true);
						// A caller that expects a result gets RESULT_OK carrying getScore;
						// otherwise the result history screen opens and is passed registerflow.
						if (startActivityForResult) {
							AbilityTestActivity.this.setResult(RESULT_OK, intent);
						} else {
							intent.putExtra("registerflow", isregisterflow);
							intent.setClass(AbilityTestActivity.this,
									HistoryTestResultActivity.class);
							startActivity(intent);
						}
					} else {
						toastShow(submitResult.data);
					}
					AbilityTestActivity.this.finish();
				}
			}
		}, 3000);

	}

	// Set once the submit response has arrived; before that, the timer runnable leaves navigation
	// to the callback.
	private boolean hasFinish;// 标识是否已经执行
	// Set by the delayed runnable; until then, the submit callback only stores the result.
	private boolean timerDone;
	// Kept so the timer runnable can act on a response that arrived before it ran.
	private ResponseResult submitResult;

	// Shows the tip dialog and schedules its three-second runnable, then clears both flags before
	// the request starts. This is safe because the runnable cannot run until three seconds later.
	private void submitAnswer() {
		// 显示等待提示
		showNotificationTipDialog();
		hasFinish = false;
		timerDone = false;

		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// The tip dialog is separate from the loading indicator; it is closed only on the
				// path that navigates.
				dismissLoading();
				hasFinish = true;
				submitResult = result;
				// Before the runnable posted by showNotificationTipDialog has run, the response
				// only sets hasFinish and leaves navigation to it. Only a slower response closes
				// the dialog and navigates here.
				if (timerDone) {
					// 已经超过三秒，则直接跳转到报告界面
					if (notificationTipDlg != null) {
						notificationTipDlg.dismiss();
						notificationTipDlg = null;
					}
					// Mirrors the runnable's outcome: return a result to a waiting caller, open
					// the history screen, or show the error text.
					if (result.isSuccess()) {
						Intent intent = new Intent();
						if (startActivityForResult) {
							intent.putExtra("getScore", true);
							AbilityTestActivity.this.setResult(RESULT_OK,
									intent);
							AbilityTestActivity.this.finish();
						} else {
							intent.putExtra("registerflow", isregisterflow);
							intent.putExtra("getScore", true);
							intent.setClass(AbilityTestActivity.this,
									HistoryTestResultActivity.class);
							startActivity(intent);
						}
					} else {
						toastShow(result.data);
					}
					AbilityTestActivity.this.finish();
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Sends the user's sno with the full jsonList, including any answers restored by
				// the resume load.
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_API_KEY");
				param_.put("result", jsonList);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/operation/growth_test", param_, "POST");
			}
		}).execute();
	}

}
