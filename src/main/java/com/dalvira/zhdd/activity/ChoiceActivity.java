/*
 * Shows the albums of one category in a grid and opens album details on tap. The static loadAlbums
 * fetches the first page of up to 50 albums filtered by one parameter name and value, then hands
 * the parsed list to the listener in the result callback. A failed request, a parse error or a
 * null list means the listener is never called. Because the filter name is a parameter, the same
 * request works for any single filter.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.SelectionAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CartoonVo;
import com.dalvira.zhdd.model.CategoryItem;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个分类（categoryitem）的专辑，点一个打开专辑详情
 */
public class ChoiceActivity extends BaseActivity {
	@InjectView(id = R.id.choice_grid)
	private GridView mGrid;

	/**
	 * Shared with the adapter and filled when the albums arrive.
	 */
	private final ArrayList<CartoonVo> mAlbums = new ArrayList<CartoonVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_layout);
		// The categoryitem extra is required: its name titles the page and its id is the filter
		// value.
		final CategoryItem category = (CategoryItem) getIntent().getSerializableExtra("categoryitem");
		setTitle(category.name);
		mGrid.setAdapter(new SelectionAdapter(this, mAlbums));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The album id at the tapped position is passed as the id extra.
				startActivity(new Intent(ChoiceActivity.this, StoryDetailActivity.class).putExtra("id", mAlbums.get(position).id));
			}
		});
		loadAlbums(this, "category_id", category.id, new AlbumsListener() {
			@Override
			public void onAlbums(ArrayList<CartoonVo> albums) {
				mAlbums.addAll(albums);
				((SelectionAdapter) mGrid.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	public interface AlbumsListener {
		void onAlbums(ArrayList<CartoonVo> albums);
	}

	/** 按一个条件（分类或类别）取第一页专辑 */
	public static void loadAlbums(Activity activity, final String filter, final Object value, final AlbumsListener listener) {
		new CustomAsyncTask(activity, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity aty) {
				LeUser lu = com.dalvira.zhdd.LeXiaoXiaoBanApp.getInstance().getLeUser();
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				// When no user is restored, sno is sent as null.
				param_.put("sno", lu == null ? null : lu.sno);
				param_.put(filter, value);
				param_.put("page", 1);
				param_.put("page_size", 50);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/album", param_, "GET");
			}

			@Override
			public void onRecieveData(Activity aty, ResponseResult rst) {
				if (rst.isSuccess()) {
					try {
						ArrayList<CartoonVo> albums = JsonSerializer.getInstance().deserialize(
								new JSONObject(rst.data).optString("data"), ArrayList.class, CartoonVo.class);
						if (albums != null) {
							listener.onAlbums(albums);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).execute();
	}
}
