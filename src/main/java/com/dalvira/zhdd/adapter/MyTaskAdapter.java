/*
 * Binds a list of LeAudioActionItem entries to task_item rows, each with a checkbox showing the
 * item's text and status, a play/pause icon and a preview link. When the adapter is built, a
 * background thread asks for device details. It uses SocketThreadManager when LeConfig.marker is 2
 * and otherwise the IM helper, which it also stores for later pause and resume messages. Tapping
 * the icon either requests playback through an HTTP call in playvideo or sends a pause or resume
 * control message. The choice depends on the play state and video id that the owner pushes in
 * through updateWidgetStatus.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeAudioActionItem;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Icon state lives in mVideoId and mPlayState, not in the items, and only updateWidgetStatus
 * changes them, so taps alone never move the adapter into another state.
 */
@SuppressLint("InflateParams")
public class MyTaskAdapter extends BaseAdapter
{
	/**
	 * Set by setEditor and setSelectAll and read back by isEditor; getView does not read it.
	 */
	private boolean isEditor = false;
	private BaseActivity mContext;
	private ArrayList<LeAudioActionItem> mList;
	private LayoutInflater mInflater;
	private OnCheckListener mOnCheckListener;
	private OnPreviewClickListener onPreviewClickListener;
	private ImHelper mImHelper;
	/**
	 * Action id of the video last reported as current; -1 means none, and every row then shows the
	 * play icon.
	 */
	int mVideoId = -1;
	/**
	 * None, Offline, Stop and NoResource are all treated as idle by getView and the click handler.
	 */
	PlayState mPlayState = PlayState.None;
	/**
	 * Applied to each row container in getView.
	 */
	private boolean mClickable;
	/**
	 * Sent as the id parameter of the play request unless it is -1.
	 */
	private int mInteraction_id;
	
	/**
	 * The list is kept by reference, and the device query starts as soon as the adapter is built.
	 */
	public MyTaskAdapter(BaseActivity context, ArrayList<LeAudioActionItem> list , int interaction_id, boolean clickable)
	{
		this.mContext = context;
		this.mList = list;
		this.mInteraction_id = interaction_id;
		this.mClickable = clickable;
		mInflater = LayoutInflater.from(mContext);
		bindService();
	}

	public OnCheckListener getOnCheckListener() {
		return mOnCheckListener;
	}

	public void setOnCheckListener(OnCheckListener mOnCheckListener) {
		this.mOnCheckListener = mOnCheckListener;
	}

	/**
	 * Swaps the list without redrawing; callers need notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<LeAudioActionItem> list){
		mList = list;
	}
	
    /**
     * Runs on a new thread and returns at once. mImHelper is assigned only here, in the branch
     * where marker is not 2; pausePlay and resumePlay skip their IM send while it is null or not
     * logged in.
     */
    private void bindService()
    { 
    	new Thread()
        { 
            public void run()
            {
            	if(LeConfig.marker == 2){
                	//连接设备的情况下，直接在SocketThreadManager发消息。
        			SocketThreadManager mgr = SocketThreadManager.getInstance();
        			mgr.requestDeviceDetails(); 
            	}else{
					mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
					// Without a logged-in IM session the request is silently skipped.
					if(mImHelper != null && mImHelper.isLogin()){ 
						try 
		                { 
	        				JSONObject jsonObject = new JSONObject();
	        				jsonObject.put("code", "app");
	        				jsonObject.put("act", "machineinfo");
	        				mImHelper.send(jsonObject.toString());
		                }catch (JSONException e) { e.printStackTrace(); }
		        		catch (Exception e) { e.printStackTrace(); }
					}
            	}
            }
        }.start();
    } 

	public void setEditor(boolean iseditor)
	{
		this.isEditor = iseditor;
	}

	public void setSelectAll(boolean isSelectAll)
	{
		this.isEditor = true;
	}

	public int getCount()
	{
		return mList.size();
	}

	public boolean isEditor()
	{
		return isEditor;
	}

