/*
 * Loads the user's habit list with a GET request, lets the user toggle habits by tapping rows, and
 * on save sends the chosen ids with a PUT to the same endpoint. mPainPoints is the one list the
 * adapter reads, so loading refills it in place and taps flip item.selected on it directly.
 * saveSelection is static so the habit detail screen can save through it too. On success it
 * reopens GoodHabitActivity with CLEAR_TOP and finishes the calling screen.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.ItemListAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.PainPointItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 习惯定制：勾选要养成的习惯，也可以自定义习惯；保存后回到好习惯速成，今天的计划随之更新
 */
public class MyPainPointSelectActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so its contents are replaced with clear and addAll
	 * rather than by reassigning the field, which the adapter would not see.
	 */
	private final ArrayList<PainPointItem> mPainPoints = new ArrayList<PainPointItem>();
	private PainPointAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_painpoint_select);
		setTitle("习惯定制");
		ListView list = (ListView) findViewById(R.id.painpoint_list);
		mAdapter = new PainPointAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PainPointItem item = mPainPoints.get(position);
				// Only the model flag changes here; the row's checkbox catches up when the adapter
				// rebinds after the notify.
				item.selected = !item.selected;
				mAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_custom_habit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyPainPointSelectActivity.this, AddHabitClockActivity.class));
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are collected in list order. An empty selection still saves, sending an
				// empty ids string.
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (PainPointItem item : mPainPoints) {
					if (item.selected) {
						ids.add(item.id);
					}
				}
				saveSelection(MyPainPointSelectActivity.this, ids);
			}
		});
		loadPainPoints();
	}

	private void loadPainPoints() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("sno", user().sno);
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits", params, "GET");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// On a failed or null result the list keeps its previous contents, which are empty
				// on the first load.
				if (result != null && result.isSuccess()) {
					ArrayList<PainPointItem> list = JsonSerializer.getInstance().deserialize(result.data,
							ArrayList.class, PainPointItem.class);
					mPainPoints.clear();
					mPainPoints.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
			}
		}).execute("请检查网络连接!");
	}

	/**
	 * Prefers the user held by the application object and falls back to Tools.restoreLeUser when
	 * that is null.
	 */
	private static LeUser user() {
		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		return lu == null ? Tools.restoreLeUser() : lu;
	}

	/** 保存所选的习惯，成功后重新打开好习惯速成（其上的界面关闭） */
	static void saveSelection(final BaseActivity activity, final List<Integer> ids) {
		// The loading indicator is dismissed when the response arrives, whatever its outcome.
		activity.showloading("");
		new CustomAsyncTask(activity, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity a) {
				StringBuilder joined = new StringBuilder();
				for (Integer id : ids) {
					// Comma-joins the ids without a leading or trailing comma, so [3, 7, 12]
					// becomes "3,7,12".
					joined.append(joined.length() == 0 ? "" : ",").append(id);
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("sno", user().sno);
				params.put("ids", joined.toString());
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits", params, "PUT");
			}

			@Override
			public void onRecieveData(Activity a, ResponseResult result) {
				activity.dismissLoading();
				// A null result only closes the loading indicator, while a failed one also toasts
				// the server's text from result.data.
				if (result != null && result.isSuccess()) {
					Intent intent = new Intent(activity, GoodHabitActivity.class);
					// CLEAR_TOP reuses a GoodHabitActivity already in the stack and closes the
					// screens above it, instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				} else if (result != null) {
					activity.toastShow(result.data);
				}
			}
		}).execute("请检查网络连接!");
	}

	private class PainPointAdapter extends ItemListAdapter<PainPointItem> {
		PainPointAdapter() {
			super(MyPainPointSelectActivity.this, mPainPoints, R.layout.item_painpoint);
		}

		@Override
		protected void bind(View view, PainPointItem item) {
			// Rows are recycled, so the text and checked state are set on every bind.
			CheckBox check = (CheckBox) view.findViewById(R.id.painpoint_check);
			check.setText(item.name);
			check.setChecked(item.selected);
			((TextView) view.findViewById(R.id.painpoint_desc)).setText(item.desc_short);
		}
	}
}
