/*
 * Shows one system message passed in the intent under MessageItem, filling the title, time and
 * content views from it right away. It then requests the same message by id on an io thread, using
 * the logged-in user's sno. Replies are filtered down to non-null successful results and delivered
 * on the main thread, where the subscriber only calls isSuccess and updates no view, so the screen
 * keeps the text taken from the intent.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.LeSysMessage;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

@SuppressLint("SetJavaScriptEnabled")
public class MessageDetailsActivity extends BaseActivity {
	@InjectView(id = R.id.main)
	private LinearLayout main;
	@InjectView(id = R.id.title)
	private TextView title;
	@InjectView(id = R.id.content)
	private TextView content;
	@InjectView(id = R.id.time)
	private TextView time;
	private LeSysMessage item;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetails);
		setTitle("消息详情");
		initialize();
		initialView();
		initialListener();
		requestDatas();
	}

	private void initialize() {
		// The extra must be present: if it is missing, item is null, the setText calls below
		// throw, and requestDatas would also fail on item.id.
		item = (LeSysMessage) getIntent().getSerializableExtra("MessageItem");
		title.setText(item.title);
		time.setText(item.created_at);
		content.setText(item.content);
	}

	private void initialView() {

	}

	private void initialListener() {

	}

	private void requestDatas() {
		// Async.start runs this function once on subscription; the user must already be set in the
		// app singleton, because its sno is read without a null check.
		Async.<ResponseResult> start(new Func0<ResponseResult>() {
			@Override
			public ResponseResult call() {
				LeUser user = LeXiaoXiaoBanApp.getInstance().getLeUser();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("sno", user.sno);
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/message/" + item.id, params, "GET");
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<ResponseResult, Boolean>() {
			@Override
			public Boolean call(ResponseResult response) {
				// Lets through only a non-null response for which Tools.isNotEmpty holds and
				// isSuccess is true; any other reply is dropped, so the subscriber never receives
				// a failed response.
				return null != response ? (Tools.isNotEmpty(response) ? response.isSuccess() : false) : false;
			}
		}).doOnCompleted(new Action0() {
			@Override
			public void call() {
				
			}
		}).subscribe(new Action1<ResponseResult>() {
			@Override
			public void call(ResponseResult response) {
				response.isSuccess();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