	public Object getItem(int position)
	{
		return mList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Called with the reported video id and state; redrawing every row lets the matching row
	 * switch between play and pause.
	 */
	public void updateWidgetStatus(int id, PlayState ps){
		mVideoId = id;
		mPlayState = ps;
		notifyDataSetChanged();
	}
	
	/**
	 * Counts items whose status is 1, the value getView shows as checked; returns 0 when
	 * Tools.isNotEmpty rejects the list or it has no items.
	 */
	public int getCheckedCount(){
		int count = 0;
		if(Tools.isNotEmpty(mList)){
			if(!mList.isEmpty()){
				Iterator<LeAudioActionItem> iterator = mList.iterator();
				while(iterator.hasNext()){
					LeAudioActionItem l = iterator.next();
					if(l.status == 1){
						count++;
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Over the socket the code field is the number 202, over IM it is the string app; any failure
	 * is only printed.
	 */
	private void pausePlay(){
    	if (LeConfig.marker == 2) {
			try { 
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.put("code", 202);
    			jsonObject.put("act", "ctlvideo");
    			jsonObject.put("data", "pause");
    			SocketThreadManager.getInstance().send(jsonObject.toString());
    		}catch (JSONException e) { e.printStackTrace(); }
    		catch (Exception e) { e.printStackTrace(); }
    	}else{
			if(mImHelper != null && mImHelper.isLogin()){ 
				try { 
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", "app");
					jsonObject.put("act", "ctlvideo");
					jsonObject.put("data", "pause");
					mImHelper.send(jsonObject.toString());
				}catch (JSONException e) { e.printStackTrace(); }
				catch (Exception e) { e.printStackTrace(); }
			}
    	}
	}
	
	/**
	 * Same routing as pausePlay, with data set to resume.
	 */
	private void resumePlay(){
     	if (LeConfig.marker == 2) {
			try { 
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.put("code", 202);
    			jsonObject.put("act", "ctlvideo");
    			jsonObject.put("data", "resume");
    			SocketThreadManager.getInstance().send(jsonObject.toString());
    		}catch (JSONException e) { e.printStackTrace(); }
    		catch (Exception e) { e.printStackTrace(); }
     	}else{
			if(mImHelper != null && mImHelper.isLogin()){ 
				try { 
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", "app");
					jsonObject.put("act", "ctlvideo");
					jsonObject.put("data", "resume");
					mImHelper.send(jsonObject.toString());
				}catch (JSONException e) { e.printStackTrace(); }
				catch (Exception e) { e.printStackTrace(); }
			}
     	}
	}
	

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final LeAudioActionItem item = mList.get(position);
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.task_item, null);
			holder = new ViewHolder();

			holder.checkBox_task = (CheckBox) convertView.findViewById(R.id.checkBox_task);
			holder.line = convertView.findViewById(R.id.v_line);
			holder.my_task_preview = (TextView)convertView.findViewById(R.id.my_task_preview);
			holder.view = (RelativeLayout)convertView.findViewById(R.id.view);
			holder.img_check = (ImageView)convertView.findViewById(R.id.img_check);

			// These tags hold the position the row was first inflated for and keep it when the row
			// is recycled for another position.
			holder.img_check.setTag(Integer.valueOf(position));
			holder.line.setTag(Integer.valueOf(position));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The rules are reapplied on every bind: the divider sits below img_pt and lines up with
		// the bottom of tv_helpview.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.line.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, R.id.img_pt);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.tv_helpview);
		holder.line.setLayoutParams(lp);
		// Hides the divider for the row first inflated at position 2.
		if((int)holder.line.getTag() == 2){
			holder.line.setVisibility(View.GONE);
		}
		if (item != null)
		{
			holder.checkBox_task.setText(item.content);
			// Status 1 shows as checked, the same test getCheckedCount uses.
			holder.checkBox_task.setChecked(item.status == 1);
			if(mVideoId == -1){
				holder.img_check.setBackgroundResource(R.drawable.play_blue);
			}else if(mVideoId == item.action_id) {
				holder.img_check.setBackgroundResource(R.drawable.pause_blue);
			}else{
				holder.img_check.setBackgroundResource(R.drawable.play_blue);
			}
			// Final icon rule: pause only when the state is not idle, mVideoId equals this item's
			// action_id and the state is Playing. For example, Playing with mVideoId 7 shows pause
			// on the row with action_id 7 and play everywhere else; any other non-idle state shows
			// play on that row too.
			if(mPlayState == PlayState.None || mPlayState == PlayState.Offline || mPlayState == PlayState.Stop || mPlayState == PlayState.NoResource){
				holder.img_check.setBackgroundResource(R.drawable.play_blue);
			}else{
				if(mVideoId == -1 || mVideoId != item.action_id){
					holder.img_check.setBackgroundResource(R.drawable.play_blue);
				}else{
					if(mPlayState == PlayState.Playing){
						holder.img_check.setBackgroundResource(R.drawable.pause_blue);
					}else{
						holder.img_check.setBackgroundResource(R.drawable.play_blue);
					}
				}
			}
			
			// In an idle state, or when another item's video is current, the tap calls playvideo.
			// On the current item's video it pauses when Playing and resumes otherwise. The icon
			// flips before any reply, and playvideo's callback sets it again from the server
			// result.
			holder.img_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mPlayState == PlayState.None || mPlayState == PlayState.Offline || mPlayState == PlayState.Stop || mPlayState == PlayState.NoResource){
						playvideo(mInteraction_id, position, holder.img_check);
						holder.img_check.setBackgroundResource(R.drawable.pause_blue);
					}else{
						if(mVideoId == -1 || mVideoId != item.action_id){
							playvideo(mInteraction_id, position, holder.img_check);
							holder.img_check.setBackgroundResource(R.drawable.pause_blue);
						}else{
							if(mPlayState == PlayState.Playing){
								pausePlay();
								holder.img_check.setBackgroundResource(R.drawable.play_blue);
							}else{
								resumePlay();
								holder.img_check.setBackgroundResource(R.drawable.pause_blue);
							}
						}
					}
				}
			});
		}
		// Passes the item's action_id and url to the preview listener, if one is set.
		holder.my_task_preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (onPreviewClickListener != null) {
					onPreviewClickListener.onPreviewClick(holder.my_task_preview, item.action_id,item.url);
				}
			}
		});
		holder.view.setClickable(mClickable);
		// The checkbox carries its item so that code holding only the view can reach the data.
		holder.checkBox_task.setTag(item);
		return convertView;
	}
	
	/**
	 * Single no-argument callback, stored through setOnCheckListener.
	 */
	public interface OnCheckListener {
		public void onCheckClick();
	}
	public void setOnPreviewClickListener(OnPreviewClickListener onPreviewClickListener) {
		this.onPreviewClickListener = onPreviewClickListener;
	}

	private static class ViewHolder
	{
		private CheckBox checkBox_task;
		View line;
		TextView my_task_preview;
		RelativeLayout view;
		ImageView img_check;
	}
	
	/**
	 * sid is the interaction id and clause_num is the zero-based row position of the tapped item.
	 */
	private void playvideo(int sid, int clause_num, final ImageView img){
		CustomAsyncTask mCustomAsyncTask;
		mCustomAsyncTask = new CustomAsyncTask(mContext, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity ct, ResponseResult result) {
				// On success the icon becomes pause and a toast confirms. On failure the server's
				// text, if non-empty, is toasted and the icon reverts to play.
				if(result.isSuccess()){
					img.setBackgroundResource(R.drawable.pause_blue);
					Toast.makeText(mContext, "已推送到设备播放", Toast.LENGTH_SHORT).show();
				}else{
					if(Tools.isNotNullStr(result.data)){
						Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
					}
					img.setBackgroundResource(R.drawable.play_blue);
				}
			}
			
			@Override
			public ResponseResult doInbackground(Activity ct) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		        // Falls back to the stored user when the app object holds none.
		        if(lu == null) lu = Tools.restoreLeUser();
		        
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_DEVICE_KEY");
				param_.put("act", "play");
				// The mode im parameter is added whenever marker is not 2.
				if(LeConfig.marker != 2){
					param_.put("mode", "im");
				}
				param_.put("op", "interaction_audio");
				// Sent one-based: position 0 sends 1, position 4 sends 5.
				param_.put("interaction_num", String.valueOf((clause_num+1)));
				// The id parameter is left out when the interaction id is -1.
				if(sid != -1){
					param_.put("id", String.valueOf(sid));
				}
				param_.put("ptype", String.valueOf(LeConfig.PlayMode));
				
				// A GET to the device op endpoint; the ResponseResult it returns is handed to
				// onRecieveData.
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", param_, "GET");
			}
		});
		mCustomAsyncTask.execute();
	}
}
