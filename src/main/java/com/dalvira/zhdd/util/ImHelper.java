/*
 * Wraps the IM SDK so the app can log in, send JSON text to one peer and react to JSON text from a
 * device. init stores the credentials, creates the listener lists and registers the forced-offline
 * handler, so it must run before login or any listener registration; connect picks the
 * conversation that send writes to. setOnDataReceivedListener installs a connection listener and,
 * on its first call only, a message listener. That listener filters text elements by curMac,
 * branches on the message's code and act, fans the result out to DeviceStateListener callbacks and
 * broadcasts, then hands the raw text to every data listener. Several paths share the LeConfig
 * login and device-connect flags and the curMac field.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.activity.LoginActivity;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SocketMachineInfo;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.widget.CustomOneBtnDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImHelper
{

	private static final String TAG = ImHelper.class.getSimpleName();

	/**
	 * Credentials captured by init and read by login, which turns the two ints into strings for
	 * TIMUser but also passes mSdkAppId as an int to the SDK login.
	 */
	private int mAccountType;
	private int mSdkAppId;
	private String mIdentifier;
	private String mUserSig;

	/**
	 * Set by connect; send only delivers while this is non-null, so connect must run before send.
	 */
	private TIMConversation mSendConversation;

	/**
	 * Both lists are created in init, and the add methods and removeDeviceStateListener use them
	 * without a null check, so init must come first.
	 */
	private List<OnDataReceivedListener> mOnDataReceivedListener;
	private List<DeviceStateListener> mDeviceStateListener;

	/**
	 * Results of login and send, delivered through the public mOnIMCallbackListener field, which
	 * is null-checked before each call.
	 */
	public interface OnIMCallbackListener
	{
		void onIMLoginSuccess();

		void onIMLoginError(int code, String errMsg);

		void onIMSendSuccess();

		void onIMSendError(int code, String errMsg);
	}

	/**
	 * Each call creates new empty listener lists, so calling it again drops every listener
	 * registered before.
	 */
	public void init(Context context, int accountType, int sdkAppId, String identifier, String userSig)
	{
		TIMManager.getInstance().init(context);

		mAccountType = accountType;
		mSdkAppId = sdkAppId;
		mIdentifier = identifier;
		mUserSig = userSig;

		mOnDataReceivedListener = new ArrayList<>();
		mDeviceStateListener = new ArrayList<>();

		TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener()
		{
			// Runs when the account is taken over elsewhere: it broadcasts the logout action,
			// clears both LeConfig flags, then shows a one-button dialog; since the dialog is
			// built on the application context, its window is raised to a system alert so it can
			// appear without an activity.
			@Override
			public void onForceOffline()
			{

				Intent intent = new Intent("com.dalvira.zhdd.activity.logout");
				LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent);

				LeConfig.isLogin = false;
				LeConfig.isDeviceConnect = false;

				CustomOneBtnDialog.Builder cdb = new CustomOneBtnDialog.Builder(LeXiaoXiaoBanApp.getAppContext());
				cdb.setTitle("下线通知");
				cdb
						.setMessage("您的帐号已经在其它手机登录！如非本人操作，则密码可能已经泄露，建议修改密码后再重新登录。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				CustomOneBtnDialog cd = cdb.create();
				cd.getWindow().setType(
						(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));// 将显示窗口的类型改为系统类型
				// The login screen opens on dismiss, so any way the dialog closes leads there;
				// NEW_TASK is required to start an activity from the application context, and
				// CLEAR_TASK empties the back stack.
				cd.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						Intent toActivityIntent = new Intent(LeXiaoXiaoBanApp.getAppContext(),
								LoginActivity.class);
						toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						LeXiaoXiaoBanApp.getAppContext().startActivity(toActivityIntent);
					}
				});
				cd.show();
			}

			@Override
			public void onUserSigExpired()
			{
			}
		});
	}

	/**
	 * On success it notifies the callback, then fills curMac from the user's machine id, falling
	 * back to the baby's id.
	 */
	public void login()
	{

		TIMUser user = new TIMUser();
		user.setAccountType(String.valueOf(mAccountType));
		user.setAppIdAt3rd(String.valueOf(mSdkAppId));
		user.setIdentifier(mIdentifier);

		TIMManager.getInstance().login(mSdkAppId, user, mUserSig, new TIMCallBack()
		{
			@Override
			public void onSuccess()
			{
				Log.e(TAG, "00000000000");
				if (mOnIMCallbackListener != null)
				{
					mOnIMCallbackListener.onIMLoginSuccess();
				}

				if (LeXiaoXiaoBanApp.getInstance().getLeUser() != null && LeXiaoXiaoBanApp
						.getInstance().getLeUser().machine != null)
				{
					curMac = LeXiaoXiaoBanApp.getInstance().getLeUser().machine.id;
				}
				// The fallback runs only while curMac is empty, so a machine id, or a value kept
				// from an earlier call when user or machine is null, wins over the baby id.
				if (Tools.isEmpty(curMac))
				{
					if (LeXiaoXiaoBanApp.getInstance().getBaby() != null)
					{
						curMac = LeXiaoXiaoBanApp.getInstance().getBaby().id;
					}
				}
			}

			@Override
			public void onError(int code, String desc)
			{
				Log.e(TAG, code + desc);
				if (mOnIMCallbackListener != null)
				{
					mOnIMCallbackListener.onIMLoginError(code, desc);
				}
			}
		});
	}

	/**
	 * Id of the current device; when non-empty, incoming text is accepted only from senders whose
	 * id contains it.
	 */
	String curMac;


	public void removeDataReceivedListener(OnDataReceivedListener listener)
	{
		if (mOnDataReceivedListener != null)
		{
			mOnDataReceivedListener.remove(listener);
		}
	}

	/**
	 * Skips a listener already in the list, so registering it twice still gives one callback per
	 * message.
	 */
	public void setDataReceivedListener(OnDataReceivedListener listener)
	{
		if (!mOnDataReceivedListener.contains(listener))
		{
			mOnDataReceivedListener.add(listener);
		}
	}

	public void removeDeviceStateListener(DeviceStateListener listener)
	{
		mDeviceStateListener.remove(listener);
	}

	public void setDeviceStateListener(DeviceStateListener listener)
	{
		if (!mDeviceStateListener.contains(listener))
		{
			mDeviceStateListener.add(listener);
		}
	}

	/**
	 * Only payloads with an update key are handled; the rest are ignored. Power is reported on
	 * every such payload, while mDeviceHasUpgraded is only ever set to true, so the upgrade notice
	 * fires once for the life of this helper.
	 */
	private void parseMachineInfo(JSONObject jsonObject)
	{

		if (jsonObject.has("update"))
		{
			SocketMachineInfo sMInfo = JsonSerializer.getInstance().deserialize(
					jsonObject.toString(), SocketMachineInfo.class);
			if (sMInfo != null)
			{
				if (mDeviceStateListener != null)
				{
					// 只在第一次收到升级信息时通知监听者
					if (!mDeviceHasUpgraded)
					{
						// 设备升级消息
						if (mDeviceStateListener != null)
						{
							for (DeviceStateListener dsl : mDeviceStateListener)
							{
								dsl.onUpgrade(sMInfo.update);
							}
						}
						mDeviceHasUpgraded = true;
					}

					// 设备电量消息
					if (mDeviceStateListener != null)
					{
						for (DeviceStateListener dsl : mDeviceStateListener)
						{
							dsl.onPowerChanged(sMInfo.power);
						}
					}
				}

				// 发送设备详情更新广播
				Intent intent = new Intent("device.details.update.event");
				// Receivers of the device-details broadcast read the object back under
				// socketmachineinfo.
				intent.putExtra("socketmachineinfo", sMInfo);
				LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent);

			}


		}
	}

	boolean mDeviceHasUpgraded = false;
	private boolean mMessageListenerAdded = false;

	/**
	 * Every call adds the listener, refreshes curMac from the baby and sets a new connection
	 * listener; the message listener is added on the first call only.
	 */
	public void setOnDataReceivedListener(OnDataReceivedListener listener)
	{
		setDataReceivedListener(listener);
		if (LeXiaoXiaoBanApp.getInstance().getBaby() != null)
		{
			curMac = LeXiaoXiaoBanApp.getInstance().getBaby().id;
		}

		TIMManager.getInstance().setConnectionListener(new TIMConnListener()
		{
			@Override
			public void onConnected()
			{
			}

			@Override
			public void onDisconnected(int code, String desc)
			{
				// A disconnect is the one connection event acted on: the device is marked
				// unconnected and each device listener is told.
				LeConfig.isDeviceConnect = false;
				if (mDeviceStateListener != null)
				{
					for (DeviceStateListener dsl : mDeviceStateListener)
					{
						dsl.onNetWorkDisconn();
					}
				}
			}

			@Override
			public void onWifiNeedAuth(String s)
			{
			}
		});

		// The SDK keeps every listener it is given, so the message listener is added only once;
		// it hands each message to all the data listeners.
		if (mMessageListenerAdded)
		{
			return;
		}
		mMessageListenerAdded = true;
		TIMManager.getInstance().addMessageListener(new TIMMessageListener()
		{
			@Override
			public boolean onNewMessages(List<TIMMessage> list)
			{
				// curMac is refreshed on every batch, so a newly chosen baby's id applies before
				// any message in this batch is filtered.
				if (LeXiaoXiaoBanApp.getInstance().getBaby() != null)
				{
					curMac = LeXiaoXiaoBanApp.getInstance().getBaby().id;

				}


				for (int j = 0; j < list.size(); j++)
				{
					TIMMessage msg = list.get(j);
					for (int i = 0; i < msg.getElementCount(); ++i)
					{
						TIMElem elem = msg.getElement(i);

						// Example: with curMac "abc", sender "user_abc" passes and "user_xyz" is
						// dropped; with curMac empty, every text element passes.
						TIMElemType elemType = elem.getType();
						// 只处理文本消息；已知当前设备时只接受该设备发来的消息
						if (elemType == TIMElemType.Text
								&&(Tools.isEmpty(curMac)
										||
										(Tools.isNotEmpty(curMac)
												&&msg.getSender().contains(curMac)))
								)
						{

							TIMTextElem realElem = (TIMTextElem) elem;
							String result = realElem.getText();
							Log.e(TAG,result);

							mHandler.removeCallbacksAndMessages(null);

							// Text that is not valid JSON throws here and is only printed, yet it
							// still reaches the data listeners after this block.
							try
							{
								JSONObject jsonData = new JSONObject(result);

								// Server messages carry session events in act: Device_Login
								// answers with {code: app, act: connect, data: user id} through
								// send, which needs connect to have run, while logout and switch
								// only clear the device flag.
								if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code") && jsonData
										.getString("code").contains("server"))
								{
									String loginStr = jsonData.getString("act");
									if (Tools.isNotEmpty(loginStr) && loginStr
											.contains("Device_Login"))
									{
										JSONObject jsonObject = new JSONObject();
										LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
										if (lu != null)
										{
											try
											{
												jsonObject.put("code", "app");
												jsonObject.put("act", "connect");
												jsonObject.put("data", lu.id);
												send(jsonObject.toString());


											}
											catch (JSONException e)
											{
												e.printStackTrace();
											}
										}
									}
									else if (loginStr.contains("Device_Logout"))
									{

										LeConfig.isDeviceConnect = false;
									}
									else if (loginStr.contains("Device_APP_Connection_Switched"))
									{
										// 切换其它手机登录
										LeConfig.isDeviceConnect = false;

									}


								}
								else if (Tools.isNotEmpty(jsonData)
										&& !jsonData.isNull("code")
										&& jsonData.getString("code").contains("device")
										&& !jsonData.isNull("act"))
								{

									// Branches test act with contains, not equals, and go in this
									// order, so "heartbeat" matches the heart branch and an act
									// holding several keywords takes the first match.
									String actionType = jsonData.getString("act");
									if (Tools.isNotEmpty(actionType))
									{
										// Only this branch reads the nested data object, which is
										// then routed by its own type field.
										if (actionType.contains("videostatu"))
										{

											if (!jsonData.isNull("data"))
											{
												JSONObject realData = jsonData.getJSONObject("data");
												parseDeviceActionResponse(realData);
											}
										}
										else if (actionType.contains("heart"))
										{

											// A heartbeat is the only message that marks the
											// device connected.
											LeConfig.isDeviceConnect = true;
										}
										else if (actionType.contains("Device_APP_Connection_Switched"))
										{
											// 切换其它手机登录

											Intent intent = new Intent("com.dalvira.zhdd.activity.logout");
											// Same flow as onForceOffline with a different
											// message: broadcast logout, clear both flags, and a
											// system-alert dialog that opens the login screen when
											// dismissed.
											LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent);

											LeConfig.isLogin = false;
											LeConfig.isDeviceConnect = false;


											CustomOneBtnDialog.Builder cdb = new CustomOneBtnDialog
													.Builder(LeXiaoXiaoBanApp.getAppContext());
											cdb.setTitle("下线通知");
											cdb
													.setMessage(
															"您有其他亲友正在连接控制智慧搭档设备，请休息片刻。")
													.setPositiveButton("确定", new DialogInterface
															.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int which)
														{
															dialog.dismiss();
														}
													});
											CustomOneBtnDialog cd = cdb.create();
											cd.getWindow().setType(
													(WindowManager.LayoutParams
															.TYPE_SYSTEM_ALERT));// 将显示窗口的类型改为系统类型
											cd.setOnDismissListener(new DialogInterface
													.OnDismissListener()
											{
												@Override
												public void onDismiss(DialogInterface dialog)
												{
													Intent toActivityIntent = new Intent(
															LeXiaoXiaoBanApp.getAppContext(),
															LoginActivity.class);
													toActivityIntent.addFlags(
															Intent.FLAG_ACTIVITY_NEW_TASK |
																	Intent.FLAG_ACTIVITY_CLEAR_TOP |
																	Intent.FLAG_ACTIVITY_CLEAR_TASK);
													LeXiaoXiaoBanApp.getAppContext().startActivity
															(toActivityIntent);
												}
											});
											cd.show();



										}
										else if (actionType.contains("bwbd"))
										{
											// bwbd, fanyi, chengyu and njjzw are handled alike:
											// the whole message goes out with PlayState.None and
											// MediaType.OtherType.
											PlayState state = PlayState.None;

											if (mDeviceStateListener != null)
											{
												for (DeviceStateListener dsl : mDeviceStateListener)
												{
													dsl.onPlayMedia(state, MediaType.OtherType, jsonData);
												}
											}
										}
										else if (actionType.contains("fanyi"))
										{
											PlayState state = PlayState.None;

											if (mDeviceStateListener != null)
											{
												for (DeviceStateListener dsl : mDeviceStateListener)
												{
													dsl.onPlayMedia(state, MediaType.OtherType, jsonData);
												}
											}
										}
										else if (actionType.contains("chengyu"))
										{
											PlayState state = PlayState.None;

											if (mDeviceStateListener != null)
											{
												for (DeviceStateListener dsl : mDeviceStateListener)
												{
													dsl.onPlayMedia(state, MediaType.OtherType, jsonData);
												}
											}
										}

										else if (actionType.contains("njjzw"))
										{
											PlayState state = PlayState.None;

											if (mDeviceStateListener != null)
											{
												for (DeviceStateListener dsl : mDeviceStateListener)
												{
													dsl.onPlayMedia(state, MediaType.OtherType, jsonData);
												}
											}
										}
									}
								}

							}
							catch (JSONException e)
							{

								e.printStackTrace();
							}

							// Every accepted text element reaches every data listener as raw text,
							// whether the branches above handled it, ignored it or failed to parse
							// it; null entries are skipped.
							Iterator<OnDataReceivedListener> listenerIterator = mOnDataReceivedListener.iterator();
							while (listenerIterator.hasNext())
							{
								OnDataReceivedListener li = listenerIterator.next();
								if (li != null)
								{
									li.onDataReceived(result);
								}
							}
						}
						else if (TIMElemType.Image == elemType)
						{

						}
					}
				}
				return true;
			}
		});


	}

	/**
	 * Unlike act above, type is matched exactly: the six collection types go to parseCartoonInfo,
	 * machineinfo, radio, pre and next have their own handling, the three download types are
	 * dropped, any other type becomes OtherType, and a missing type key goes to parseNoTypeInfo.
	 */
	private void parseDeviceActionResponse(JSONObject jsonObject)
	{
		if (jsonObject.has("type"))
		{
			try
			{
				String actionType = jsonObject.getString("type");
				// Radio has its own branch below.
				if ("cartoon".equals(actionType) || "story".equals(actionType)
						|| "dub".equals(actionType) || "mine_story"
						.equals(actionType)
						|| "book".equals(actionType) || "education".equals(actionType))
				{
					Log.e(TAG, "video data info from device===>" + jsonObject.toString());
					parseCartoonInfo(jsonObject);
				}
				else if ("machineinfo".equals(actionType))
				{
					Log.e(TAG, "machineinfo data info from device===>" + jsonObject.toString());
					parseMachineInfo(jsonObject);
				}
				else if ("radio".equals(actionType))
				{
					Log.e(TAG, "radio data info from device===>" + jsonObject.toString());
					// 直接从设备获取到的音频信息
					parseRadioInfo(jsonObject);
				}
				else if ("pre".equals(actionType))
				{
					// 播放上一首

					if (mDeviceStateListener != null)
					{
						// Replies to pre and next are passed on to listeners as failed skips.
						for (DeviceStateListener dsl : mDeviceStateListener)
						{
							dsl.onPlayPrevFailed();
						}
					}
				}
				else if ("next".equals(actionType))
				{
					// 播放下一首

					if (mDeviceStateListener != null)
					{
						for (DeviceStateListener dsl : mDeviceStateListener)
						{
							dsl.onPlayNextFailed();
						}
					}
				}
				else if ("downloadstate".equals(actionType))
				{
					// 下载状态，这里不需要作处理
				}
				else if ("getdownloadlist".equals(actionType))
				{
					// 获取下载列表，这里不需要处理

				}
				else if ("downloadsize".equals(actionType))
				{
					// 已下载完成视频总大小，这里过滤，不要走另一个分支

					if (jsonObject.has("size"))
					{

					}
				}
				else
				{
					Log.e(TAG, "other data info from device===>" + jsonObject.toString());
					parseOtherInfo(jsonObject);

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			parseNoTypeInfo(jsonObject);

		}

	}

	/**
	 * PlayState is required here: getString throws when it is missing, so such a message reaches
	 * no listener.
	 */
	private void parseOtherInfo(JSONObject jsonObject)
	{
		try
		{
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if (mDeviceStateListener != null)
			{
				for (DeviceStateListener dsl : mDeviceStateListener)
				{
					dsl.onPlayMedia(state, MediaType.OtherType, jsonObject);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Matching is exact and case-sensitive: "Playing" or a null value both give None.
	 */
	private PlayState getPlayStateByString(String playState)
	{
		PlayState state = PlayState.None;
		if ("playing".equals(playState))
		{
			state = PlayState.Playing;
		}
		else if ("pause".equals(playState))
		{
			state = PlayState.Pause;
		}
		else if ("stop".equals(playState))
		{
			state = PlayState.Stop;
		}
		return state;
	}

	/**
	 * As in parseOtherInfo, a missing PlayState means no listener is called.
	 */
	private void parseRadioInfo(JSONObject jsonObject)
	{
		try
		{
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if (mDeviceStateListener != null)
			{
				for (DeviceStateListener dsl : mDeviceStateListener)
				{
					dsl.onPlayMedia(state, MediaType.Radio, jsonObject);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * PlayState is optional here: without it listeners still get the message, with None.
	 */
	private void parseCartoonInfo(JSONObject jsonObject)
	{
		try
		{
			PlayState state = PlayState.None;
			if (jsonObject.has("PlayState"))
			{
				String playState = jsonObject.getString("PlayState");
				state = getPlayStateByString(playState);
			}
			if (mDeviceStateListener != null)
			{
				for (DeviceStateListener dsl : mDeviceStateListener)
				{
					dsl.onPlayMedia(state, MediaType.Collection, jsonObject);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reached when the data object has no type key; it also needs PlayState to notify anyone.
	 */
	private void parseNoTypeInfo(JSONObject jsonObject)
	{
		try
		{
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if (mDeviceStateListener != null)
			{
				for (DeviceStateListener dsl : mDeviceStateListener)
				{
					dsl.onPlayMedia(state, MediaType.NoType, jsonObject);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A failed logout is only logged; pending handler work is dropped at once, without waiting for
	 * the result.
	 */
	public void logout()
	{
		TIMManager.getInstance().logout(new TIMCallBack()
		{
			@Override
			public void onError(int code, String desc)
			{
				Log.d(TAG, "logout failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess()
			{
			}
		});

		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * One text element per message; if addElement returns non-zero or connect has not run, it logs
	 * and returns without calling mOnIMCallbackListener.
	 */
	public void send(String msgContent)
	{
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(msgContent);
		if (msg.addElement(elem) != 0)
		{
			Log.d(TAG, "addElement failed");
			return;
		}

		if (mSendConversation != null)
		{
			mSendConversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>()
			{
				@Override
				public void onError(int code, String desc)
				{
					if (mOnIMCallbackListener != null)
					{
						mOnIMCallbackListener.onIMSendError(code, desc);
					}
					Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
				}

				@Override
				public void onSuccess(TIMMessage tIMMessage)
				{
					if (mOnIMCallbackListener != null)
					{
						mOnIMCallbackListener.onIMSendSuccess();
					}
					Log.e(TAG, "SendMsg ok");
				}
			});
		}
		else
		{
			Log.d(TAG, "addElement failed");
		}
	}

	/**
	 * Every later send goes to this one-to-one conversation until connect is called again.
	 */
	public void connect(String target)
	{
		mSendConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, target);
	}

	public boolean isTargetOnline(String macId)
	{
		return false;
	}

	/**
	 * True only when an identifier was set and the SDK's logged-in user equals it, so a different
	 * account being logged in gives false.
	 */
	public boolean isLogin()
	{
		return Tools.isNotEmpty(mIdentifier) && Tools.isNotEmpty(TIMManager.getInstance().getLoginUser()) &&
				TIMManager.getInstance().getLoginUser().equals(mIdentifier);
	}


	/**
	 * Public and set directly by callers; may be null.
	 */
	public OnIMCallbackListener mOnIMCallbackListener;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so this helper must
	 * be built on a thread that has one.
	 */
	private Handler mHandler = new Handler();
}
