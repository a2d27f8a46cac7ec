/*
 * Binds a list of habit plans to rows that show each plan's name, scheduled time, day count with a
 * progress bar, cover image, a done or not-done label and a play/pause button. Tapping the time
 * (for plans whose is_customized is not 2) opens a time dialog that PUTs the new time to the
 * server and, on success, notifies the OnSetAlarmListener. Tapping a row opens either the
 * custom-habit editor or the discussion screen of the matching pain point. updatePlayingInfo
 * stores the media now playing and redraws, and only the row whose id and is_customized match it
 * gets a live play/pause button, which sends pause or resume commands over the socket manager or
 * the IM helper depending on LeConfig.marker.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.AddHabitClockActivity;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.activity.GoodHabitActivity;
import com.dalvira.zhdd.activity.PainPointDiscussionActivity;
import com.dalvira.zhdd.model.HabitMedia;
import com.dalvira.zhdd.model.HabitPlan;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.PainPointItem;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.widget.CustomTimeDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.util.async.Async;

/**
 * Rows are inflated without a parent view in getView, which is the case the suppressed lint check
 * reports.
 */
@SuppressLint("InflateParams")
public class HabitPlanAdapter extends BaseAdapter {

    /**
     * The owning activity supplies resources, starts the edit and discussion screens, and its
     * isFinishing state decides whether the time dialog is shown.
     */
    private BaseActivity mContext;
    private ArrayList<HabitPlan> mList;
    private LayoutInflater mInflater;
    /**
     * Kept in a field so the OK callback, built before the dialog exists, can dismiss it later; it
     * is assigned only when the dialog is actually shown.
     */
    private CustomTimeDialog timeDlg;
    /**
     * Called only after the server accepts a time change; may be null, in which case a success
     * goes unreported.
     */
    private OnSetAlarmListener mOnSetAlarmListener;
    /**
     * Latest playback snapshot from updatePlayingInfo; null means no row counts as playing and
     * every play button is disabled.
     */
    private HabitMedia mHabitMusic;
  
    /**
     * Shared by all rows: each bind of the matching row overwrites it and the play/pause listeners
     * read it when clicked, so a click acts on the status seen at the latest bind.
     */
    private String playStatus;
    
    public OnSetAlarmListener getOnSetAlarmListener() {
        return mOnSetAlarmListener;
    }

    /**
     * Replaces the playback snapshot and redraws every visible row so labels and play buttons
     * follow it.
     */
    public void updatePlayingInfo(HabitMedia habitMedia) {
        mHabitMusic = habitMedia;
        notifyDataSetChanged();
    }
    public interface OnSetAlarmListener {
        void finishSetAlarm();
    }

    public void setOnSetAlarmListener(
            OnSetAlarmListener mOnSetAlarmListener) {
        this.mOnSetAlarmListener = mOnSetAlarmListener;
    }
    
    /**
     * Swaps the backing list by reference only; rows are not redrawn until notifyDataSetChanged
     * runs.
     */
    public void setData(ArrayList<HabitPlan> dt) {
		mList = dt;
	}

    public HabitPlanAdapter(final BaseActivity context, ArrayList<HabitPlan> list, ListView listview) {
        mContext = context;

        mList = list;

        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Same effect as setData.
     */
    public void updateListData(ArrayList<HabitPlan> dt) {
		mList = dt;
	}
    
    @Override
    public int getCount() {
        // mList must be non-null before the list view asks for a count.
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }
    

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever items are inserted or removed ahead
        // of it.
        return position;
    }

