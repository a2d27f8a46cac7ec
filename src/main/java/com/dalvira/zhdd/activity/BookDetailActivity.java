/*
 * Shows one book as swipeable picture pages whose hot spots send voice clips to a paired device.
 * onCreate reads the book from the intent extras and calls loadChengyu. loadChengyu fetches the
 * page list over HTTP off the main thread and hands it to updateUI. updateUI builds one page view
 * per entry, adds a button for each sized hot spot, and binds the page indicator and DataLoading
 * to the scroll layout. Page changes reset index and mCurIndex and, when isEnglish is false, start
 * playTextVoice, which walks the page's hot spots through mHandler; every playsingle command goes
 * through push2Device, which picks the socket or IM channel by LeConfig.marker.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.PageControlView;
import com.dalvira.zhdd.adapter.ScrollLayout;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.BookDetail;
import com.dalvira.zhdd.model.ClassItem;
import com.dalvira.zhdd.model.HotItem;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.MuLuItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener, ImHelper.OnIMCallbackListener {
	private Context mContext;
	private MuLuItem mMuLuItem;
	private ClassItem mClassItem;
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	private DataLoading dataLoad;
	private ImHelper mImHelper;
	PopupWindow popupWindow;
	public int n=0;

	/**
	 * Holds one entry per page; loadChengyu replaces the whole list, and playback indexes it with
	 * mCurIndex, so the list and the added page views must stay in step.
	 */
	private ArrayList<BookDetail> mBookDetailList = new ArrayList<BookDetail>();
	public  AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("position="+position);
		}
	};
	/**
	 * Needs mMuLuItem or mClassItem to be non-null, which onCreate checks before calling; the
	 * request runs in doInbackground and its result is delivered to onRecieveData.
	 */
	private void loadChengyu() {
		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// Only non-empty data reaches updateUI, which is where loading is dismissed; other
				// responses dismiss it here. A failed parse is ignored and the previous list is used.
				if (Tools.isNotEmpty(result.data)) {
					try {
						mBookDetailList = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, BookDetail.class);
					} catch (Exception e) {
					}
					updateUI();
				} else {
					dismissLoading();
				}
			}
			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "YOUR_API_KEY");
				String geturl="";
				if (mMuLuItem!=null) {
				// A MuLuItem is fetched by its first class's id, so its classes list must be
				// non-empty; otherwise the ClassItem's own id is used.
				geturl=HttpUtils.HOST_API + "/api/2.0/catalog/xueban/book/pages/"+mMuLuItem.classes.get(0).id;
				}else{
				geturl=HttpUtils.HOST_API + "/api/2.0/catalog/xueban/book/pages/"+mClassItem.id;
				}
				return HttpUtils.startRequest(geturl,
						param_, "GET");
			}
		}).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.testmode_layout);
		mContext = this;
		dataLoad = new DataLoading();
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		// Sets this activity as the shared IM helper's callback listener, replacing whatever
		// listener was assigned before.
		mImHelper.mOnIMCallbackListener = this;

		mMuLuItem = (MuLuItem) getIntent().getSerializableExtra("muluItem");
		mClassItem = (ClassItem) getIntent().getSerializableExtra("ClassItem");
		// When neither extra is present, nothing is loaded and the screen stays empty.
		if (mMuLuItem != null) {
			setTitle(mMuLuItem.classes.get(0).title);
			loadChengyu();
		}else if(mClassItem!=null){
			setTitle(mClassItem.title);
			loadChengyu();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending playNextHotSpot runs are removed here so none fires after the activity is
		// destroyed.
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;
		}
		// Stopped and released so a player created for a duration probe does not keep its audio
		// resource after destruction.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns true, so the default back handling does
		// not also run.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onIMLoginSuccess() {
		if (mImHelper != null) {

			LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
			// Connects to the machine returned by getBaby, then waits 500 ms before sending a
			// message like {"code":"app","act":"connect","data":<user id>} that says which user
			// connected.
			mImHelper.connect(lb.id);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("code", "app");
						jsonObject.put("act", "connect");
						jsonObject.put("data", lu.id);
						mImHelper.send(jsonObject.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},500);
		}
	}

	@Override
	public void onIMLoginError(int code, String desc) {

	}

	@Override
	public void onIMSendSuccess() {

	}

	@Override
	public void onIMSendError(int code, String desc) {

	}

	/**
	 * Keeps the page count and reacts to page swipes reported by the scroll layout.
	 */
	class DataLoading {
		private int count;
		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			// count is read at bind time, so binding must happen after all pages are added, as
			// updateUI does.
			this.count = scrollViewGroup.getChildCount();
			// 设置页面切换监听器
			scrollViewGroup.setOnScreenChangeListenerDataLoad(
					new ScrollLayout.OnScreenChangeListenerDataLoad() {
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex);
							dismissPopup();
							// Clears pending playback and restarts from the first hot spot of the
							// new page; without resetting index, the chain would continue from the
							// old page's position.
							mCurIndex=currentIndex;
							index=0;
							if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							}
							if(!isEnglish){
								playTextVoice();
							}
						}
					});
		}
		private void generatePageControl(int currentIndex) {
			int count = this.count;
			int i = currentIndex + 1;
		}
	}

	/**
	 * Holds the result of the last hot spot processed in updateUI: false when that spot scaled to
	 * zero width and height, true otherwise. It stays true if no page has hot spots.
	 */
	private boolean isEnglish = true;
	private void push2Device(String url) {
		// Marker 2 sends a flat message over the socket, e.g.
		// {"code":202,"act":"playsingle","url":u,"op":"","starttime":0}. Any other marker wraps
		// url, op and starttime in a JSON string under "data" and sends it through IM.
		if (LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "playsingle");
				jsonObject.put("url", url);
				jsonObject.put("op", "");
				jsonObject.put("starttime", 0);
				SocketThreadManager.getInstance().send(jsonObject.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", "app");
				jsonObject.put("act", "playsingle");
				JSONObject dataJo = new JSONObject();
				dataJo.put("url", url);
				dataJo.put("op", "");
				dataJo.put("starttime", 0);
				jsonObject.put("data", dataJo.toString());
				// Without an IM helper, the IM branch drops the command silently.
				if (mImHelper != null) {
					mImHelper.send(jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dismissPopup(){
		if (popupWindow!=null) {
			popupWindow.dismiss();
			// Cleared so that the next showPopupWindow inflates a fresh popup.
			popupWindow=null;
		}
	}
	
	private void showPopupWindow(View parent, int width,String zh) {
		// The popup is created once and shows this hot spot's text each time.
		if (popupWindow==null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.booktip,null);
			TextView tip = (TextView) view.findViewById(R.id.tv_question);
			
			tip.setText(zh);
			popupWindow = new PopupWindow(view,width, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(width);
		}
		popupWindow.setWidth(width);
		((TextView) popupWindow.getContentView().findViewById(R.id.tv_question)).setText(zh);
		// Anchors the popup under the hot spot button, aligned to its left edge, at the button's
		// scaled width.
		popupWindow.showAsDropDown(parent, 0, 0);
	}
	
	private void updateUI() {
		int screenWidth=Tools.getScreenWidth(this);
		int fullScreenHeight=Tools.getScreenHeight(this);
		// Page height excludes 50 dp and the status bar; e.g. 1280 px full height at density 2
		// with a 50 px status bar gives 1280-100-50 = 1130.
		int screenHeight=fullScreenHeight-Tools.getPixelByDip(this, 50)-Tools.getStatusBarHeight(this);
		for (int i = 0; i < mBookDetailList.size(); i++) {
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.book_detail_page, null);
			ImageView img_vv = (ImageView) viewGroup.findViewById(R.id.img_vv);
			if (Tools.isNotEmpty(mBookDetailList.get(i).img)) {
				Picasso.with(this).load(mBookDetailList.get(i).img).into(img_vv);
			}
			for (int j = 0; j < mBookDetailList.get(i).hots.size(); j++) {
				float hotWidth=mBookDetailList.get(i).hots.get(j).width;
				float hotHeight=mBookDetailList.get(i).hots.get(j).height;
				float hotStartx=mBookDetailList.get(i).hots.get(j).start_x;
				float hotStarty=mBookDetailList.get(i).hots.get(j).start_y;
				// Hot spot coordinates are given in a 1024 by 1536 space and doubled; with
				// screenWidth 720, a start_x of 256 gives 256/1024*2*720 = 360 px.
				float actstart_x=(hotStartx/1024)*2*screenWidth;
				float actstart_y=(hotStarty/1536)*2*screenHeight;
				float actHotWidth=(hotWidth/1024)*2*screenWidth;
				float actHotHeight=(hotHeight/1536)*2*screenHeight;

				final HotItem hotItem=mBookDetailList.get(i).hots.get(j);
				   // A spot whose scaled width and height both truncate to 0 gets no button and
				   // sets isEnglish to false.
				   if ((int)actHotWidth==0&&(int)actHotHeight==0) {
					   isEnglish=false;
					}else{
						isEnglish=true;
						final Button hotButton = new Button(this);
						RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((int)actHotWidth,(int)actHotHeight);
						btParams.leftMargin=(int)actstart_x;
						btParams.topMargin=(int)actstart_y;
						hotButton.setBackgroundResource(R.drawable.round_corner_with_red_strokeonly);
						// tag_first carries the popup width, tag_second says whether the next
						// click plays English, and tag_en holds the hot spot data.
						hotButton.setTag(R.id.tag_first, (int)actHotWidth);
						hotButton.setTag(R.id.tag_second, true);
						hotButton.setTag(R.id.tag_en, hotItem);
						hotButton.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Animation animation = AnimationUtils.loadAnimation(BookDetailActivity.this, R.anim.press_btn);
									hotButton.startAnimation(animation);
								}
								if (event.getAction() == MotionEvent.ACTION_UP) {
									Animation animation = AnimationUtils.loadAnimation(BookDetailActivity.this, R.anim.press_up_btn);
									hotButton.startAnimation(animation);
								}
								if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								}
								// Returning false lets the click listener still receive the tap
								// after the press animation starts.
								return false;
							}
						});
						hotButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean tag=(Boolean) hotButton.getTag(R.id.tag_second);
								HotItem hot=(HotItem)hotButton.getTag(R.id.tag_en);
								// Clicks alternate because the flag is flipped after each one: the
								// first click hides any popup and plays voice_en, the second shows
								// content_zh in the popup and plays voice_zh, and so on.
								if (tag) {
									dismissPopup();
									//播放
									push2Device(hot.voice_en);
								}else {
									// 显示中文提示并播放中文
									showPopupWindow(hotButton, (Integer) hotButton.getTag(R.id.tag_first),hot.content_zh);
									 push2Device(hot.voice_zh);
								}
								hotButton.setTag(R.id.tag_second, !tag);
							}
						});
						viewGroup.addView(hotButton, btParams);
					}

			}
			// 添加到容器中
			mScrollLayout.addView(viewGroup);
		}
		// Bound after the loop so both listeners see the final child count.
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		pageControl.bindScrollViewGroup(mScrollLayout);
		dataLoad.bindScrollViewGroup(mScrollLayout);
		dismissLoading();
		// Automatic playback starts on the first page right away when isEnglish ended false.
		if (!isEnglish) {
			playTextVoice();
		}
	}
	private Handler mHandler =  new Handler();
	private MediaPlayer mediaPlayer;
	/**
	 * Position of the next hot spot to play on page mCurIndex; page changes reset it to 0.
	 */
	int index = 0;
	Runnable playNextHotSpot = new Runnable() {
		@Override
		public void run() {
			// Each run plays the clip locally only to read its duration, stops it at once, sends
			// the same URL to the device, and reposts itself after that duration plus 500 ms; e.g.
			// a 3000 ms clip schedules the next spot at 3500 ms.
			if (index<mBookDetailList.get(mCurIndex).hots.size()) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(mBookDetailList.get(mCurIndex).hots.get(index).voice_zh);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
				int dur=mediaPlayer.getDuration();
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				push2Device(mBookDetailList.get(mCurIndex).hots.get(index).voice_zh);
				index++;
				mHandler.postDelayed(this, dur+500);
			}
		}
	};

	/**
	 * Index of the page currently shown, set from onScreenChange; it starts at 0 for the first
	 * page.
	 */
	private int mCurIndex=0;
	/**
	 * This plays the current hot spot immediately and schedules playNextHotSpot after
	 * dur+1000ms. The chain ends when index reaches the page's hot spot count. mCurIndex must be a
	 * valid index into mBookDetailList.
	 */
	private void playTextVoice() {
		// Releases a player left from an earlier run before creating a new one.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		// Stays 0 when the clip cannot be prepared, so the next spot is then scheduled after the
		// base delay alone.
		int dur = 0;
		if (index<mBookDetailList.get(mCurIndex).hots.size()) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(mBookDetailList.get(mCurIndex).hots.get(index).voice_zh);
				mediaPlayer.prepare();
				mediaPlayer.start();
				dur=mediaPlayer.getDuration();
				mediaPlayer.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			push2Device(mBookDetailList.get(mCurIndex).hots.get(index).voice_zh);
			index++;
		}
		if (index<mBookDetailList.get(mCurIndex).hots.size()) {
			mHandler.postDelayed(playNextHotSpot, dur+1000);
		}
	}
}
