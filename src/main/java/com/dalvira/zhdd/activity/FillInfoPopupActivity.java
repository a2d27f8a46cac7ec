/*
 * Collects parent and baby profile details in one form, pre-fills it from the server, and saves it
 * back in two chained PUT requests. On create, getBabyInfo fetches the machine record, and its
 * callback always calls getParentInfo, which fetches the member record. Picked avatars are
 * uploaded as soon as they are chosen, and their returned values are kept in babyAvatar and
 * parentAvatar for the later submits. Text, radio, date and appellation changes all call
 * updateBtnStatus to enable or disable the submit button. A valid submit runs updateBabyInfo, then
 * on success updateParentInfo, and finally opens TabLessActivity.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImageUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.PathUtil;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.StringInfoMatch;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.YearMonthDayPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

/**
 * 完善信息
 */
@SuppressLint({ "InflateParams"})
public class FillInfoPopupActivity extends BaseActivity implements
		OnClickListener,OnCheckedChangeListener,TextWatcher {

	// Target size in pixels that picked avatars are scaled and cropped to before they are shown.
	private static final int REQUIRED_WIDTH = 300;
	private static final int REQUIRED_HEIGHT = 300;
	
	// Request codes that tell onActivityResult which avatar picker returned.
	private static final int REQUEST_PARENT_IMAGE = 100;
	private static final int REQUEST_BABY_IMAGE = 101;
	
	// URIs of the picked images; BabyUri also decides whether gender changes may swap in the
	// default baby drawable.
	private Uri ParentUri;
	private Uri BabyUri;

	@InjectView(id = R.id.parentImageView, click = true)
	private ImageView parentImageView;
	@InjectView(id = R.id.babyImageView, click = true)
	private ImageView babyImageView;
	private RelativeLayout girllyt, boylyt;
	private RadioButton radioButton1, radioButton2;
	// 0:female 1: male
	private int mGender = 1;//宝宝的性别，默认是男
	@InjectView(id = R.id.parent_nickname_edit, click = true)
	private EditText parent_nickname_edit;//家长昵称
	@InjectView(id = R.id.textview_birth, click = true)
	private TextView textview_birth;//出生日期
	@InjectView(id = R.id.edittext_babyname, click = true)
	private EditText edittext_babyname;//宝宝姓名
	@InjectView(id = R.id.edittext_tall, click = true)
	private EditText edittext_tall;//宝宝身高 
	@InjectView(id = R.id.edittext_weight, click = true)
	private EditText edittext_weight;//宝宝体重 
	@InjectView(id = R.id.tv_ch, click = true)
	private TextView tv_ch;
	// Replaced in initData by a fixed-size Arrays.asList view of mArrName, so entries can be read
	// but not added or removed.
	private List<String> list = new ArrayList<String>();
	// The default shown until the dialog or the server supplies a value; updateParentInfo
	// overwrites it with tv_ch's text before sending.
	private String mApellationName = "爸爸";//称呼
	
	@InjectView(id = R.id.appellations_textview, click = true)
    private TextView appellations_textview;
	private String[] mArrName;
	private AlertDialog alertDialog;
	private Button enter;
	private AlertDialog.Builder builder;

	private LeMachine mLeBaby;
	private LeUser mLeUser;
	// Member record returned by getParentInfo, used only to pre-fill the nickname and appellation.
	private LeUser mLeUserGetted;
	// Server responses from the avatar uploads; they stay null until an upload succeeds, and the
	// submit sends whatever value they hold at that moment.
	private String parentAvatar;
	private String babyAvatar;
	// Age in whole months, written by checkBabyAge after a successful submit.
	private int totalMonth;
	// Name of the calling screen, matched by substring in the back handlers.
	private String fromPage;

	private final StringInfoMatch stringMatch = new StringInfoMatch();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData and initView must run before getBabyInfo, because its
		// callbacks write into the views and radio buttons.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.popuwindow);
		this.setTitle("填写信息");
		initData();
		initView();
		initListener();
		getBabyInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the user each time the screen resumes, falling back to the stored copy when
		// the app instance holds none.
		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (mLeUser == null) {
			mLeUser = Tools.restoreLeUser();
		}
	}

	private void initData() {
		mArrName = getResources().getStringArray(R.array.appellation_array_name);
		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		
		Intent intent = getIntent();
		if(intent!= null){
			fromPage = intent.getStringExtra("fromPage");
		}
		// The appellation dialog reads entries from this list by index, so it must be filled
		// before ShowDialog runs.
		list =Arrays.asList(mArrName);
		
		// Pre-selects the first appellation entry that contains the saved callname as a substring.
		if(mArrName!=null && mArrName.length>0 && mLeUser != null && Tools.isNotEmpty(mLeUser.callname)){
			for(int i =0;i<mArrName.length;i++){
	            if(mArrName[i].contains(mLeUser.callname)){
	            	tv_ch.setText(mArrName[i]);
	            	break;
	            }
			}
		}
	}

	// Returns the scaled bitmap that is now shown, or null when the URI is Uri.EMPTY (compared by
	// reference) or cannot be decoded.
	private Bitmap setImageViewContent(ImageView imgView, Uri fileUri) {
		if (fileUri != Uri.EMPTY) {
			Bitmap bitmap = null;
			Bitmap originalBitmap = ImageUtils.getBitmapFromUri(this, fileUri);
			if (originalBitmap != null) {
				bitmap = ImageUtils.scaleCropToFit(originalBitmap,
						REQUIRED_WIDTH, REQUIRED_HEIGHT, true);
				// Clears any URI-based image first, so the bitmap set below replaces it.
				imgView.setImageURI(null);
				if (bitmap != null) {
					imgView.setImageBitmap(bitmap);
				}
				return bitmap;
			}
		}
		return null;
	}
	
	@Override	// 捕捉返回事件按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to ConnectWifiActivity2 or LoginActivity, depending on which name fromPage
		// contains, and closes this screen; with no fromPage, the default back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Tools.isNotEmpty(fromPage)){
				if(fromPage.contains("BindDeviceActivity")){
					Intent t = new Intent(this,ConnectWifiActivity2.class);
					// SINGLE_TOP reuses the target activity if it is already on top instead of
					// stacking a new one.
					t.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(t);
				}else if(fromPage.contains("LoginActivity")){
					Intent intent = new Intent(this,LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				finish();
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Uploads the picked baby image and keeps the server's reply data as babyAvatar; the result is
	// ignored unless it is non-null and successful.
	private void uploadBabyAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result != null && result.isSuccess()) {
					babyAvatar = result.data;
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				 HashMap<String, Object> param_ = new HashMap<String, Object>();
				 param_.put("mobile", mLeUser.id);
				 param_.put("key", "YOUR_API_KEY");
				 param_.put("module", "member/machine/avatar");
			     return HttpUtils.startUploadRequest(HttpUtils.API_URL +"/api/2.0/uploader",param_, "Filedata", filePath,"POST");
			}
		}).execute("请检查网络连接!");
	}

	// Same upload flow as uploadBabyAvatar, but under the member avatar module, and the result is
	// stored in parentAvatar.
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
			     return HttpUtils.startUploadRequest(HttpUtils.API_URL +"/api/2.0/uploader",param_, "Filedata", filePath,"POST");
			}
		}).execute("请检查网络连接!");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
		case REQUEST_PARENT_IMAGE:
			if (resultCode == RESULT_OK) {
				// The picker returns the image location as a string extra named "image"; its path
				// is what gets uploaded.
				String result = returnedIntent.getExtras().getString("image");
				ParentUri = Uri.parse(result);
				setImageViewContent(parentImageView, ParentUri);
				uploadParentAvatar(ParentUri.getPath());
				// The picked URI is also kept in the "com.dalvira.zhdd.user" preferences under
				// parent_image or baby_image.
				storeUserInfo("parent_image", ParentUri.toString());
				// Re-checks the submit button, since picking an image is one of the events that
				// can change form state.
				updateBtnStatus();
			}
			break;
		case REQUEST_BABY_IMAGE:
			if (resultCode == RESULT_OK) {
				String result = returnedIntent.getExtras().getString("image");
				BabyUri = Uri.parse(result);
				setImageViewContent(babyImageView, BabyUri);
				uploadBabyAvatar(BabyUri.getPath());
				storeUserInfo("baby_image", BabyUri.toString());
				updateBtnStatus();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存用户信息到本地
	 * 
	 * @param key
	 * @param value
	 */
	private void storeUserInfo(String key, String value) {
		// All form values share the private preferences file "com.dalvira.zhdd.user"; apply writes
		// it asynchronously.
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user",
				MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(key, value).apply();
	}

	private void initView() {
		girllyt = (RelativeLayout) findViewById(R.id.girllyt);
		boylyt = (RelativeLayout) findViewById(R.id.boylyt);
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton2 = (RadioButton) findViewById(R.id.radio2);
    	enter = (Button)findViewById(R.id.click);
    	// The submit button starts disabled and only updateBtnStatus turns it on.
    	enter.setEnabled(false);
    	// Same routing as the hardware back key, except the screen finishes even when fromPage is
    	// empty.
    	mBackImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Tools.isNotEmpty(fromPage)){
					if(fromPage.contains("BindDeviceActivity")){
						Intent t = new Intent(FillInfoPopupActivity.this,ConnectWifiActivity2.class);
						t.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(t);
					}else if(fromPage.contains("LoginActivity")){
						Intent intent = new Intent(FillInfoPopupActivity.this,LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
				finish();
			}
		});

		babyImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FillInfoPopupActivity.this,SelectPicPopupWindow.class);
				// The picker gets a separate target path for the baby and the parent avatars, so
				// the two images do not overwrite each other.
				intent.putExtra("avatar_path", PathUtil.getBabyAvatarPath(getApplicationContext()));
				FillInfoPopupActivity.this.startActivityForResult(intent,REQUEST_BABY_IMAGE);
			    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		parentImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FillInfoPopupActivity.this,SelectPicPopupWindow.class);
				intent.putExtra("avatar_path", PathUtil.getElderAvatarPath(getApplicationContext()));
				FillInfoPopupActivity.this.startActivityForResult(intent,REQUEST_PARENT_IMAGE);
			    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	// All four text fields re-evaluate the button on each edit, including height and weight, which
	// are not required.
	private void initListener() {
		girllyt.setOnClickListener(this);
		boylyt.setOnClickListener(this);
		enter.setOnClickListener(this);
		enter.setClickable(false);
    	enter.setEnabled(false);
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2.setOnCheckedChangeListener(this);
    	
    	edittext_babyname.addTextChangedListener(this);
    	parent_nickname_edit.addTextChangedListener(this);
    	edittext_tall.addTextChangedListener(this);
    	edittext_weight.addTextChangedListener(this);
	}

	//弹出自定义的列表Dialog
    public void ShowDialog()
    {
    	// Builds a new list dialog on every call; alertDialog keeps the latest one so the item
    	// click can dismiss it.
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.formcommonlist,null);
        ListView myListView=(ListView)layout.findViewById(R.id.formcustomspinner_list);
        MyAdapter adapter=new MyAdapter(this,list);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			 public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				 // The chosen entry becomes both the displayed appellation and mApellationName.
				 mApellationName = list.get(position);
				 tv_ch.setText(mApellationName);
				 updateBtnStatus();
				 if(alertDialog!=null){
					 alertDialog.dismiss(); 
				 }
			 }

        });
        builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.show();
    }
    
    // Row adapter for the appellation list, using a Person tag as a view holder so recycled rows
    // skip findViewById.
    class MyAdapter extends BaseAdapter
	{
    	private List<String> mlist;   
    	private Context mContext;   
    	public MyAdapter(Context context, List<String> list)   
    	{   
    		mContext = context;   
    		mlist = list;   
    	}   
    	@Override   
    	public int getCount()   
    	{   
    		return mlist.size();   
    	}   
    	@Override    
    	public Object getItem(int position)   
    	{   
    		return mlist.get(position);   
    	}   
    	@Override   
    	public long getItemId(int position)   
    	{   
    		return position;   
    	}   
    	@Override   
    	public View getView(int position, View convertView, ViewGroup parent)    
    	{    
    		Person person;
    		if (convertView == null)
    		{   
    			// A new row is inflated only when there is no recycled view; otherwise its holder
    			// comes back from the tag.
    			convertView = LayoutInflater.from(mContext).inflate(R.layout.rtu_item, null);
    			
    			person = new Person();   
    				    			
    			person.name = (TextView)convertView.findViewById(R.id.tv_name);
    			
    			convertView.setTag(person);
    		}   
    		else  
    		{   
    			person = (Person)convertView.getTag();
    		}   
    		// Reads the activity's list, which ShowDialog passes in as mlist, so both refer to the
    		// same entries.
    		person.name.setText(list.get(position));
    		
    		
    		return convertView;   
    	}
    	class Person
    	{   
    		TextView name;
    	}   
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.girllyt:
			// Tapping a gender row checks its radio and clears the other; the default avatar
			// switches only while no baby picture has been picked.
			if (!radioButton1.isChecked()) {
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				if(Tools.isNullStr(BabyUri))
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_female);
			}
			break;
		case R.id.boylyt:
			if (!radioButton2.isChecked()) {
				radioButton2.setChecked(true);
				radioButton1.setChecked(false);
				if(Tools.isNullStr(BabyUri))
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_male);
			}
			break;
		case R.id.tv_ch:
			ShowDialog();
			break;
		case R.id.textview_birth:
			final YearMonthDayPicker picker = new YearMonthDayPicker(this);
			picker.build(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					textview_birth.setText(picker.getSelectedDate());
					updateBtnStatus();
				}
			}, null);
			picker.show();
			break;
		case R.id.click:
			// Submits only when baby name, birth date, parent nickname and appellation are filled;
			// height and weight are optional but are checked when present.
			if (!Tools.isEmpty(edittext_babyname.getText().toString())
					&& !Tools.isEmpty(textview_birth.getText().toString()) 
					&& !Tools.isEmpty(parent_nickname_edit.getText().toString())
					&& !Tools.isEmpty(tv_ch.getText().toString()) ) {
				String height = edittext_tall.getText().toString().trim();
				String weight = edittext_weight.getText().toString().trim();
				if(Tools.isNotEmpty(height)){
					if(!stringMatch.ifMatchHeightFormat(height)){
						toastShow("请输入正确身高!");
						// The break leaves the switch, so an invalid height or weight stops the
						// submit and nothing is sent.
						break;
					}
				}
				if(Tools.isNotEmpty(weight)){
					if(!stringMatch.ifMatchWeightFormat(weight)){
						toastShow("请输入正确体重!");
						break;
					}
				}
				// The flag is set before the network calls, so it is true even if a later request
				// fails.
				LeConfig.isInfoFilled = true;
				if(radioButton1.isChecked()) {
					mGender = 0;
				} else if(radioButton2.isChecked()) {
					mGender = 1;
				}					
				updateBabyInfo();
			}
			break;
		default:
			break;
		}
	}
	
	

	private void updateBabyInfo() {
		// Because && binds tighter than ||, the request is sent when name and birth are both set,
		// or when either radio is checked.
		if (Tools.isNotEmpty(edittext_babyname.getText().toString().trim())
				&& Tools.isNotEmpty(textview_birth.getText().toString().trim())
				|| radioButton1.isChecked() || radioButton2.isChecked()
				) {
			new CustomAsyncTask(this,
					new IAsyncTask() {
						@Override
						public void onRecieveData(Activity activity,ResponseResult result) {
							// On success, the local machine is updated and then the parent request
							// is started, so the parent PUT always follows a successful machine
							// PUT.
							if (result.isSuccess()) {
								toastShow(result.data);
								updateMachineInfo();
								updateParentInfo();
							}
						}

						@Override
						public ResponseResult doInbackground(Activity activity) {
							final HashMap<String, Object> param_ = new HashMap<String, Object>();
							if(mLeUser == null){
								mLeUser = Tools.restoreLeUser();
							}
							param_.put("sno", mLeUser.sno);
							param_.put("key", "YOUR_API_KEY");
							// Uses the user's own machine id when there is one, and otherwise the
							// id of the app-level baby.
							if(mLeUser.machine != null){
								param_.put("machine_id", mLeUser.machine.id);
							}else{
								param_.put("machine_id", LeXiaoXiaoBanApp.getInstance().getBaby().id);
							}
							param_.put("name", edittext_babyname.getText().toString().trim());
							param_.put("avatar", babyAvatar);
							param_.put("gender", mGender);
							param_.put("dob", textview_birth.getText().toString().trim());
							String height = edittext_tall.getText().toString().trim();
							String weight = edittext_weight.getText().toString().trim();
							if(Tools.isNotEmpty(height)){
								param_.put("height", height);
							}
							if(Tools.isNotEmpty(weight)){
								param_.put("weight", weight);
							}
							// The machine id placed in the map is also appended to the URL path,
							// e.g. id 42 gives ".../member/machine/42".
							return HttpUtils.startRequest(HttpUtils.API_URL+ "/api/2.0/member/machine/" + param_.get("machine_id"),param_, "PUT");
					}
				}).execute("请检查网络连接!");
		}
	}

	// Copies the submitted parent fields into the app-level user and persists it; token and
	// platform mirror the values sent in updateParentInfo.
	private void updateUserInfo() {
		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (lu != null) {
			lu.token = "test";
			lu.platform = "android";
			lu.avatar = parentAvatar;
			lu.nickname = parent_nickname_edit.getText().toString().trim();
			lu.callname = mApellationName;
		}
		// setUser and saveLeUser receive lu as it is, including when it is null.
		LeXiaoXiaoBanApp.getInstance().setUser(lu);
		Tools.saveLeUser(lu);
	}
	
	// Mirrors the submitted baby fields into the app-level baby, persists it, and links it back to
	// the current user.
	private void updateMachineInfo() {
		LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
		if (baby != null) {
			// The id comes from mLeUser.machine, not from the id that was sent.
			baby.id = mLeUser.machine.id;
			baby.name = edittext_babyname.getText().toString().trim();
			baby.avatar = babyAvatar;
			baby.gender = mGender;
			baby.dob = textview_birth.getText().toString().trim();
		}
		LeXiaoXiaoBanApp.getInstance().setBaby(baby);
		Tools.saveLeBaby(baby);
		
		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if(lu != null){
			lu.machine = baby;
		}
	}
	
	// Computes the age in whole months from the year and month of the stored dob, ignoring the
	// day; e.g. born in month index 10, viewed in month index 2 two years later: 2*12 + (2-10) =
	// 16.
	private void checkBabyAge(){
		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (lu != null && Tools.isNotEmpty(lu.machine)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Calendar bef = Calendar.getInstance();
				bef.setTime(sdf.parse(lu.machine.dob));
				int month = Calendar.getInstance().get(Calendar.MONTH)	- bef.get(Calendar.MONTH);
				int year = Calendar.getInstance().get(Calendar.YEAR) - bef.get(Calendar.YEAR);
				totalMonth = year * 12 + month;
				// A baby born this month counts as one month rather than zero.
				if(totalMonth == 0){
					totalMonth = 1;
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void updateParentInfo() {
		// The displayed appellation text is what gets sent, not any value set earlier by
		// getParentInfo.
		mApellationName = tv_ch.getText().toString();
		if (Tools.isNotEmpty(parent_nickname_edit.getText().toString().trim())
				&& Tools.isNotEmpty(mApellationName)
				) {
			new CustomAsyncTask(this,
					new IAsyncTask() {
						@Override
						public void onRecieveData(Activity activity,ResponseResult result) {
							if (result.isSuccess()) {
								toastShow(result.data);
								updateUserInfo();
								checkBabyAge();
								// CLEAR_TOP removes activities above an existing TabLessActivity,
								// and finish removes this form as well.
								Intent intent = new Intent(FillInfoPopupActivity.this,TabLessActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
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
							param_.put("avatar", parentAvatar);
							param_.put("nickname", parent_nickname_edit.getText().toString().trim());
							param_.put("callname", mApellationName);
							return HttpUtils.startRequest(HttpUtils.API_URL+ "/api/2.0/member/" + mLeUser.sno, param_,"PUT");
					}
				}).execute("请检查网络连接!");
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each radio clears the other when it is checked, so at most one stays checked; the
		// resulting uncheck callback has isChecked false and does nothing.
		switch (buttonView.getId()) {
		case R.id.radio1:
			if (isChecked) {				
				radioButton2.setChecked(false);
				updateBtnStatus();
				if(Tools.isNullStr(BabyUri))
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_female);
			}
			break;
		case R.id.radio2:
			if (isChecked) {
				radioButton1.setChecked(false);
				updateBtnStatus();
				if(Tools.isNullStr(BabyUri))
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_male);
			}
			break;
		default:
			break;
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit in a watched field re-evaluates whether the submit button may be enabled.
		updateBtnStatus();
	}

	@Override
	public void afterTextChanged(Editable s) {				
	}
	
	// Pre-fills the nickname and mApellationName from the server; tv_ch's text is not changed
	// here.
	private void getParentInfo() {
		if(mLeUser != null){
			new CustomAsyncTask(this,
					new IAsyncTask() {
					@Override
					public void onRecieveData(Activity activity,ResponseResult result) {
						if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
							mLeUserGetted = JsonSerializer.getInstance().deserialize(result.data, LeUser.class);
							if(Tools.isNotEmpty(mLeUserGetted)){
								parent_nickname_edit.setText(mLeUserGetted.nickname);
								mApellationName = mLeUserGetted.callname;
							}
						}
						// This runs whether or not the fetch succeeded, so the button state and
						// loading indicator are settled once pre-fill is done.
						updateBtnStatus();//在这里第一次判断是否对按钮进行操作
						// Dismisses the loading indicator that getBabyInfo showed, which is why
						// getBabyInfo calls this method on both of its branches.
						dismissLoading();
					}

					@Override
					public ResponseResult doInbackground(Activity activity) {
						 HashMap<String, Object> param_ = new HashMap<String, Object>();
						 param_.put("key", "YOUR_API_KEY");
						 return HttpUtils.startRequest(HttpUtils.API_URL+ "/api/2.0/member/" + mLeUser.sno,param_, "GET");
					}
				}).execute("请检查网络连接!");
		}
	}
	
	private void getBabyInfo() {
		// Loading is shown before the request starts and is dismissed later in getParentInfo's
		// callback.
		showloading("");
		if (mLeUser != null && mLeUser.machine != null && Tools.isNotEmpty(mLeUser.machine.id)) {
			new CustomAsyncTask(this,
					new IAsyncTask() {
					@Override
					public void onRecieveData(Activity activity,ResponseResult result) {
						if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
							mLeBaby = JsonSerializer.getInstance().deserialize(result.data, LeMachine.class);
							if(mLeBaby!=null){
								edittext_babyname.setText(mLeBaby.name);
								textview_birth.setText(mLeBaby.dob);
								// Gender 0 checks radio1 and any other value checks radio2; the
								// default avatar follows it only while no baby picture has been
								// picked.
								if(mLeBaby.gender == 0){
									radioButton1.setChecked(true);
									radioButton2.setChecked(false);
									if(Tools.isNullStr(BabyUri)) {
										babyImageView.setImageResource(R.drawable.defaut_baby_avtar_female);
									}
								}else{
									radioButton2.setChecked(true);
									radioButton1.setChecked(false);
									if(Tools.isNullStr(BabyUri)) {
										babyImageView.setImageResource(R.drawable.defaut_baby_avtar_male);
									}
								}
							}
						}
						// Chains the parent fetch after the baby fetch, whatever the result, so
						// the two requests never run at the same time.
						getParentInfo();
					}

					@Override
					public ResponseResult doInbackground(Activity activity) {
						HashMap<String, Object> param_ = new HashMap<String, Object>();
						param_.put("sno", mLeUser.sno);
						param_.put("key", "YOUR_API_KEY");
						return HttpUtils.startRequest(HttpUtils.API_URL+ "/api/2.0/member/machine/" + mLeUser.machine.id,param_, "GET");
					}
				}).execute("请检查网络连接!");
		} else {
			getParentInfo();
		}
	}
	
	// Enables the submit button only when birth date, baby name, one gender, parent nickname and
	// appellation are all present; height and weight never affect it.
	private void updateBtnStatus(){
		if (Tools.isNotEmpty(textview_birth.getText().toString().trim())
				&& Tools.isNotEmpty(edittext_babyname.getText().toString().trim())
				&& (radioButton1.isChecked() || radioButton2.isChecked())
				&& Tools.isNotEmpty(parent_nickname_edit.getText().toString().trim())
				&& Tools.isNotEmpty(tv_ch.getText().toString().trim())) {
			enter.setClickable(true);
	    	enter.setEnabled(true);
	    	enter.setBackgroundResource(R.drawable.round_btn_selector);
		}else{
			enter.setClickable(false);
	    	enter.setEnabled(false);
	    	enter.setBackgroundResource(R.drawable.unable_bg);
		}
	}
}
