/*
 * Keeps a TCP link to the device alive on a background thread and turns what it reads into
 * listener callbacks and broadcasts. run loops while isStart is set: it reconnects through
 * TCPClient when the link is down, then calls readSocket, which waits on TCPClient's selector.
 * readSocket joins partial reads into NUL-terminated frames and hands each one to handleAct.
 * handleAct switches on the frame's "code" and sends results to the DeviceStateListener,
 * DownloadStateListener and OnDataReceivedListener collections held by SocketThreadManager. The
 * static kickOffline flag is shared by every instance; once a kick message sets it, run neither
 * reconnects nor reads, because nothing in this class clears it.
 */
package com.dalvira.zhdd.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.model.DownloadProgress;
import com.dalvira.zhdd.model.DownloadStateModel;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SocketMachineInfo;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketInputThread extends Thread {
	/**
	 * Loop condition of run. It is checked only between readSocket calls, and readSocket can block
	 * inside select, so setStart(false) takes effect only after that call returns.
	 */
	private boolean isStart = true;
	static final String TAG = SocketInputThread.class.getSimpleName();
	/**
	 * Frame terminator for both directions: readSocket splits incoming text on it, and
	 * requestDeviceDetails appends it to outgoing JSON.
	 */
	char separator = '\0';
	// Bytes after the last separator read so far: the start of a frame that the next read ends.
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private static String tag = "socket";
    private Context context;
    Intent status ;
    /**
     * Static and public, so one kick stops every instance. It is set by the code 102 "connect"
     * frame with a phone number that does not match, and by code -3 with "close". No code in this
     * class sets it back to false.
     */
    public static boolean kickOffline = false;
    int allpage;
    int page;
    int size;
    String tel;
    public SocketInputThread() {
        context = LeXiaoXiaoBanApp.getAppContext();
        // One Intent reused for every status broadcast. readSocket puts flag_online=2 on it each
        // time Const.connectF changes to 2.
        status = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
    }
    
    public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	@Override
	public void run() {
		// When the network is unavailable or kickOffline is set, this loop keeps running but
		// neither connects nor reads.
		while (isStart) {
			if (Tools.isNetworkAvailable(context)) {
				// Each pass that finds the link down calls reConnect and then sleeps 3000 ms
				// before readSocket tries the selector.
				if (!TCPClient.instance().isConnect() && !kickOffline) {
					TCPClient.instance().reConnect();
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!kickOffline) {
					readSocket();
				}
			}
		}
	}
	
	public void readSocket(){
			// A null selector means TCPClient has no open channel yet. The method returns, and run
			// tries to connect again on its next pass.
			Selector selector = TCPClient.instance().getSelector();
			if(selector==null) {
				return;
			}
		   try {
			// select blocks until a registered channel is ready. The outer loop ends when select
			// returns 0 or throws, and either way control goes back to run.
			while(selector.select()>0){  
		    	  
		       Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();  	  
		       while(keyIterator.hasNext()){  
		        SelectionKey sk = keyIterator.next();  	  
		         if(sk.isReadable()){  //如果先接收数据
		         SocketChannel sc = (SocketChannel)sk.channel();  	  
		         // One read takes at most 10240 bytes. Only the bytes up to the last separator are
		         // decoded; the rest waits in pending, so a frame that is longer or arrives split
		         // is joined with the reads that end it.
		         ByteBuffer buffer = ByteBuffer.allocate(10240);//将数据先读进ByteBuffer            	  
		         int count = 0;
		         try {
					// If read throws, count stays 0 and the buffer position stays 0. Nothing is
					// appended, and since pending never holds a separator, end scans down to 0 and
					// nothing is decoded.
					count = sc.read(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
		         // The peer closed the connection: the socket is closed, and the run loop connects
		         // again.
		         if (count < 0) {
		        	 pending.reset();
		        	 TCPClient.instance().closeTCPSocket();
		        	 return;
		         }
		         // buffer.position() is the number of bytes this read stored, so only fresh bytes
		         // are appended after the carried-over tail.
		         pending.write(buffer.array(), 0, buffer.position());
		         byte[] bytes = pending.toByteArray();
		         int end = bytes.length;
		         // Scans back to just past the last separator. Example: pending holds "AB" and the
		         // read brings "C\0D", so bytes is "ABC\0D" and end is 4. "ABC\0" is decoded and
		         // "D" goes back into pending.
		         while (end > 0 && bytes[end - 1] != separator) {
		        	 end--;
		         }
		         pending.reset();
		         pending.write(bytes, end, bytes.length - end);
		         // Wraps only the complete-frame prefix 0..end, so a multi-byte UTF-8 character
		         // cut at the end of a read is not decoded until its remaining bytes arrive.
		         buffer = ByteBuffer.wrap(bytes, 0, end);
		         try {  
		             //创建缓存数据，获取缓存数据  
		             String receivedString=Charset.forName("UTF-8").newDecoder().decode(buffer).toString();  
		             
		             // The string is empty when this read held no separator, for example when a
		             // frame is still arriving. Then nothing is dispatched.
		             if(!receivedString.equals("")){
		            	 System.out.println("=======xxb===receivedString======"+receivedString);
		            	 
		            	 // This is a plain substring test on the whole decoded chunk, so a text
		            	 // value anywhere that contains "connect" also refreshes
		            	 // LeConfig.lasttime.
		            	 if(receivedString.contains("heartbeat")||receivedString.contains("connect")){ 
		            		 LeConfig.lasttime = System.currentTimeMillis();
		            	 }
		            	 
		            	 // The broadcast goes out only when the state changes to 2. Setting
		            	 // Const.connectF right after stops every later read from repeating it.
		            	 if(Const.connectF != 2){
		            		 System.out.println("====xxb===Const.connectF===="+Const.connectF);
		            		 status.putExtra("flag_online", 2);
							 context.sendBroadcast(status);
							 Const.connectF = 2;
		            	 }
		            	 
		            	 // Frames are NUL-terminated, the same '\0' that requestDeviceDetails
		            	 // appends. String.split drops trailing empty strings, so "A\0B\0" gives
		            	 // two frames.
		            	 String[] received = receivedString.split(String.valueOf(separator));
		    			 	for(int i = 0;i < received.length;i++){
		    			 		// Each piece is parsed on its own. An empty piece, as between two
		    			 		// consecutive separators, makes new JSONObject throw inside
		    			 		// handleAct, and that exception is only logged.
		    			 		handleAct(received[i].replace(String.valueOf(separator), ""));
		    			 	}
		             }
		         } catch (CharacterCodingException e) {  
		             e.printStackTrace();  
		         }  
		         buffer.clear();  
		         try {
					// Keys in the selected set are not removed by the selector itself. Removing
					// the key here lets the next select report it again only when new data
					// arrives. A key cancelled by a socket close throws CancelledKeyException,
					// which is caught here.
					sk.interestOps(SelectionKey.OP_READ);
					selector.selectedKeys().remove(sk);
				} catch (CancelledKeyException e) {
					e.printStackTrace();
				}
		       }  	  
		      }  
		     }  
			} catch (IOException e1) {
				e1.printStackTrace();
			}catch (ClosedSelectorException e1) {
				e1.printStackTrace();
			}catch (CancelledKeyException e2) {
				e2.printStackTrace();
			}
		}
	
	
	/**
	 * Both branches deserialize the whole frame data into SocketMachineInfo and broadcast it as
	 * "device.details.update.event". Only frames with an "update" key also fire onUpgrade. If
	 * deserialization returns null, no listener is called and nothing is broadcast.
	 */
	private void parseMachineInfo(JSONObject jsonObject) {
		if (jsonObject.has("update")) {
			SocketMachineInfo sMInfo = JsonSerializer.getInstance().deserialize(jsonObject.toString(),SocketMachineInfo.class);
			if (null != sMInfo) {
				if(null != SocketThreadManager.getInstance().getDeviceStateListeners()){
					// onUpgrade fires only while SocketThreadManager's mDeviceHasUpgraded flag is
					// false. The flag is set right after, so later "update" frames to the same
					// manager skip it but still report power.
					if(!SocketThreadManager.getInstance().mDeviceHasUpgraded){
						Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();  	  
						while(dslIterator.hasNext()){  
							DeviceStateListener dsl=dslIterator.next();
							dsl.onUpgrade(sMInfo.update);
						}
						SocketThreadManager.getInstance().mDeviceHasUpgraded = true;
					}
	
					if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
						Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();  	  
						while(dslIterator.hasNext()){  
							DeviceStateListener dsl=dslIterator.next();  
							dsl.onPowerChanged(sMInfo.power);
						}
					}
				}
				Intent macInfoChangedIntent = new Intent("device.details.update.event");
				macInfoChangedIntent.putExtra("socketmachineinfo", sMInfo);
				context.sendBroadcast(macInfoChangedIntent);
			}
		}else{
			// Frames without "update", including the untyped power/discsize/usesize frames from
			// parseDeviceActionResponse, only report power and broadcast the model.
			SocketMachineInfo sMInfo = JsonSerializer.getInstance().deserialize(jsonObject.toString(),SocketMachineInfo.class);
			if(null != sMInfo){
				if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
                    if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
                        Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
                        while (dslIterator.hasNext()) {
							DeviceStateListener dsl = dslIterator.next();
							dsl.onPowerChanged(sMInfo.power);
						}
					}
				}
				
				Intent macInfoChangedIntent = new Intent("device.details.update.event");
				macInfoChangedIntent.putExtra("socketmachineinfo", sMInfo);
				context.sendBroadcast(macInfoChangedIntent);
			}
		}
	}
	/**
	 * request device detail information from the device
	 */
	public void requestDeviceDetails() {
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("code", 202);
			dataJson.put("act", "machineinfo");
			// Sends {"code":202,"act":"machineinfo"} terminated by '\0'. A reply whose data type
			// is "machineinfo" comes back through code 102 and parseDeviceActionResponse to
			// parseMachineInfo. handleAct calls this right after a code 100 "connect" result.
			TCPClient.instance().sendMsg( dataJson.toString() + '\0');
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called with the "data" object of a code 120 frame. Its "stream" string goes to every
	 * listener's onReceivedVoiceMessage, and without that key nothing happens.
	 */
	private void parseVoiceMessageResponse(JSONObject jsonObject) {
		String voiceUrl = null;
		if (jsonObject.has( "stream")) {
			try {
				voiceUrl = jsonObject.getString("stream");
				if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
					Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();  	  
					while(dslIterator.hasNext()){  
						DeviceStateListener dsl=dslIterator.next();
						dsl.onReceivedVoiceMessage(voiceUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Routes a code 102 data object by its "type" string. Types with no branch of their own fall
	 * through to parseOtherInfo. Objects with no "type" are treated as machine info if they carry
	 * power, discsize and usesize, and as NoType otherwise.
	 */
	private void parseDeviceActionResponse(JSONObject jsonObject) {
		if (jsonObject.has( "type")) {
			try {
				String actionType = "";
				actionType = jsonObject.getString("type");
				/**
				 * jsonObject's values may be some type, such as cartoon, story, radio, dub, mine_story,book  and so on,
				 * so split them.
				 */
				if ("cartoon".equals(actionType) || "story".equals(actionType) || "dub".equals(actionType) || "mine_story".equals(actionType) || "book".equals(actionType)|| "education".equals(actionType)) {
					Log.e(TAG, "video data info from device===>" + jsonObject.toString());
					parseCartoonInfo(jsonObject);
				} else if ("machineinfo".equals(actionType)) {
					Log.e(TAG, "machineinfo data info from device===>" + jsonObject.toString());
					parseMachineInfo(jsonObject);
				} else if("radio".equals(actionType)){
					Log.e(TAG, "radio data info from device===>" + jsonObject.toString());
					parseRadioInfo(jsonObject);
				} else if("pre".equals(actionType)){
			        if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
	                    Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();  	  
	                    while(dslIterator.hasNext()){  
	                            DeviceStateListener dsl=dslIterator.next();
	                            dsl.onPlayPrevFailed();
	                    }
			        }
				}else if("next".equals(actionType)){
			        if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
	                    Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();  	  
	                    while(dslIterator.hasNext()){  
	                            DeviceStateListener dsl=dslIterator.next();
	                            dsl.onPlayNextFailed();
	                    }
			        }
				}else if("downloadstate".equals(actionType)){
					parseDownloadStateInfo(jsonObject);
				}else if("getdownloadlist".equals(actionType)){
					parseDownloadListInfo(jsonObject);
				}else if("downloadsize".equals(actionType)){
					if(jsonObject.has("size")){
						if (null != SocketThreadManager.getInstance().getDownloadStateListener()){
							Iterator<DownloadStateListener> dslIterator = SocketThreadManager.getInstance().getDownloadStateListener().iterator();
							while(dslIterator.hasNext()){
								DownloadStateListener dsl = dslIterator.next();
								// If "size" is not a number, getInt throws. The JSONException
								// stops notification at that listener and is caught below.
								dsl.downLoadSize(jsonObject.getInt("size"));
							}
						}
					}
				}else {
					Log.e(TAG, "other data info from device===>" + jsonObject.toString());
					parseOtherInfo(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (jsonObject.has("power")&& jsonObject.has("discsize")&&jsonObject.has("usesize")) {
			parseMachineInfo(jsonObject);
		}else {
			parseNoTypeInfo(jsonObject);
		}
	}
	
    /**
     * Handles the "getdownloadlist" type. The whole object is deserialized into DownloadStateModel
     * and handed to every DownloadStateListener.
     */
    private void parseDownloadListInfo(JSONObject jsonObject){
    	DownloadStateModel data = JsonSerializer.getInstance().deserialize(jsonObject.toString(), DownloadStateModel.class);
    	if (null != SocketThreadManager.getInstance().getDownloadStateListener()){
    		Iterator<DownloadStateListener> dslIterator = SocketThreadManager.getInstance().getDownloadStateListener().iterator();
    		while(dslIterator.hasNext()){
    			DownloadStateListener dsl = dslIterator.next();
    			dsl.onDownloadList(data);
    		}
    	}
    }

	
	/**
	 * method for not type
	 * @param jsonObject
	 */
	 private void parseNoTypeInfo(JSONObject jsonObject) {
	        // The type is MediaType.NoType. A missing or unknown PlayState gives PlayState.None,
	        // and listeners get the raw object to read their own fields.
	        try {
	            String playStatus = "";
	            if (jsonObject.has("PlayState")) {
	                playStatus = jsonObject.getString("PlayState");
	            }
	            PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
	            playState = getPlayStateByString(playStatus);
                if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
					Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
					while (dslIterator.hasNext()) {
						DeviceStateListener dsl = dslIterator.next();
						dsl.onPlayMedia(playState, MediaType.NoType, jsonObject);
					}
				}
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

	
	/**
	 * method for other
	 * @param jsonObject
	 */
	 private void parseOtherInfo(JSONObject jsonObject) {
	        // Same as parseNoTypeInfo but for typed frames with no dedicated branch, reported as
	        // MediaType.OtherType.
	        try {
	            String playStatus = "";
	            if (jsonObject.has("PlayState")) {
	                playStatus = jsonObject.getString("PlayState");
	            }
	            PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
	            playState = getPlayStateByString(playStatus);
                if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
					Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
					while (dslIterator.hasNext()) {
						DeviceStateListener dsl = dslIterator.next();
						dsl.onPlayMedia(playState, MediaType.OtherType, jsonObject);
					}
				}
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	 
	 private void parseRadioInfo(JSONObject jsonObject){
		   try {
	            String playStatus = "";
	            if (jsonObject.has("PlayState")) {
	                playStatus = jsonObject.getString("PlayState");
	            }
	            PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
	            playState = getPlayStateByString(playStatus);
                if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
					Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
					while (dslIterator.hasNext()) {
						DeviceStateListener dsl = dslIterator.next();
						dsl.onPlayMedia(playState, MediaType.Radio, jsonObject);
					}
				}
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	 }
	 /**
	  * Used for cartoon, story, dub, mine_story, book and education. A VideoId of -1 suppresses
	  * the callback entirely. A missing VideoId does not, and a missing PlayState leaves the state
	  * at None.
	  */
	 private void parseCartoonInfo(JSONObject jsonObject) {
	        try {
	            if (jsonObject.has("VideoId")) {
	                int videoId = jsonObject.getInt("VideoId");
	                if (videoId == -1) {
	                    return;
	                }
	            }

	            PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
	            if (jsonObject.has("PlayState")) {
	                String playStatus = jsonObject.getString("PlayState");
	                playState = getPlayStateByString(playStatus);
	            }
                if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
					Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
					while (dslIterator.hasNext()) {
						DeviceStateListener dsl = dslIterator.next();
						dsl.onPlayMedia(playState, MediaType.Collection, jsonObject);
					}
				}
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	 
	 /**
	  * Only logs. handleAct passes the whole frame here, so "type" is read from the top level, not
	  * from "data".
	  */
	 private void parseHeartbeat(JSONObject jsonObject){
	        if (jsonObject.has("type")) {
	            try {
	                String connectResult = jsonObject.getString("type");
	                Log.e(TAG, "Heartbeat ====>" + connectResult);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	 
	    /**
	     * Only logs the "type" of a code 200 data object. No state or listener is changed.
	     */
	    private void parseConnection(JSONObject jsonObject) {
	        if (jsonObject.has("type")) {
	            try {
	                String connectResult = jsonObject.getString("type");
	                Log.e(TAG, "Type of connection" + connectResult);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	 
	    /**
	     * Handles the "downloadstate" type by deserializing into DownloadProgress and passing it
	     * to every DownloadStateListener's onDownloadState.
	     */
	    private void parseDownloadStateInfo(JSONObject jsonObject){
	    	DownloadProgress data = JsonSerializer.getInstance().deserialize(jsonObject.toString(), DownloadProgress.class);
	    	if (null != SocketThreadManager.getInstance().getDownloadStateListener()){
	    		Iterator<DownloadStateListener> dslIterator = SocketThreadManager.getInstance().getDownloadStateListener().iterator();
	    		while(dslIterator.hasNext()){
	    			DownloadStateListener dsl = dslIterator.next();
	    			dsl.onDownloadState(data);
	    		}
	    	}
	    }


    /**
     * The match is exact and case-sensitive: only "playing", "pause" and "stop" map to a state.
     * Any other string, including "Playing" or an empty one, yields PlayState.None.
     */
    private PlayState getPlayStateByString(String playStatus) {
        if (Tools.isNotEmpty(playStatus)) {
            if ("playing".equals(playStatus)) {
                return PlayState.Playing;
            } else if ("pause".equals(playStatus)) {
                return PlayState.Pause;
            } else if ("stop".equals(playStatus)) {
                return PlayState.Stop;
            } else {
                return PlayState.None;
            }
        } else {
            return PlayState.None;
        }
    }
	
	/**
	 * Parses one frame and switches on "code". After the switch, every frame that parsed is also
	 * forwarded as raw text to OnDataReceivedListeners. A JSONException anywhere, whether from bad
	 * JSON or a field of the wrong type inside a case, skips that forwarding too.
	 */
	private void handleAct(String data) {
		Log.e(TAG,data);
		try {
			JSONObject jsonData = new JSONObject(data);
			
			// isNull is true both for a missing "code" and for JSON null. Such frames skip the
			// switch but still reach OnDataReceivedListeners.
			if(!jsonData.isNull("code")){
                switch (jsonData.getInt("code")) {
                    case 120:// 获取语音流
                    	 if(jsonData.has("data")){
                         	parseVoiceMessageResponse(jsonData.getJSONObject("data"));
                         }
                        break;
                    case 200:
                        if(jsonData.has("data")){
                            parseConnection(jsonData.getJSONObject("data"));
                        }
                        break;
                    case 102:// 推送数据
                        if(jsonData.has("data")) {
                        	// The "act" checks are substring tests applied in order, and the first
                        	// match wins. These four acts pass the whole frame, not "data", with
                        	// PlayState.None and OtherType.
                        	if(jsonData.has("act") && jsonData.getString("act").contains("bwbd")){
                        		PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
                                   if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
           							Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
           							while (dslIterator.hasNext()) {
           								DeviceStateListener dsl = dslIterator.next();
           								dsl.onPlayMedia(playState, MediaType.OtherType, jsonData);
           							}
           						}
                        	}else if(jsonData.has("act") && jsonData.getString("act").contains("fanyi")){
                        		PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
                                   if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
           							Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
           							while (dslIterator.hasNext()) {
           								DeviceStateListener dsl = dslIterator.next();
           								dsl.onPlayMedia(playState, MediaType.OtherType, jsonData);
           							}
           						}
                        	}else if(jsonData.has("act") && jsonData.getString("act").contains("chengyu")){
                        		PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
                                   if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
           							Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
           							while (dslIterator.hasNext()) {
           								DeviceStateListener dsl = dslIterator.next();
           								dsl.onPlayMedia(playState, MediaType.OtherType, jsonData);
           							}
           						}
                        	}else if(jsonData.has("act") && jsonData.getString("act").contains("njjzw")){
                        		PlayState playState = com.dalvira.zhdd.enums.PlayState.None;
                                   if (null != SocketThreadManager.getInstance().getDeviceStateListeners()) {
           							Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
           							while (dslIterator.hasNext()) {
           								DeviceStateListener dsl = dslIterator.next();
           								dsl.onPlayMedia(playState, MediaType.OtherType, jsonData);
           							}
           						}
                        	}else{
                        		// Any other act requires "data" to be a JSON object. Otherwise
                        		// getJSONObject throws and the frame is dropped at the catch.
                        		parseDeviceActionResponse(jsonData.getJSONObject("data"));
                        	}
                        }else if(jsonData.has("act") && jsonData.getString("act").contains("connect")&&jsonData.has("tel") && Tools.isNotEmpty(jsonData.getString("tel"))){
                            LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                            if(!jsonData.getString("tel").contains(lu.id)){
	                            kickOffline = true;
	                            SocketThreadManager.releaseInstance();
	                            Message msg = LeXiaoXiaoBanApp.getInstance().getmHandler()
	                                    .obtainMessage();
	                            msg.what = -5;
	                            LeXiaoXiaoBanApp.getInstance().getmHandler()
	                                    .sendMessage(msg);
                            }
                        }
                        break;
                    case 140: // 设备联网状态
						if(jsonData.isNull("data"))break;
						// Frames of 25 characters or more are ignored here. {"code":140,"data":1}
						// is 21 characters, so it sets LeConfig.isDeviceOnline to 1.
						if(data.toString().length() >= 25)break;
					    LeConfig.isDeviceOnline = jsonData.getInt("data");
						if(LeConfig.isDeviceOnline==0){
							LeXiaoXiaoBanApp.getInstance().getBaby();
							LeXiaoXiaoBanApp.getInstance().getLeUser();
				    	}
                        break;
                    case 210: // 心跳
                        if(jsonData.has("data")){
                        	parseHeartbeat(jsonData);
                        }
                        break;
                    case 100: // 连接操作成功
                        // A "type" of "connect" marks the device connected, tells listeners and
                        // then asks for machine details. Any other type value marks it
                        // disconnected. Without a "type", nothing changes.
                        if(jsonData.has("type")) {
                            String connectResult = jsonData.getString("type");
                            if ("connect".equals(connectResult)) {
                                LeConfig.isDeviceConnect=true;
                                if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
                                    Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();  	  
                                    while(dslIterator.hasNext()){  
                                        DeviceStateListener dsl=dslIterator.next();
                                        dsl.onConnectionChanged(true);
                                    }
                                }
                                requestDeviceDetails();
                            } else {
                                LeConfig.isDeviceConnect=false;
                             	if (null != SocketThreadManager.getInstance().getDeviceStateListeners()){
	                                Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
	                                while(dslIterator.hasNext()){
										DeviceStateListener dsl=dslIterator.next();
										dsl.onConnectionChanged(false);
	                                }
                                }
                            }
                        }
                        break;
                    case -3://切换用户 踢人下线
                    	// Every code -3 frame fires onRemoteLogin and releases
                    	// SocketThreadManager. Only a "data" text containing "close" sets
                    	// kickOffline, and handler message -3 is sent only when "dev" is non-empty
                    	// and does not contain this phone's device id.
                    	if(SocketThreadManager.getInstance().getDeviceStateListeners() != null){
                    		Iterator<DeviceStateListener> dslIterator = SocketThreadManager.getInstance().getDeviceStateListeners().iterator();
                    		while(dslIterator.hasNext()){
                    			DeviceStateListener dsl=dslIterator.next();
                    			dsl.onRemoteLogin();
                    		}
                    	}
						SocketThreadManager.releaseInstance();
                		if(jsonData.has("dev") && jsonData.has("data")){
                    		if(Tools.isNotEmpty(jsonData.getString("data")) && jsonData.getString("data").contains("close")){
	                			kickOffline = true;
                    			String devId = jsonData.getString("dev");
                    			if(Tools.isNotEmpty(devId) && !devId.contains(Tools.getDeviceId(LeXiaoXiaoBanApp.getAppContext()))){
                    				Message msg = LeXiaoXiaoBanApp.getInstance().getmHandler()
                    						.obtainMessage();
                    				msg.what = -3;
                    				LeXiaoXiaoBanApp.getInstance().getmHandler()
                    				.sendMessage(msg);
                    			}
                    		}
                    	}
                    	break;
                    default:
                        break;
                }
			}

            // Listeners get the original frame text, whatever its code and whether or not a case
            // handled it.
            if(null != SocketThreadManager.getInstance().getOnDataReceivedListener()){
                Iterator<OnDataReceivedListener> dslIterator = SocketThreadManager.getInstance().getOnDataReceivedListener().iterator();
                while(dslIterator.hasNext()){
                    OnDataReceivedListener dsl=dslIterator.next();
                    dsl.onDataReceived(data.toString());
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
