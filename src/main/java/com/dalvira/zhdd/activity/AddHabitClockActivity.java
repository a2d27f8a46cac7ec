/*
 * Edits or creates a custom habit with a name, an HH:mm time and an optional picture. The form is
 * pre-filled when the intent carries isedit plus a serialized habit; otherwise it starts blank at
 * 08:00. Tapping the picture opens the album chooser, and the chosen image comes back through
 * onNewIntent. Saving runs as a background task: a newly picked image is uploaded first and its
 * returned value becomes the img parameter. The habit is then sent with PUT to its own id when
 * editing, or with POST when it is new.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.ImageItem;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.PainPointItem;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 自定义习惯：名称、时间和图片；带 isedit 与 custompainpoint 时修改该习惯
 */
public class AddHabitClockActivity extends BaseActivity {

	private EditText mNameEdit;
	private TextView mTimeText;
	private ImageView mHabitImg;
	/**
	 * Non-null only in edit mode; it decides between PUT and POST in save.
	 */
	private PainPointItem mPainPoint;
	/** 新选的本机图片，保存时先上传 */
	private String mPickedPath;
	/**
	 * Must stay in HH:mm form, because it is split on ':' and parsed as hour and minute when the
	 * picker opens.
	 */
	private String mTime = "08:00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_habit_clock);
		mNameEdit = (EditText) findViewById(R.id.habit_name_edit);
		mTimeText = (TextView) findViewById(R.id.habit_time);
		mHabitImg = (ImageView) findViewById(R.id.habit_img);
		if (getIntent().getBooleanExtra("isedit", false)) {
			mPainPoint = (PainPointItem) getIntent().getSerializableExtra("custompainpoint");
		}
		if (mPainPoint != null) {
			setTitle("修改习惯");
			mNameEdit.setText(mPainPoint.name);
			if (Tools.isNotEmpty(mPainPoint.time)) {
				// A stored time may carry seconds, so only the first five characters are kept; for
				// example, 07:30:00 becomes 07:30, which the picker can parse.
				mTime = mPainPoint.time.length() > 5 ? mPainPoint.time.substring(0, 5) : mPainPoint.time;
			}
			if (Tools.isNotEmpty(mPainPoint.img)) {
				Picasso.with(this).load(mPainPoint.img).placeholder(R.drawable.default_cover).into(mHabitImg);
			}
		} else {
			setTitle("自定义习惯");
		}
		mTimeText.setText(mTime);

		mTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the current value in 24-hour mode, and its result is
				// zero-padded back to HH:mm, e.g. 7 and 5 become 07:05.
				String[] parts = mTime.split(":");
				new TimePickerDialog(AddHabitClockActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						mTime = String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute);
						mTimeText.setText(mTime);
					}
				}, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), true).show();
			}
		});
		mHabitImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddHabitClockActivity.this, ImageBucketChooseActivity.class);
				// Only one image may be chosen. ImageBucketChooseActivity forwards both extras to
				// ImageChooseActivity.
				intent.putExtra("can_add_image_size", 1);
				intent.putExtra("FromAddHabitClockActivity", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the first returned image is used; a missing or empty image_list leaves the current
		// picture and mPickedPath unchanged.
		List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("image_list");
		if (images != null && !images.isEmpty()) {
			mPickedPath = images.get(0).sourcePath;
			Picasso.with(this).load(new File(mPickedPath)).resize(200, 200).centerCrop().into(mHabitImg);
		}
	}

	private void save() {
		final String name = mNameEdit.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces is rejected.
		if (!Tools.isNotEmpty(name)) {
			toastShow("请输入习惯名称");
			return;
		}
		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The upload sends its own parameters. After it succeeds they are cleared, so only
				// img and the habit fields go to the habit request.
				if (mPickedPath != null) {
					params.put("mobile", lu.id);
					params.put("key", "YOUR_API_KEY");
					params.put("module", "operation/habit");
					ResponseResult upload = HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader",
							params, "Filedata", mPickedPath, "POST");
					// A null or failed upload result goes straight to onRecieveData, so the habit
					// is not saved.
					if (upload == null || !upload.isSuccess()) {
						return upload;
					}
					params.clear();
					params.put("img", upload.data);
				}
				params.put("sno", lu.sno);
				params.put("key", "YOUR_API_KEY");
				params.put("name", name);
				params.put("time", mTime);
				if (mPainPoint != null) {
					return HttpUtils.startRequest(
							HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized/" + mPainPoint.id, params,
							"PUT");
				}
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized",
						params, "POST");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				dismissLoading();
				// On success the caller gets RESULT_OK; on failure the server's data text is
				// shown. A null result only dismisses the dialog.
				if (result != null && result.isSuccess()) {
					toastShow("保存成功");
					setResult(RESULT_OK);
					finish();
				} else if (result != null) {
					toastShow(result.data);
				}
			}
		}).execute("请检查网络连接!");
	}
}
