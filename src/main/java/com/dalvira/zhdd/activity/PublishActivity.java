/*
 * Lets the user pick up to nine pictures, a shooting date and an optional title, then uploads each
 * picture and posts the list of returned addresses. The pictures live in the static mDataList. It
 * is seeded from a JSON draft in shared preferences plus any "image_list" extra, shown in the grid
 * by ImagePublishAdapter, and written back as a draft on every pause or state save. Tapping the
 * grid opens ImageBucketChooseActivity to add pictures or ImageZoomActivity to view one.
 * Publishing runs one upload task per picture, counts successes in total and appends each returned
 * address to jsonUrl. When the count reaches the list size, a background request posts the
 * addresses, date and title, and success finishes with RESULT_OK.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.ImagePublishAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.ImageItem;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.YearMonthDayPicker2;
import com.dalvira.zhdd.widget.CustomCommonDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

/**
 * 选择图片并上传发布的界面
 */
public class PublishActivity extends BaseActivity {

	/**
	 * Request code matched in onActivityResult; only a result for this code can add the picture at
	 * path.
	 */
	private static final int TAKE_PICTURE = 0;
	private GridView mGridView;
	private ImagePublishAdapter mAdapter;
	private TextView sendTv;
	private TextView cancelTv;
	private TextView tv_choosedate;

	/**
	 * Shooting time sent as "shoot"; initView sets it to the current time as yyyy-MM-dd HH:mm:ss,
	 * and a confirmed date picker replaces it.
	 */
	private String selectDateString;
	@InjectView(id = R.id.edit_box)
	private EditText edit_box;

	private View rel_choosedate;
	/**
	 * Grows into JSON array text: it starts as "[", each successful upload appends "\"addr\",",
	 * and the last comma becomes "]", so two uploads give ["a","b"].
	 */
	private String jsonUrl = "[";

