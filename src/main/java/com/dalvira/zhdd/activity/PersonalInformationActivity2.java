/*
 * Lets the user edit a parent profile (nickname, callname, avatar) and a baby profile (name, birth
 * date, gender, height, weight, avatar) against the member REST API. onCreate runs initView, which
 * fills the fields from the app-wide user and baby and from stored avatar image URIs, then calls
 * getBabyInfo; its callback chains into getParentInfo, which closes the loading indicator. The
 * top-right button validates the input, writes it into mLeBaby and mLeUser, saves both locally,
 * then calls updateBabyInfo, whose callback calls updateParentInfo whatever the baby result; only
 * a successful parent PUT broadcasts and finishes. Picked avatars return through onActivityResult
 * and are uploaded on their own, and the server paths they return wait in babyAvatar and
 * parentAvatar until the next PUTs.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImageUtils;
import com.dalvira.zhdd.util.PathUtil;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.StringInfoMatch;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.YearMonthDayPicker;
import com.dalvira.zhdd.widget.CustomCommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

/**
 * InflateParams is suppressed because ShowDialog and MyAdapter inflate layouts with a null parent.
 * The class is its own OnCheckedChangeListener so it can keep the two gender radio buttons
 * exclusive.
 */
@SuppressLint("InflateParams")
public class PersonalInformationActivity2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Server copy of the user, filled by getParentInfo; only its nickname and callname reach the
	 * screen, and mLeUser remains the object that gets saved.
	 */
	private LeUser mLeUserGetted;
	/**
	 * App-wide user; its sno keys every member request and its id is sent as the upload "mobile"
	 * value and used in the "用户" nickname fallback.
	 */
	private LeUser mLeUser;

	@InjectView(id = R.id.tv_label)
	private TextView tv_label;
	
	@InjectView(click = true, id = R.id.edit_parent_nickname)
	private EditText edit_parent_nickname;
	
	/**
	 * Shows the chosen callname; the save handler requires it to be non-empty and copies it into
	 * mLeUser.callname.
	 */
	@InjectView(click = true, id = R.id.tv_ch)
	private TextView tv_ch;
	
	@InjectView(click = true, id = R.id.img_parent_avatar)
	private ImageView img_parent_avtar;
	
	@InjectView(click = true, id = R.id.edit_baby_nickname)
	private EditText edit_baby_nickname;
	
	/**
	 * Only server data or the date picker writes this text, so the save check that it is non-empty
	 * means a date came from one of them.
	 */
	@InjectView(click = false, id = R.id.tv_baby_birth)
	private TextView tv_baby_birth;
	
	/**
	 * radio2 stands for gender 1 and its check selects the male default baby avatar.
	 */
	@InjectView(click = true, id = R.id.radio2)
	private RadioButton radioButton2;
	
	/**
	 * radio1 stands for gender 0 and its check selects the female default baby avatar.
	 */
	@InjectView(click = true, id = R.id.radio1)
	private RadioButton radioButton1;
	
	@InjectView(click = true, id = R.id.img_baby_avtar)
	private ImageView img_baby_avtar;
	
	/**
	 * Tapping either row layout checks its radio button, so the whole row acts as the button.
	 */
	@InjectView(click = true, id = R.id.boylyt)
	private RelativeLayout boylyt;
	@InjectView(click = true, id = R.id.girllyt)
	private RelativeLayout girllyt;
	
	@InjectView(click = true, id = R.id.edittext_tall)
	private EditText edittext_tall;
	@InjectView(click = true, id = R.id.edittext_weight)
	private EditText edittext_weight;
	
	@InjectView(click = true, id = R.id.appellations_tv)
	private TextView appellations_tv;
	/**
	 * Callname choices from resources; initView also wraps them as list for the picker dialog.
	 */
	private String[] mArrName;
	
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder;
	/**
	 * Starts empty; initView replaces it with a fixed-size Arrays.asList view over mArrName.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * Builds a one-column list dialog over list; a tap stores the callname, shows it and closes
	 * the dialog through the alertDialog field, which always points at the most recently created
	 * dialog.
	 */
	public void ShowDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.formcommonlist, null);
		ListView myListView = (ListView) layout.findViewById(R.id.formcustomspinner_list);
		MyAdapter adapter = new MyAdapter(this, list);
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// mApellationName is what updateParentInfo sends as callname, while tv_ch is what
				// the save handler copies into mLeUser.callname, so both are set together.
				mApellationName = list.get(position);
				tv_ch.setText(mApellationName);
				// A picked parent photo (ParentUri set) wins over the default; otherwise a
				// callname containing any of the three listed terms gets the male default and
				// every other callname the female one.
				if (Tools.isNullStr(ParentUri)) {
					if (mApellationName.contains("爸爸") || mApellationName.contains("爷爷") || mApellationName.contains("外公")) {
						img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_male);
					} else {
						img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_female);
					}
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});
		builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		alertDialog = builder.create();
		alertDialog.show();
	}

	private static final int REQUEST_PARENT_IMAGE = 100;
	private static final int REQUEST_BABY_IMAGE = 101;
	private static final int REQUEST_BABY_BIRTHDAY = 104;

	/**
	 * Target size for scaleCropToFit in setImageViewContent, so each avatar is cropped to 300 by
	 * 300 pixels.
	 */
	private static final int REQUIRED_WIDTH = 300;
	private static final int REQUIRED_HEIGHT = 300;

	private LeMachine mLeBaby;

	private Uri BabyUri;
	private Uri ParentUri;
	/**
	 * Sent as "gender" by updateBabyInfo; 0 matches radio1 and 1 matches radio2, and the start
	 * value 1 matches the male default.
	 */
	private int mGender = 1;
	/**
	 * initView sets only tv_ch from the stored callname, so this keeps its start value until
	 * getParentInfo gets a non-empty callname or the user picks from the list.
	 */
	private String mApellationName = "爸爸";
	/**
	 * Checks the optional height and weight formats when saving.
	 */
	private final StringInfoMatch stringMatch = new StringInfoMatch();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initView, which reads the injected views and
		// mUprightButton.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_layout2);
		setTitle("个人信息");
		initView();
	}

	/**
	 * GETs /api/2.0/member/<sno>. On success with data it shows the server nickname, takes a
	 * non-empty callname and chooses a default parent avatar when no photo was picked. Does
	 * nothing when mLeUser is null.
	 */
	private void getParentInfo() {
		if (mLeUser != null) {
			new CustomAsyncTask(this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity activity, ResponseResult result) {
					if (result.isSuccess() && Tools.isNotNullStr(result.data)) {

						mLeUserGetted = JsonSerializer.getInstance().deserialize(result.data, LeUser.class);

						if (mLeUserGetted != null) {
							edit_parent_nickname.setText(mLeUserGetted.nickname);
							if (Tools.isNotEmpty(mLeUserGetted.callname)) {
								mApellationName = mLeUserGetted.callname;
							}
							// Same male/female test as ShowDialog, applied to the server callname;
							// a stored photo URI suppresses it.
							if (Tools.isNotEmpty(mApellationName) && Tools.isNullStr(ParentUri)) {
								if (mApellationName.contains("爸爸") || mApellationName.contains("爷爷") || mApellationName.contains("外公")) {
									img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_male);
								} else {
									img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_female);
								}
							}
						}
					}
					// Runs on success and on failure, closing the indicator that getBabyInfo
					// opened, so it spans both chained requests.
					dismissLoading();
					if (!Tools.isEmpty(edit_baby_nickname.getText().toString()) && !Tools.isEmpty(tv_baby_birth.getText().toString())
							&& !Tools.isEmpty(edit_parent_nickname.getText().toString())
							&& !Tools.isEmpty(tv_ch.getText().toString())) {
					}
				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> param_ = new HashMap<String, Object>();
					param_.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/" + mLeUser.sno, param_, "GET");
				}
			}).execute("请检查网络连接!");
		}
	}

	/**
	 * Opens the loading indicator, then GETs /api/2.0/member/machine/<id> with sno as a parameter.
	 * Without a user, machine or machine id it skips the request and goes straight to
	 * getParentInfo.
	 */
	private void getBabyInfo() {
		showloading("");
		if (mLeUser != null && mLeUser.machine != null && Tools.isNotEmpty(mLeUser.machine.id)) {
			new CustomAsyncTask(this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity activity, ResponseResult result) {
					if (result.isSuccess() && Tools.isNotNullStr(result.data)) {

						mLeBaby = JsonSerializer.getInstance().deserialize(result.data, LeMachine.class);
					} else {
						// On a failed request the cached machine on the user is used; if that is
						// empty too, mLeBaby keeps the baby that initView read from the app.
						if (Tools.isNotEmpty(mLeUser.machine))
							mLeBaby = mLeUser.machine;
					}
					if (Tools.isNotEmpty(mLeBaby)) {
						edit_baby_nickname.setText(mLeBaby.name);
						tv_baby_birth.setText(mLeBaby.dob);
						if (Tools.isNotNullStr(mLeBaby.height)) {
							edittext_tall.setText(mLeBaby.height);
						}
						if (Tools.isNotNullStr(mLeBaby.weight)) {
							edittext_weight.setText(mLeBaby.weight);
						}
						// Only gender 0 counts as a girl; any other value, such as 2, is shown as
						// a boy and mGender becomes 1.
						if (mLeBaby.gender == 0) {
							mGender = 0;
							radioButton1.setChecked(true);
							radioButton2.setChecked(false);
							if (Tools.isNullStr(BabyUri))
								img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
						} else {
							mGender = 1;
							radioButton2.setChecked(true);
							radioButton1.setChecked(false);
							if (Tools.isNullStr(BabyUri))
								img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
						}
					}

					// Chaining here means the parent request starts only after the baby response
					// arrives, so the two results never race over the shared views.
					getParentInfo();
				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> param_ = new HashMap<String, Object>();
					param_.put("sno", mLeUser.sno);
					param_.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/machine/" + mLeUser.machine.id, param_, "GET");
				}
			}).execute("请检查网络连接!");
		} else {
			getParentInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Order matters: the appellation array, user and baby are read before the avatar defaults and
	 * nickname use them; getBabyInfo starts the network load; the listeners are installed after
	 * that.
	 */
	private void initView() {
		mUprightButton.setVisibility(View.VISIBLE);
		mUprightButton.setTextColor(Color.BLACK);
		mUprightButton.setText("完成");
		mUprightButton.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		
		mArrName = getResources().getStringArray(R.array.appellation_array_name);
		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		mLeBaby = LeXiaoXiaoBanApp.getInstance().getBaby();
		// Same preference file that storeUserInfo writes; "baby_image" and "parent_image" hold the
		// URI strings of previously picked photos.
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", Context.MODE_PRIVATE);
		String babyImagePath = prefs.getString("baby_image", "");
		// A stored baby photo wins; without one the default avatar follows the gender, where 0 is
		// female.
		if (Tools.isNotEmpty(babyImagePath)) {
			BabyUri = Uri.parse(babyImagePath);
			setImageViewContent(img_baby_avtar, BabyUri);
			
		} else if (mLeBaby != null) {
			if (mLeBaby.gender == 0) {
				img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
			} else {
				img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
			}
		}
		
		String parentImagePath = prefs.getString("parent_image", "");
		if (Tools.isNotEmpty(parentImagePath)) {
			ParentUri = Uri.parse(parentImagePath);
			setImageViewContent(img_parent_avtar, ParentUri);
		} else if (mLeUser != null && mLeUser.callname != null) {
			if (mLeUser.callname.contains("爸爸") || mLeUser.callname.contains("爷爷") || mLeUser.callname.contains("外公")) {
				img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_male);
			} else {
				img_parent_avtar.setImageResource(R.drawable.defaut_parent_avtar_female);
			}
		}

		list = Arrays.asList(mArrName);
		if (mLeUser != null) {
			// An empty nickname or the literal text "null" falls back to "用户" plus the id, e.g. id
			// 42 shows "用户42".
			if (!Tools.isEmpty(mLeUser.nickname) && !mLeUser.nickname.equals("null")) {
				edit_parent_nickname.setText(mLeUser.nickname);
			} else {
				edit_parent_nickname.setText("用户" + mLeUser.id);
			}

			// Selects the first array entry that contains the stored callname as a substring; an
			// empty callname matches the first entry because every string contains "". With no
			// match tv_ch keeps its layout text.
			if (mLeUser.callname != null && Tools.isNotEmpty(mArrName) && mArrName.length > 0) {

				for (int i = 0; i < mArrName.length; i++) {

					if (mArrName[i].contains(mLeUser.callname)) {
						tv_ch.setText(mArrName[i]);
						break;
					}
				}
			}

		}
		getBabyInfo();

		// The save work runs in onAnimationEnd so the pressed animation finishes first; each click
		// sets a new listener on the shared mPressedAnimation, replacing the previous one.
		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(mPressedAnimation);
				mPressedAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// All four required texts must be non-empty, otherwise the tap does
						// nothing and shows no message.
						if (!Tools.isEmpty(edit_baby_nickname.getText().toString()) && !Tools.isEmpty(tv_baby_birth.getText().toString())
								&& !Tools.isEmpty(edit_parent_nickname.getText().toString())
								&& !Tools.isEmpty(tv_ch.getText().toString())) {
							String height = edittext_tall.getText().toString().trim();
							String weight = edittext_weight.getText().toString().trim();
							// Height and weight are optional and are checked only when filled; a
							// bad format stops the save before anything is written.
							if (Tools.isNotEmpty(height) && !stringMatch.ifMatchHeightFormat(height)) {
								toastShow("请输入正确身高!");
								return;
							}
							if (Tools.isNotEmpty(weight) && !stringMatch.ifMatchWeightFormat(weight)) {
								toastShow("请输入正确体重!");
								return;
							}
							// With neither radio checked, mGender and mLeBaby.gender keep their
							// earlier values.
							if (radioButton1.isChecked()) {
								mGender = 0;
								mLeBaby.gender = 0;
							} else if (radioButton2.isChecked()) {
								mLeBaby.gender = 1;
								mGender = 1;
							}
							// The untrimmed texts are stored locally, while updateBabyInfo sends
							// trimmed ones.
							mLeBaby.dob = tv_baby_birth.getText().toString();
							mLeBaby.name = edit_baby_nickname.getText().toString();
							mLeBaby.height = edittext_tall.getText().toString();
							mLeBaby.weight = edittext_weight.getText().toString();
							LeXiaoXiaoBanApp.getInstance().setBaby(mLeBaby);
							Tools.saveLeBaby(mLeBaby);

							// Copies the new baby values into the user's machine so the saved user
							// carries them too.
							if (mLeUser != null && mLeUser.machine != null) {
								mLeUser.machine.name = mLeBaby.name;
								mLeUser.machine.dob = mLeBaby.dob;
								mLeUser.machine.gender = mLeBaby.gender;
							}

							// 修改指定用户昵称
							String newParentName = edit_parent_nickname.getText().toString();
							// The field is rewritten here because updateParentInfo reads the
							// nickname from the field, not from mLeUser. With an empty or "null"
							// entry, the server receives the "用户"+id fallback, while mLeUser
							// keeps the raw text locally.
							if (!Tools.isEmpty(newParentName) && !"null".equals(newParentName)) {
								edit_parent_nickname.setText(newParentName);
							} else {
								edit_parent_nickname.setText("用户" + mLeUser.id);
							}
							if (mLeUser != null) {
								mLeUser.callname = tv_ch.getText().toString();
								mLeUser.nickname = newParentName;
							}

							// Local saves happen before the server calls, so the app keeps the
							// edits even if the requests below fail.
							LeXiaoXiaoBanApp.getInstance().setUser(mLeUser);
							Tools.saveLeUser(mLeUser);
							// Starts the chain: baby PUT, then parent PUT, then broadcast and
							// finish on success.
							updateBabyInfo();

						}

					}
				});
			}
		});

		// Opens the picture picker with the baby avatar file path; its answer arrives in
		// onActivityResult under REQUEST_BABY_IMAGE.
		img_baby_avtar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInformationActivity2.this, SelectPicPopupWindow.class);
				intent.putExtra("avatar_path", PathUtil.getBabyAvatarPath(getApplicationContext()));
				startActivityForResult(intent, REQUEST_BABY_IMAGE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});
		
		// Changing the birth date first asks for confirmation. The negative button carries the
		// confirm label and opens the date picker; the positive one only dismisses.
		tv_baby_birth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(PersonalInformationActivity2.this)
				.setMessageTitle("警告")
				.setMessage("修改宝宝的生日，之前的信息将会被删除，无法恢复，确定要修改吗？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						final YearMonthDayPicker ymdp = new YearMonthDayPicker(PersonalInformationActivity2.this);

						ymdp.build(new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						    	// The chosen date appears in the field only; it is saved when the
						    	// top-right button is pressed.
						    	tv_baby_birth.setText(ymdp.getSelectedDate());
						    }
						}, null);

						// Show
						ymdp.show();
						// Looks up the platform title divider by name to tint it; getIdentifier
						// returns 0 when the id is missing, findViewById then returns null, hence
						// the check.
						int dividerId = ymdp.getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
						View divider = ymdp.getDialog().findViewById(dividerId);
						if (divider != null) {
							divider.setBackgroundColor(getResources().getColor(R.color.setting_top_background));
						}
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			
			// Skips showing the dialog once the activity is finishing.
			if (!isFinishing()) {
				CustomCommonDialog dlg = cdb.create();
				dlg.show();
			}
			
			}
		});
		
		tv_ch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDialog();
			}
		});

		// Same picker flow as the baby avatar, with the parent path and REQUEST_PARENT_IMAGE.
		img_parent_avtar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInformationActivity2.this, SelectPicPopupWindow.class);
				intent.putExtra("avatar_path", PathUtil.getElderAvatarPath(getApplicationContext()));
				startActivityForResult(intent, REQUEST_PARENT_IMAGE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});

		// Checking radio1 here also fires onCheckedChanged, which unchecks radio2; the
		// already-checked case does nothing.
		girllyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radioButton1.isChecked() == false) {
					radioButton1.setChecked(true);
					if (Tools.isNullStr(BabyUri))
						img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
				}
			}
		});
		
		boylyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radioButton2.isChecked() == false) {
					radioButton2.setChecked(true);
					if (Tools.isNullStr(BabyUri))
						img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
				}
			}
		});
		
		// Registered last in initView, so only later changes, such as those in getBabyInfo's
		// callback or user taps, reach onCheckedChanged.
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2.setOnCheckedChangeListener(this);

	}

	/**
	 * Maps gender 1 to radio2 and gender 2 to radio1; any other value, including 0, leaves the
	 * radios unchanged.
	 */
	private void setBabyView() {

		if (mLeBaby != null) {
			edit_baby_nickname.setText(mLeBaby.name);
			if (mLeBaby.gender == 1) {
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
			} else if (mLeBaby.gender == 2) {
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
			}
			
			tv_baby_birth.setText(mLeBaby.dob);
		}

	}

	/**
	 * Opens the loading indicator and sends a PUT to /api/2.0/member/machine/<id> when both name
	 * and birth date are filled or either radio is checked. Without a request, updateParentInfo is
	 * not reached.
	 */
	private void updateBabyInfo() {
		showloading("");
		if ((Tools.isNotEmpty(edit_baby_nickname.getText().toString().trim()) && Tools.isNotEmpty(tv_baby_birth.getText().toString().trim()))
				|| radioButton1.isChecked() || radioButton2.isChecked()) {
			new CustomAsyncTask(this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity activity, ResponseResult result) {
					if (result.isSuccess()) {

						if (Tools.isNotNullStr(result.data)) {
							toastShow(result.data);
						}
						// After a successful update the trimmed birth date is also written into
						// the app's current baby.
						LeXiaoXiaoBanApp.getInstance().getBaby().dob = tv_baby_birth.getText().toString().trim();
					}

					// The parent update follows whatever the baby result, so a failed baby PUT can
					// still end in a successful finish.
					updateParentInfo();
				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> param_ = new HashMap<String, Object>();
					param_.put("sno", mLeUser.sno);
					param_.put("key", "YOUR_API_KEY");
					param_.put("machine_id", mLeUser.machine.id);
					param_.put("name", edit_baby_nickname.getText().toString().trim());
					// babyAvatar stays null until a baby photo upload has succeeded, and keeps the
					// last uploaded path after that.
					param_.put("avatar", babyAvatar);
					param_.put("gender", mGender);
					param_.put("dob", tv_baby_birth.getText().toString().trim());
					String height = edittext_tall.getText().toString().trim();
					String weight = edittext_weight.getText().toString().trim();
					// A blank height or weight is left out of the request instead of being sent as
					// an empty value.
					if (Tools.isNotEmpty(height))
						param_.put("height", height);
					if (Tools.isNotEmpty(weight))
						param_.put("weight", weight);
					return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/machine/" + mLeUser.machine.id, param_, "PUT");
				}
			}).execute("请检查网络连接!");
		}
	}

	/**
	 * Needs a non-empty trimmed nickname and a non-empty mApellationName; otherwise no request is
	 * sent and the screen stays open.
	 */
	private void updateParentInfo() {
		if (Tools.isNotEmpty(edit_parent_nickname.getText().toString().trim()) && Tools.isNotEmpty(mApellationName)) {
			new CustomAsyncTask(this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity activity, ResponseResult result) {
					// The loading indicator closes either way. Only a successful parent update
					// broadcasts "updatepersonalinfo" and finishes the screen. On failure the
					// screen stays open.
					dismissLoading();
					if (result.isSuccess()) {
						toastShow(result.data);
						Intent it = new Intent();
						it.setAction("updatepersonalinfo");
						sendBroadcast(it);
						finish();
					}
				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> param_ = new HashMap<String, Object>();
					param_.put("sno", mLeUser.sno);
					param_.put("key", "YOUR_API_KEY");
					param_.put("token", "test");
					param_.put("platform", "android");
					// parentAvatar is null until a parent photo upload has succeeded.
					param_.put("avatar", parentAvatar);
					// Reads the field the save handler rewrote, which is why an empty entry is
					// sent as the "用户"+id fallback.
					param_.put("nickname", edit_parent_nickname.getText().toString().trim());
					param_.put("callname", mApellationName);
					return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/" + mLeUser.sno, param_, "PUT");
				}
			}).execute("请检查网络连接!");
		}
	}

	/**
	 * Server path returned by the uploader; prefixed with HOST_API it becomes mLeBaby.avatar and
	 * is sent raw in the next baby PUT.
	 */
	private String babyAvatar;
	/**
	 * POSTs the file as multipart field "Filedata" to /api/2.0/uploader, with module
	 * "member/machine/avatar". It runs independently, so a save made before it returns sends the
	 * previous babyAvatar.
	 */
	private void uploadBabyAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result != null && result.isSuccess()) {
					babyAvatar = result.data;
					if (mLeBaby != null && Tools.isNotEmpty(babyAvatar)) {
						mLeBaby.avatar = HttpUtils.HOST_API + babyAvatar;
						LeXiaoXiaoBanApp.getInstance().setBaby(mLeBaby);
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("mobile", mLeUser.id);
				param_.put("key", "YOUR_API_KEY");
				param_.put("module", "member/machine/avatar");
				return HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", param_, "Filedata", filePath, "POST");
			}
		}).execute("请检查网络连接!");
	}

	private String parentAvatar;
	/**
	 * Same upload with module "member/avatar"; only parentAvatar is updated, and nothing is copied
	 * into mLeUser.
	 */
	private void uploadParentAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result != null && result.isSuccess()) {
					parentAvatar = result.data;
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("mobile", mLeUser.id);
				param_.put("key", "YOUR_API_KEY");
				param_.put("module", "member/avatar");
				return HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", param_, "Filedata", filePath, "POST");
			}
		}).execute("请检查网络连接!");
	}

	/**
	 * For either picker request with RESULT_OK, reads the "image" extra as a URI string, shows the
	 * image, uploads the file at its path, stores the URI for initView to restore and broadcasts
	 * an update action. Cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
		case REQUEST_PARENT_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				ParentUri = Uri.parse(returnedIntent.getExtras().getString("image"));
				setImageViewContent(img_parent_avtar, ParentUri);
				// getPath turns the returned URI into the local file path the upload call reads.
				uploadParentAvatar(ParentUri.getPath());
				storeUserInfo("parent_image", ParentUri.toString());
				Intent it = new Intent();
				it.setAction("updateparentheadimage");
				sendBroadcast(it);
			}
			break;
		case REQUEST_BABY_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				BabyUri = Uri.parse(returnedIntent.getExtras().getString("image"));
				setImageViewContent(img_baby_avtar, BabyUri);
				uploadBabyAvatar(BabyUri.getPath());
				storeUserInfo("baby_image", BabyUri.toString());
				Intent it = new Intent();
				it.setAction("updatebabyheadimage");
				sendBroadcast(it);
			}
			break;
		}
	}

	private void storeUserInfo(String key, String value) {
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", Context.MODE_PRIVATE);
		// apply writes the preference asynchronously, without blocking the UI thread.
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * Decodes the image, scales and crops it to 300 by 300, clears the old URI and shows the
	 * bitmap. Returns the scaled bitmap, or null when the URI is Uri.EMPTY (compared by reference)
	 * or decoding fails.
	 */
	private Bitmap setImageViewContent(final ImageView source, final Uri original) {
		if (original != Uri.EMPTY) {
			Bitmap originalBitmap = ImageUtils.getBitmapFromUri(this, original);
			if (originalBitmap != null) {
				Bitmap bm = ImageUtils.scaleCropToFit(originalBitmap, REQUIRED_WIDTH, REQUIRED_HEIGHT, true);
				source.setImageURI(null);
				if (bm != null) {
					source.setImageBitmap(bm);
				}
				return bm;
			}
		}
		return null;
	}

	/**
	 * Keeps the two radio buttons exclusive by unchecking the other one. Unchecking fires this
	 * method again with isChecked false, which does nothing, so the calls do not loop.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.radio1:
			if (isChecked) {
				radioButton2.setChecked(false);
				if (Tools.isNullStr(BabyUri))
					img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_female);
			}
			break;
		case R.id.radio2:
			if (isChecked) {
				radioButton1.setChecked(false);
				if (Tools.isNullStr(BabyUri))
					img_baby_avtar.setImageResource(R.drawable.defaut_baby_avtar_male);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Row adapter for the callname dialog; getView reuses convertView and keeps its TextView in a
	 * Person tag to avoid repeated findViewById calls.
	 */
	class MyAdapter extends BaseAdapter {
		private List<String> mlist = new ArrayList<String>();
		private Context mContext = null;

		public MyAdapter(Context c, List<String> list) {
			this.mContext = c;
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Person person;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.rtu_item, null);
				person = new Person();
				person.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(person);
			} else {
				person = (Person) convertView.getTag();
			}

			// Reads the outer list field rather than mlist; ShowDialog passes that same list, so
			// the two match.
			person.name.setText(list.get(position));

			return convertView;
		}

		class Person {
			TextView name;
		}
	}
}
