/*
 * Receives Tencent XG push callbacks and turns a clicked notification into navigation. When a
 * notification is shown it broadcasts a fixed NOTIFICATION_SHOW intent. When one is clicked it
 * parses the custom-content JSON and sends users who are not logged in to LoginActivity. Otherwise
 * it picks a target screen from the "d" value, falling back to TabLessActivity through toMainPage
 * when no usable "id" is given. The remaining callbacks do nothing beyond logging.
 */
package com.dalvira.zhdd.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.activity.LoginActivity;
import com.dalvira.zhdd.activity.SliderActivity;
import com.dalvira.zhdd.activity.TabLessActivity;
import com.dalvira.zhdd.activity.SpeakForYouActivity;
import com.dalvira.zhdd.activity.StoryDetailActivity;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.Tools;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：信鸽推送消息接收器
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	private LeUser mLeUser;
	/**
	 * Created once per receiver instance and sent unchanged for every shown notification; it
	 * carries no extras, so listeners learn only that a notification appeared.
	 */
	private final Intent intent = new Intent("com.dalvira.zhdd.activity.NOTIFICATION_SHOW");

	private void show(Context context, String text) {
	}

	// 通知展示后，组装通知信息并发出广播
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}

		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());

		notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());

		notific.setActivity(notifiShowedRlt.getActivity());

		notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		context.sendBroadcast(intent);

	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
	}

	// 通知被点触的回调函数，跳转
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action type 0 is a click and 2 a dismissal; any other type leaves text empty, so an
		// empty line is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
			String customContent = message.getCustomContent();
			// Null or empty custom content skips all navigation, so the click opens nothing from
			// here.
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);
					// The login check comes before the "d" key is read, so a logged-out user lands
					// on LoginActivity whatever the payload says.
					if(LeConfig.isLogin)
					{

						// Prefers the user held by the application object and falls back to the
						// stored copy when that is null.
						mLeUser=LeXiaoXiaoBanApp.getInstance().getLeUser();
						if(mLeUser==null){
							mLeUser= Tools.restoreLeUser();
						}
						if (!obj.isNull("d")) {
							String value = obj.getString("d");
							if (Tools.isNotEmpty(value)) {
								// Branches test substrings in order and the first match wins, so a
								// value such as "cartoon_story" takes the cartoon branch; a value
								// matching none starts nothing.
								if(value.contains("cartoon"))//信息推送写的什么内容，这里就要对比着写。
								{//卡通
									// getInt throws JSONException when "id" is not numeric, which
									// the catch below turns into a logged error with no
									// navigation; an id of 0 or less opens the main page instead.
									if (obj.has("id")&& obj.getInt("id")>0){
										int itemId=obj.getInt("id");
										Intent intent=new Intent();
										intent.setClass(context, StoryDetailActivity.class);
										intent.putExtra("id",itemId);
										// NEW_TASK is required because the receiver's context is
										// not an Activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}else {
										toMainPage(context);
									}
								}else if(value.contains("radio"))//电台
								{
									if (obj.has("id")&& obj.getInt("id")>0){
										int itemId=obj.getInt("id");
										Intent intent=new Intent();
										intent.setClass(context, StoryDetailActivity.class);
										intent.putExtra("id",itemId);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}else {
										toMainPage(context);
									}
								}else if (value.contains("story"))//故事
								{
									if (obj.has("id")&& obj.getInt("id")>0){
										int itemId=obj.getInt("id");
										// Story items open through SliderActivity.toDubDetail
										// rather than StoryDetailActivity.
										SliderActivity.toDubDetail(context, itemId);
									}else {
										toMainPage(context);
									}
								}
								else if (value.contains("h5") || value.contains("H5"))//跳转H5 地址
								{
									// Here "id" carries a URL string, passed to SliderActivity as
									// the "link" extra.
									if (obj.has("id")&&Tools.isNotEmpty(obj.getString("id"))){
										String targetUrl=obj.getString("id");
										Intent it = new Intent(context,SliderActivity.class);
										it.putExtra("link", targetUrl);
										it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(it);
									}else{
										toMainPage(context);
									}
								}

								else if(value.contains("discovery_sound"))//跳转隔墙有耳
								{

									// Opens the voice screen first, then broadcasts
									// sound_msg_received so components already listening can
									// react.
									Intent it = new Intent(context,SpeakForYouActivity.class);
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(it);

									//广播通知收到了语音消息
									Intent intent=new Intent("sound_msg_received");
									context.sendBroadcast(intent);

								}

							}
							Log.d(LogTag, "get custom value:" + value);
						}
					}else{
						Intent it = new Intent(context,LoginActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}

				} catch (JSONException e) {
					Log.e(LogTag, e.toString());
					// Returning here skips the final log of the click text.
					return;
				}
			}
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		Log.d(LogTag, text);
	}

	private void toMainPage(Context ctx) {
		Intent it = new Intent(ctx, TabLessActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
								 XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// An errorCode of 0 marks success; any other code is appended to the logged failure text.
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 消息到达的回调函数
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Only the "d" value of the payload is inspected and logged; a malformed payload prints
		// its stack trace and still reaches the final log.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("d")) {
					String value = obj.getString("d");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
	}
}