	/**
	 * Static, so the list outlives this instance; getTempFromPref may replace it with a freshly
	 * parsed list, while initView hands the adapter whatever list is current at that moment.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
 
	private String path = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_publish);
		hideTitleView();

		initData();
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first because processExtraData reads getIntent and would otherwise
		// see the extras the activity was created with.
		setIntent(intent);		
		processExtraData();
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();
		super.onDestroy();
	}
	
	private void processExtraData() {
		Intent intent = getIntent();
		if (intent != null) {

			// The draft is reloaded first and the new extras are appended to it; a non-empty draft
			// replaces mDataList with a new list.
			getTempFromPref();
			List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
			if (incomingDataList != null) {
				mDataList.addAll(incomingDataList);
			}

			// The adapter is refreshed only when pictures exist; an empty list leaves the grid as
			// it was.
			if (null != mAdapter && null != mDataList && !mDataList.isEmpty()) {
				mAdapter.updateData(mDataList);
			}

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause lets the list survive trips to the chooser or zoom screens and be
		// restored by getTempFromPref.
		saveTempToPref();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}
	
	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		// An empty list is stored as "[]", which is not empty text, so a later load parses it into
		// an empty list.
		String prefStr = JSON.toJSONString(mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();
	}

	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		String prefStr = sp.getString("pref_temp_images", null);
		// A missing key yields null, and TextUtils.isEmpty treats null and "" alike, keeping the
		// current list.
		if (!TextUtils.isEmpty(prefStr)) {
			mDataList = JSON.parseArray(prefStr, ImageItem.class);
		}
	}

	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		sp.edit().remove("pref_temp_images").commit();
	}
	
	private void initData() {
		getTempFromPref();
		// Incoming pictures are appended after the draft ones with no duplicate check, so a
		// picture present in both appears twice.
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the grid whenever the screen returns to the front, for example after
		// onActivityResult added a picture.
		notifyDataChanged();
	}

	@SuppressLint("SimpleDateFormat")
	public void initView() {
		rel_choosedate = findViewById(R.id.rel_choosedate);
		rel_choosedate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker is final so the dialog callback can read it; the label and the value
				// sent come from two different picker getters.
				final YearMonthDayPicker2 picker= new YearMonthDayPicker2(PublishActivity.this);				
				picker.build(new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						selectDateString=picker.getSelectDateString();
						tv_choosedate.setText(picker.getSelectedDate2());
					}
				}, null);
				picker.show();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position getDataSize() is the cell just after the last picture: with three
				// pictures, tapping position 3 opens the chooser, while positions 0 to 2 open the
				// zoom view.
				if (position == getDataSize()) {

					Intent intent = new Intent(PublishActivity.this, ImageBucketChooseActivity.class);
					// The chooser is told how many more pictures fit, nine minus the current
					// count.
					intent.putExtra("can_add_image_size", getAvailableSize());
					startActivity(intent);
				} else {
					Intent intent = new Intent(PublishActivity.this, ImageZoomActivity.class);
					intent.putExtra("image_list", (Serializable) mDataList); 
					intent.putExtra("current_img_position", position);
					startActivity(intent);
				}

			}

		});

		sendTv = (TextView) findViewById(R.id.tv_publish);
		cancelTv = (TextView) findViewById(R.id.tv_cancel);
		tv_choosedate = (TextView) findViewById(R.id.tv_choosedate);

		// Calendar months are zero-based, hence the +1: month index 2 shows as 3月.
		Calendar calendar = Calendar.getInstance();
		String created = calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
		tv_choosedate.setText(created);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		selectDateString=sdf.format(calendar.getTime());

		sendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The draft is deleted before the empty check, so tapping with no pictures still
				// removes it; the next onPause writes the current list back.
				removeTempFromPref();
				
				if (mDataList == null || mDataList.isEmpty()) {
					return;
				}
				
				// The indicator stays up until dismissLoading runs on a failure or after the final
				// post succeeds.
				showloading("");
				// Each tap uploads the whole list again from the start.
				total = 0;
				jsonUrl = "[";
				
				// 逐张上传图片，全部成功后再提交图片地址列表
				for (ImageItem item : mDataList) {

					// Each task captures its own item; addresses are appended in the order
					// onRecieveData is called, not necessarily list order.
					new CustomAsyncTask(PublishActivity.this, new IAsyncTask() {
						@Override
						public ResponseResult doInbackground(Activity activity) {

							LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("mobile", lu.id);
							params.put("key", "UPLOAD_KEY_PLACEHOLDER");
							params.put("module", "member/photocloud");

							// The file at item.sourcePath goes in the form field "Filedata";
							// responseResult.data on success is taken as its address.
							return HttpUtils.startUploadRequest(
									HttpUtils.API_URL + "/api/2.0/uploader", params, "Filedata", item.sourcePath, "POST");

						}

						@Override
						public void onRecieveData(Activity activity, ResponseResult responseResult) {

							if (responseResult != null && responseResult.isSuccess() == true) {

								// total and jsonUrl are shared by every task started by this tap.
								total++;
								jsonUrl += "\"" + responseResult.data + "\",";
								
								// The list is submitted only once every image has uploaded
								// successfully; if any upload fails, the count never reaches the
								// size, nothing is posted and the failure is shown below.
								if (total == mDataList.size()) {

									// Here total equals a non-zero size, so at least one trailing
									// comma exists to strip.
									jsonUrl = jsonUrl.substring(0, jsonUrl.length() - 1);
									jsonUrl += "]";

									// The post runs on Schedulers.io, and its result is delivered
									// on the main thread.
									Async.start(new Func0<ResponseResult>() {
										@Override
										public ResponseResult call() {

											LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
											HashMap<String, Object> params = new HashMap<String, Object>();
											params.put("sno", lu.sno);
											params.put("urls", jsonUrl);
											// The title is read from the box when the post runs
											// and is sent only if it has text.
											if (Tools.isNotEmpty(edit_box.getText().toString())){
												params.put("title", edit_box.getText().toString());
											}									
											params.put("shoot", selectDateString);

											return HttpUtils.startRequest(
													HttpUtils.API_URL + "/api/2.0/member/photocloud",
													params, "POST");
										}

									})
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.filter(new Func1<ResponseResult, Boolean>() {
										@Override
										public Boolean call(ResponseResult response) {
											// Null or unsuccessful responses are filtered out, so
											// the subscriber runs only on success; a failure closes
											// the loading indicator here.
											if (response != null && Tools.isNotEmpty(response) && response.isSuccess()) {
												return true;

											} else {
												dismissLoading();
												toastShow("上传失败!");
												return false;
											}

										}
									})
									.doOnCompleted(new Action0() {
										@Override
										public void call() {

											return;
										}
									}).subscribe(new Action1<ResponseResult>() {
										@Override
										public void call(ResponseResult arg0) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													dismissLoading();
													toastShow("上传完毕!");
													// Posted pictures are no draft for onPause to save.
													mDataList.clear();
													Intent resultIntent = new Intent();
													// RESULT_OK tells the caller the post succeeded.
													setResult(Activity.RESULT_OK, resultIntent);   
													finish();								
												}

											});
										}
									});
								
								}

							} else {
								// Each failed upload hides the indicator and shows its own toast;
								// the other tasks keep running, but total can no longer reach the
								// size.
								dismissLoading();
								toastShow("上传失败!");
							}
						}

					}).execute("请检查网络连接!");

			
					}
			}

		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The confirm dialog appears only when pictures exist; otherwise cancel finishes
				// at once.
				if (mDataList != null && !mDataList.isEmpty()) {
					CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(PublishActivity.this);
					cdb.setMessage("您已经进行了修改，确认放弃本次修改吗？").setTitle("提示");

					cdb.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Discarded pictures are no draft for onPause to save.
							mDataList.clear();
							finish();
						}
					}).setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					cdb.create().show();
				} else {
					finish();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so the screen stays open. Unlike the cancel button, "放弃"
		// here leaves the list intact, so onPause saves it as a draft.
		if (keyCode == KeyEvent.KEYCODE_BACK && mDataList != null && !mDataList.isEmpty()) {
			CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this);
			cdb.setMessage("您已经进行了修改，确认放弃本次修改吗？").setTitle("提示");

			cdb.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					finish();
				}
			}).setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			cdb.create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private int getDataSize() {
		// Treats a null list as zero pictures.
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * 获取可添加的图片数
	 * 
	 * @return
	 */
	private int getAvailableSize() {

		// Nine is the picture limit; twelve pictures would give -3, which is clamped to 0.
		int availSize = 9 - mDataList.size();
		if (availSize >= 0) {
			return availSize;
		}
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// A picture is added only below nine, on RESULT_OK, and with a non-empty path;
				// onResume then refreshes the grid.
				if (mDataList.size() < 9 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
				}
				break;
			default:
				break;
		}
	}

	private void notifyDataChanged() {
		// Relies on initView having created mAdapter in onCreate before onResume runs.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Successful uploads for the current publish tap; reset to 0 on each tap and compared with
	 * mDataList.size().
	 */
	int total = 0;

}
