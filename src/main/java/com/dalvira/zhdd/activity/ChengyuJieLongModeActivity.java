/*
 * Runs an idiom chain game between the child and the device. On each send, the typed
 * four-character idiom must appear in the server's list of idioms that share its first character,
 * must not have been used, and must start with the required character. The device side then
 * fetches idioms starting with the last character, plays the first unused one and sets the next
 * required character. Any failure on either side ends the round and opens the score screen with
 * both counts. The send button stays disabled from a send until the device answers.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.SpeakChengyuHistoryAdapter;
import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.enums.SpeakForYouType;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.ChengYu;
import com.dalvira.zhdd.model.SpeakChengyuItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 成语接龙：宝宝和智慧搭档轮流说成语，每个成语的第一个字是上一个成语的最后一个字。
 * 说错（不是成语、接不上或说过了）时这一轮结束，显示双方的得分
 */
public class ChengyuJieLongModeActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.list_jielong)
	private ListView mListView;
	@InjectView(id = R.id.edit_chengyu)
	private EditText mEditText;
	@InjectView(id = R.id.btn_send, click = true)
	private View mSendButton;

	/**
	 * Every idiom said this round, in the order shown; mUsed holds their texts for the repeat
	 * check.
	 */
	private final List<SpeakChengyuItem> mItems = new ArrayList<SpeakChengyuItem>();
	private final Set<String> mUsed = new HashSet<String>();
	private SpeakChengyuHistoryAdapter mAdapter;
	/** 下一个成语要接的字，一轮开始时为空 */
	private String mNextChar;
	/**
	 * Points for the child and the device; each accepted idiom adds one.
	 */
	private int mineNum;
	private int zhddNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jielong_layout);
		setTitle("接龙模式");
		mAdapter = new SpeakChengyuHistoryAdapter(this, mItems);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		final String content = mEditText.getText().toString().trim();
		// Only the length is checked here; whether it is a real idiom is decided by the server
		// list below.
		if (content.length() != 4) {
			toastShow("请输入四字成语");
			return;
		}
		mSendButton.setEnabled(false);
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity aty) {
				// The lookup is by first character, and the returned list is then searched for the
				// exact text.
				return startingWith(content.substring(0, 1));
			}

			@Override
			public void onRecieveData(Activity aty, ResponseResult rst) {
				ChengYu mine = find(rst, content);
				// The checks run in order: not found, already used, wrong first character. The
				// first one that fails picks the message. At the start of a round mNextChar is
				// null, so any first character is accepted.
				if (mine == null || mUsed.contains(content) || (mNextChar != null && !content.startsWith(mNextChar))) {
					toastShow(mine == null ? "这不是成语哦" : mUsed.contains(content) ? "这个成语说过了" : "要用“" + mNextChar + "”开头哦");
					finishRound();
					return;
				}
				add(mine, PosterType.Child);
				mineNum++;
				mEditText.setText("");
				// The last of the four characters is what the device must start with; for example,
				// 一心一意 gives 意.
				deviceTurn(content.substring(3));
			}
		}).execute();
	}

	/** 智慧搭档接上一个没说过的成语，并在设备上读出来；接不上时这一轮结束 */
	private void deviceTurn(final String first) {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity aty) {
				return startingWith(first);
			}

			@Override
			public void onRecieveData(Activity aty, ResponseResult rst) {
				ArrayList<ChengYu> list = rst.isSuccess()
						? JsonSerializer.getInstance().<ArrayList<ChengYu>>deserialize(rst.data, ArrayList.class, ChengYu.class) : null;
				if (list != null) {
					for (ChengYu item : list) {
						// Takes the first unused idiom in server order.
						if (!mUsed.contains(item.content)) {
							add(item, PosterType.Turing);
							zhddNum++;
							// The device idiom's character at index 3 becomes the character the
							// child must start with.
							mNextChar = item.content.substring(3);
							playOnDevice(item.voice);
							// The button is re-enabled only here; when the round ends, the
							// activity finishes instead.
							mSendButton.setEnabled(true);
							return;
						}
					}
				}
				toastShow("智慧搭档接不上了");
				finishRound();
			}
		}).execute();
	}

	private void add(ChengYu item, PosterType poster) {
		mUsed.add(item.content);
		mItems.add(new SpeakChengyuItem(item, SpeakForYouType.TEXT, poster));
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest entry.
		mListView.setSelection(mItems.size() - 1);
	}

	private void finishRound() {
		Intent intent = new Intent(this, ChengyuJielongChakanActivity.class);
		intent.putExtra("mineNum", mineNum);
		intent.putExtra("zhddNum", zhddNum);
		startActivity(intent);
		// The game screen is closed, so going back does not return to a finished round.
		finish();
	}

	/** 以这个字开头的成语 */
	private static ResponseResult startingWith(String first) {
		HashMap<String, Object> param_ = new HashMap<String, Object>();
		param_.put("key", "YOUR_API_KEY");
		param_.put("first", first);
		// Same endpoint as the test mode, filtered here by first character.
		return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/chengyu", param_, "GET");
	}

	private static ChengYu find(ResponseResult rst, String content) {
		ArrayList<ChengYu> list = rst.isSuccess()
				? JsonSerializer.getInstance().<ArrayList<ChengYu>>deserialize(rst.data, ArrayList.class, ChengYu.class) : null;
		if (list != null) {
			for (ChengYu item : list) {
				if (content.equals(item.content)) {
					return item;
				}
			}
		}
		return null;
	}

	/** 让设备播放一段读音 */
	private void playOnDevice(String url) {
		try {
			JSONObject data = new JSONObject().put("url", url).put("op", "").put("starttime", 0);
			// When marker is 2, the data is sent over the direct socket with code 202. Otherwise
			// the same data is wrapped as a string inside an app message and sent through the IM
			// helper.
			if (LeConfig.marker == 2) {
				SocketThreadManager.getInstance().send(data.put("code", 202).put("act", "playsingle").toString());
			} else {
				LeXiaoXiaoBanApp.getInstance().getImHelper().send(
						new JSONObject().put("code", "app").put("act", "playsingle").put("data", data.toString()).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