    /**
     * Builds a time picker for one plan; on OK it sends the chosen time as a PUT and, once the
     * server reports success, tells mOnSetAlarmListener.
     */
    private void setHabitTime(final HabitPlan plan) {
        CustomTimeDialog.Builder customBuilder = new CustomTimeDialog.Builder(mContext);
        customBuilder.setTitle("设置每次启动时间").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new CustomTimeDialog.Builder.OnOkClickListener() {

            @Override
            public void onClickOk(final int hourOfDay, final int minute) {
                // timeDlg was stored when the dialog was shown, so it is already set by the time
                // OK can be pressed.
                timeDlg.dismiss();
                
                // Async.start runs the request off the calling thread and emits its single result
                // into the chain below.
                Async.start(new Func0<ResponseResult>() {

                    @Override
                    public ResponseResult call() {
                        // Falls back to the persisted user when the application object holds none.
                        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                        if (lu == null) {
                            lu = Tools.restoreLeUser();
                        }
                        HashMap<String, Object> param_ = new HashMap<String, Object>();
                        param_.put("sno", lu.sno);
                        // Both parts are zero-padded, so hour 7 and minute 5 become "07:05".
                        param_.put("time", String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        // Customized habits are updated by habit id, planned habits by plan id
                        if(plan.is_customized == 1){
                        	return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized/" + plan.habit_id, param_,
                                    "PUT");
                        }else{
                        	return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_plan/" + plan.id, param_,
                                    "PUT");
                        }
                    }
                }).filter(new Func1<ResponseResult, Boolean>() {

                    @Override
                    public Boolean call(ResponseResult t) {
                        // Null, empty (per Tools.isNotEmpty) and unsuccessful responses are
                        // dropped here, so the subscriber only ever sees successful, non-null
                        // ones.
                        return t != null && Tools.isNotEmpty(t) ? t.isSuccess() : false;
                    }

                }).doOnCompleted(new Action0() {

                    @Override
                    public void call() {
                    }

                }).subscribe(new Action1<ResponseResult>() {

                    @Override
                    public void call(ResponseResult result) {
                        // result cannot be null here because of the filter above.
                        if (mOnSetAlarmListener != null && result.isSuccess()) {
                            mOnSetAlarmListener.finishSetAlarm();
                        }
                    }
                });
            }
            
        });
        // When the activity is finishing no dialog is built and timeDlg keeps its previous value.
        if (!mContext.isFinishing()) {
            timeDlg = customBuilder.create();
            timeDlg.show();
        }
    }
    
    /**
     * Binds one plan to a new or recycled row: static content first, then the play state, which
     * depends on whether mHabitMusic points to this plan.
     */
    @Override
	public View getView(int position, View convertview, ViewGroup parent) {
		final HabitPlan item = mList.get(position);
		final ViewHolder holder;
		
		// Child views are looked up once per inflated row and cached in its tag, so recycled rows
		// skip findViewById.
		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.story_item, null);
			holder = new ViewHolder();
			holder.pb_day = (ProgressBar) convertview.findViewById(R.id.pb_day);
			holder.tv_label = (TextView) convertview.findViewById(R.id.tv_label);
			holder.tv_insistdays = (TextView) convertview.findViewById(R.id.tv_insistdays);
			holder.tv_morningsong = (TextView) convertview.findViewById(R.id.tv_morningsong);
			holder.tv_clock = (TextView) convertview.findViewById(R.id.tv_clock);
			holder.bg = (Button) convertview.findViewById(R.id.bg);
			holder.img_palyorpause = (ImageView) convertview.findViewById(R.id.img_palyorpause);
			holder.slayout = convertview.findViewById(R.id.slayout);
			holder.img_palyorpause.setTag(false);
			holder.img = (ImageView) convertview.findViewById(R.id.img);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// With a max of 210 and ten units per day below, 21 days fill the bar; day 7 gives 70 of
		// 210, one third.
		holder.pb_day.setMax(210);
		Drawable clockdraw = mContext.getResources().getDrawable(R.drawable.clock);
		if (item != null) {
			holder.tv_morningsong.setText(item.name);
			// Drops everything after the last colon, so "07:30:00" shows as "07:30".
			int lastIdx = item.time.lastIndexOf(":");
			holder.tv_clock.setText(item.time.substring(0, lastIdx));
			mContext.getResources().getDrawable(R.drawable.edit_habit);
			Drawable editdraw = mContext.getResources().getDrawable(R.drawable.edit_habit);
			editdraw.setBounds(0, 0, editdraw.getMinimumWidth(), editdraw.getMinimumHeight());
			clockdraw.setBounds(0, 0, clockdraw.getMinimumWidth(), clockdraw.getMinimumHeight());
			holder.tv_clock.setTag(false);
			// Plans with is_customized 2 get only the clock icon; all others also get the edit
			// icon on the right.
			if(item.is_customized == 2){
				holder.tv_clock.setCompoundDrawables(clockdraw, null, null, null);
			}else{
				holder.tv_clock.setCompoundDrawables(clockdraw, null, editdraw, null);
			}
			
			holder.tv_clock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Matches the icon choice: type-2 plans cannot have their time changed.
					if(item.is_customized == 2){
						return;
					}
					setHabitTime(item);
					
				}
			});
			holder.img_palyorpause.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
			holder.tv_insistdays.setText(Html.fromHtml("已坚持<font color= '#42b2f7'>" + item.day + "</font>天"));
			holder.pb_day.setProgress(item.day * 10);
			if (Tools.isNotEmpty(item.img)) {
				// The tag remembers which URL the recycled ImageView last loaded, so Picasso is
				// called only for a fresh view or a changed URL.
				if (Tools.isEmpty(holder.img.getTag())) {
					Picasso.with(mContext).load(item.img).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(holder.img);
					holder.img.setTag(item.img);
				} else if (!item.img.equals(holder.img.getTag())) {
					Picasso.with(mContext).load(item.img).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(holder.img);
					holder.img.setTag(item.img);
				}
			}
			// status 1 marks the plan done ("已执行"), any other value not done; both use 11sp.
			if (item.status == 1) {
				holder.bg.setText("已执行");
				holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			} else {
				holder.bg.setText("未执行");
				holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}
			
			holder.slayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(item.is_customized == 2){
						return;
					}
					// Custom plans open the editor with a PainPointItem built from the plan, keyed
					// by habit_id and marked enabled.
					if(item.is_customized == 1){
						Intent intent = new Intent();
						intent.setClass(mContext, AddHabitClockActivity.class);
						intent.putExtra("isedit", true);
						PainPointItem painPoint = new PainPointItem();
						painPoint.id = item.habit_id;
						painPoint.img = item.img;
						painPoint.name = item.name;
						painPoint.time = item.time;
						painPoint.enable = 1;
						painPoint.macid = item.macid;
						painPoint.mp3_url = item.mp3_url;
						intent.putExtra("custompainpoint", painPoint);
						mContext.startActivity(intent);
					}else{
						// Other plans open the discussion screen for the pain point in
						// GoodHabitActivity's static list whose id equals habit_id; with no list
						// or no match nothing happens, and only the first match is used.
						if (GoodHabitActivity.mPainPointList == null || GoodHabitActivity.mPainPointList.isEmpty()) {
							return;
						}
						Iterator<PainPointItem> ppiIterator = GoodHabitActivity.mPainPointList.iterator();
						while (ppiIterator.hasNext()) {
							PainPointItem ppi = ppiIterator.next();
							if (item.habit_id != ppi.id)
								continue;
							Intent t = new Intent(mContext, PainPointDiscussionActivity.class);
							t.putExtra("name", ppi.name);
							t.putExtra("number", ppi.user_number);
							t.putExtra("img", ppi.img);
							
							t.putExtra("desc", ppi.desc);
							t.putExtra("desc_short", ppi.desc_short);
							t.putExtra("habit_id", ppi.id);
							t.putExtra("selected", ppi.selected);	
							Bundle extraBundle = new Bundle();
							// The shared list of selected pain point ids goes in a separate Bundle
							// that is merged into the intent's extras.
							extraBundle.putIntegerArrayList("selected_list", GoodHabitActivity.mSelectedPainPointIds);
							// SINGLE_TOP reuses the discussion screen when it is already on top
							// instead of stacking a second copy.
							t.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							t.putExtras(extraBundle);
							mContext.startActivity(t);
							break;
						}
					}	
				}
			});
			
		}
		// Resets the recycled button to clickable; the branches below turn it off for done,
		// finished or non-matching rows.
		holder.img_palyorpause.setClickable(true);
		// A row counts as the playing one only when both its id and its is_customized match the
		// playback info.
		if (mHabitMusic != null && mHabitMusic.id == item.id && mHabitMusic.is_customized == item.is_customized) {
			playStatus = mHabitMusic.playstatus;
			// marker 2 selects the PlayState field and, in the click handlers, the socket channel;
			// any other value uses playstatus and the IM helper.
			if(LeConfig.marker == 2){
				playStatus = mHabitMusic.PlayState;
			}else{
				playStatus = mHabitMusic.playstatus;
			}
			holder.img_palyorpause.setVisibility(View.VISIBLE);
			// Done plans start with a gray, non-clickable button; the playtime text then decides
			// the label.
			if (item.status == 1) {
				holder.bg.setText("已执行");
				holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				holder.img_palyorpause.setClickable(false);
				holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
				// A playtime containing "已执行" or "已完成" keeps the done label and the editable
				// clock; otherwise the raw playtime is shown at 7sp.
				if(Tools.isNotEmpty(mHabitMusic.playtime)&&(mHabitMusic.playtime.contains("已执行")||mHabitMusic.playtime.contains("已完成"))){
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					holder.bg.setText("已执行");
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					holder.img_palyorpause.setClickable(false);
					holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
					Drawable editdraw = mContext.getResources().getDrawable(R.drawable.edit_habit);
					editdraw.setBounds(0, 0, editdraw.getMinimumWidth(), editdraw.getMinimumHeight());
					holder.tv_clock.setCompoundDrawables(clockdraw, null, editdraw, null);
					holder.tv_clock.setTag(false);
				}
				else{
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
					holder.bg.setText(mHabitMusic.playtime);
				}
				// A non-empty play status shows pause while it contains "playing" and play
				// otherwise, swaps in the disabled edit icon and tags the clock true.
				if (Tools.isNotEmpty(playStatus)) {
					if (playStatus.contains("playing")){
						holder.img_palyorpause.setBackgroundResource(R.drawable.pause_blue);
					}else{
						holder.img_palyorpause.setBackgroundResource(R.drawable.play_blue);
					}
					Drawable editdraw = mContext.getResources().getDrawable(R.drawable.edit_habit_disable);
					editdraw.setBounds(0, 0, editdraw.getMinimumWidth(), editdraw.getMinimumHeight());
					holder.tv_clock.setCompoundDrawables(clockdraw, null, editdraw, null);
					holder.tv_clock.setTag(true);
				}		
				// Repeated after the play-status block so a finished playtime wins: it restores
				// the gray button, the active edit icon and the false tag that the block above may
				// have replaced.
				if(Tools.isNotEmpty(mHabitMusic.playtime)&&(mHabitMusic.playtime.contains("已执行")||mHabitMusic.playtime.contains("已完成"))){
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					holder.bg.setText("已执行");
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					holder.img_palyorpause.setClickable(false);
					holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
					Drawable editdraw = mContext.getResources().getDrawable(R.drawable.edit_habit);
					editdraw.setBounds(0, 0, editdraw.getMinimumWidth(), editdraw.getMinimumHeight());
					holder.tv_clock.setCompoundDrawables(clockdraw, null, editdraw, null);
					holder.tv_clock.setTag(false);
				}
								
				// setOnClickListener makes the button clickable; a finished habit's stays not.
				boolean clickable = holder.img_palyorpause.isClickable();
				holder.img_palyorpause.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sends pause when the status contains "playing" and resume otherwise, as
						// JSON with code 202 and act ctlvideo through the socket manager.
						if(LeConfig.marker == 2){
							if(Tools.isNotEmpty(playStatus) && playStatus.contains("playing")){
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("code", 202);
									jsonObject.put("act", "ctlvideo");
									jsonObject.put("data", "pause");
									SocketThreadManager.getInstance().send(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("code", 202);
									jsonObject.put("act", "ctlvideo");
									jsonObject.put("data", "resume");
									SocketThreadManager.getInstance().send(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else{
							// On this path nothing is sent unless the helper exists and is logged
							// in; the acts are habit_pause and habit_start with empty data.
							ImHelper mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
							if (mImHelper != null && mImHelper.isLogin()) {
								if (Tools.isNotEmpty(playStatus) && playStatus.contains("playing")) {
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("code", "app");
										jsonObject.put("act", "habit_pause");
										jsonObject.put("data", "");
										mImHelper.send(jsonObject.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("code", "app");
										jsonObject.put("act", "habit_start");
										jsonObject.put("data", "");
										mImHelper.send(jsonObject.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}							
					}
				});
				holder.img_palyorpause.setClickable(clickable);
				
			} else {
				// A not-done plan that is playing shows "播放中" at 7sp, or "已执行" at 11sp when the
				// playtime reports completion.
				holder.bg.setText("播放中");
				if(Tools.isNotEmpty(mHabitMusic.playtime)&&(mHabitMusic.playtime.contains("已执行")||mHabitMusic.playtime.contains("已完成"))){
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					holder.bg.setText("已执行");
				}
				else{
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
				}
				if (Tools.isNotEmpty(playStatus)) {
					if (playStatus.contains("playing")) {
						holder.img_palyorpause.setBackgroundResource(R.drawable.pause_blue);
					} else {
						holder.img_palyorpause.setBackgroundResource(R.drawable.play_blue);
					}
					Drawable editdraw = mContext.getResources().getDrawable(R.drawable.edit_habit_disable);
					editdraw.setBounds(0, 0, editdraw.getMinimumWidth(), editdraw.getMinimumHeight());
					holder.tv_clock.setCompoundDrawables(clockdraw, null, editdraw, null);
					holder.tv_clock.setTag(true);
				}
				// Same precedence as in the done branch: a finished playtime overrides the icon
				// and edit state set just above.
				if(Tools.isNotEmpty(mHabitMusic.playtime)&&(mHabitMusic.playtime.contains("已执行")||mHabitMusic.playtime.contains("已完成"))){
					holder.bg.setText("已执行");
					holder.bg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					holder.img_palyorpause.setClickable(false);
					holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
					Drawable editdraw = mContext.getResources().getDrawable(R.drawable.edit_habit);
					editdraw.setBounds(0, 0, editdraw.getMinimumWidth(), editdraw.getMinimumHeight());
					holder.tv_clock.setCompoundDrawables(clockdraw, null, editdraw, null);
					holder.tv_clock.setTag(false);
				}
				// setOnClickListener makes the button clickable; a finished habit's stays not.
				boolean clickable = holder.img_palyorpause.isClickable();
				// Same commands and channels as the handler in the done branch.
				holder.img_palyorpause.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(LeConfig.marker == 2){
							if(Tools.isNotEmpty(playStatus) && playStatus.contains("playing")){
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("code", 202);
									jsonObject.put("act", "ctlvideo");
									jsonObject.put("data", "pause");
									SocketThreadManager.getInstance().send(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("code", 202);
									jsonObject.put("act", "ctlvideo");
									jsonObject.put("data", "resume");
									SocketThreadManager.getInstance().send(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else{
							ImHelper mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
							if (mImHelper != null && mImHelper.isLogin()) {
								if (Tools.isNotEmpty(playStatus) && playStatus.contains("playing")) {
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("code", "app");
										jsonObject.put("act", "habit_pause");
										jsonObject.put("data", "");
										mImHelper.send(jsonObject.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("code", "app");
										jsonObject.put("act", "habit_start");
										jsonObject.put("data", "");
										mImHelper.send(jsonObject.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}	
					}
				});				
				holder.img_palyorpause.setClickable(clickable);
			}
		} else {
			//未播放的习惯禁用播放暂停按钮
			holder.img_palyorpause.setClickable(false);	
			// Rows that do not match the playback info, including every row while mHabitMusic is
			// null, get a gray disabled button.
			holder.img_palyorpause.setBackgroundResource(R.drawable.play_gray);
		}
		return convertview;
	}
    
    /**
     * Holds one row's child views; a single instance lives in each inflated row's tag.
     */
    private static class ViewHolder {
        TextView tv_label;
        TextView tv_insistdays;
        TextView tv_morningsong;
        TextView tv_clock;
        Button bg;
        ImageView img_palyorpause;
        ProgressBar pb_day;
        ImageView img;
        View slayout;
    }
}
