/*
 * Shows the albums of one category as groups of an expandable list and loads each album's episodes
 * only when its group is tapped. onCreate takes the category from the intent extra, or, when the
 * TabFragment flag is set, finds it through parseJsonArray in a category list read from the cache
 * or the network. loadData then fetches the albums into mArrayList and calls setView to attach the
 * adapter. A group click calls getEpisode, which refills the one episode list that every group
 * shares and then expands that group. The expand listener collapses every other group, so the
 * shared list appears under one group at a time. A child click returns the chosen AlbumItem as the
 * activity result and finishes.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.AlbumItem;
import com.dalvira.zhdd.model.CartoonVo;
import com.dalvira.zhdd.model.CategoryItem;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.RadioCategoryItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.ACache;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandListActivity extends BaseActivity {
	/**
	 * Category whose albums are listed; its id is sent as category_id and its name is both the
	 * screen title and the cache key for the album array.
	 */
	private CategoryItem categoryItem = null;
	
	/**
	 * Group data: one CartoonVo per album, cleared and refilled by each loadData response.
	 */
	private ArrayList<CartoonVo> mArrayList = null;
	/**
	 * Episodes of the most recently fetched album, shared by all groups; getEpisode replaces its
	 * contents.
	 */
	private ArrayList<AlbumItem> mArrayListAlbum = null;
	private JSONArray jsonArr;
	/**
	 * Disk cache from ACache.get in onCreate, holding the raw category list and the album array
	 * stored under each title.
	 */
	private ACache mCache;
	private String title;
	ExpandableListView expandableListView;
	ExpandableListAdapter mAdapter = null;
	/**
	 * Set by parseJsonArray to the first matching picture-book category, then converted into
	 * categoryItem.
	 */
	RadioCategoryItem pictureBookCategory;

	/**
	 * Requests page 1 with up to 50 albums for categoryItem, turns the "data" array into CartoonVo
	 * entries and rebuilds the list view; if categoryItem is null, the request goes without
	 * category_id.
	 */
	private void loadData() {

		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					if (Tools.isNotNullStr(result.data)) {
						try {
							JSONObject json = new JSONObject(result.data);
							String datas = json.optString("data");
							final JSONArray jsonar = new JSONArray(datas);
							// The raw array is written to the cache on a separate thread so the
							// disk write does not run in the result callback.
							new Thread() {
								public void run() {
									if (jsonArr != null) {
										mCache.remove(title);
									}
									mCache.put(title, jsonar);

								};
							}.start();
							// Clearing first keeps a repeated load from appending duplicate
							// groups.
							mArrayList.clear();
							for (int i = 0; i < jsonar.length(); i++) {
								JSONObject obj = (JSONObject) jsonar.opt(i);
								if (Tools.isNotEmpty(obj.toString())) {

									CartoonVo itemVo = JsonSerializer
											.getInstance().deserialize(
													obj.toString(),
													CartoonVo.class);
									mArrayList.add(itemVo);
								}
							}
						} catch (Exception e) {
						}

						// Runs even if parsing threw partway, so the list shows whatever albums
						// were added before the exception.
						setView();
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// 在这个方法里面执行后台任务

				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();

				// Falls back to the stored user when the application object holds none; lu.sno is
				// read right after.
				if (lu == null) {

					lu = Tools.restoreLeUser();

				}

				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				if(categoryItem!=null){
				param_.put("category_id", categoryItem.id);
				
				}
				param_.put("page", 1);
				param_.put("page_size", 50);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API
						+ "/api/2.0/catalog/album", param_, "GET");
			}

		}).execute();

	}

	/**
	 * Scans the category list in order, skipping entries named 情景 or 年龄, and stops at the first
	 * name containing 经典绘本. For example, names [情景, 经典绘本故事, 经典绘本二] pick 经典绘本故事. If nothing
	 * matches, categoryItem stays as it was and no album request is made. An entry without "name"
	 * throws JSONException, which aborts the whole scan.
	 */
	private void parseJsonArray(String RadioStationActivityloadCategoryData) {
		try {
			JSONArray jsonArray = new JSONArray(
					RadioStationActivityloadCategoryData);
			int size = jsonArray.length();
			for (int i = 0; i < size; ++i) {
				JSONObject jo = (JSONObject) jsonArray.get(i);

				String name = jo.getString("name");
				
				if (!(name.equals("情景")||name.equals("年龄"))) {
					RadioCategoryItem radioCategory=JsonSerializer.getInstance().deserialize(jo.toString(), RadioCategoryItem.class);
					if(radioCategory.name.contains("经典绘本")){
						pictureBookCategory=radioCategory;
						break;
					 }
				}
				
				
			}
			if(pictureBookCategory!=null){
			categoryItem = convert2CI(pictureBookCategory);
			}
			if(categoryItem!=null){
				title=categoryItem.name;
				setTitle(categoryItem.name);
				loadData();
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies a RadioCategoryItem field by field into a CategoryItem, mapping the boolean enabled
	 * to 1 or 0.
	 */
	private CategoryItem convert2CI(RadioCategoryItem rci) {
		CategoryItem ci = new CategoryItem();
		ci.id = rci.id;
		ci.name = rci.name;
		ci.code = rci.code;
		if (rci.enabled == true) {
			ci.enabled = 1;
		} else {
			ci.enabled = 0;
		}
		ci.sort = rci.sort;
		ci.created_at = rci.created_at;
		ci.updated_at = rci.updated_at;
		ci.deleted_at = rci.deleted_at;
		ci.icon = rci.icon;
		ci.catalog = rci.catalog;
		ci.home_page = rci.home_page;

		return ci;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main22);
		mCache = ACache.get(this);
		mArrayList = new ArrayList<CartoonVo>();
		mArrayListAlbum = new ArrayList<AlbumItem>();

		Intent intent = getIntent();
		// An explicit category extra takes precedence over the TabFragment path.
		if (intent.getSerializableExtra("categoryitem") != null) {
			categoryItem = (CategoryItem) intent
					.getSerializableExtra("categoryitem");
            title=categoryItem.name;
			setTitle(categoryItem.name);
			loadData();
		}else if(( getIntent() != null && getIntent().getBooleanExtra(
				"TabFragment", false))) {

			
	        //从缓存获取栏目
	   	String RadioStationActivityloadCategoryData = mCache
				.getAsString("RadioStationActivityloadCategoryData");
		// A non-empty cached category list avoids the network request entirely.
		if (Tools.isNotEmpty(RadioStationActivityloadCategoryData)) {

			parseJsonArray(RadioStationActivityloadCategoryData);
			
		} else {
			new CustomAsyncTask(this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity activity,
						ResponseResult result) {

					if (result.isSuccess()) {

						if (Tools.isNotEmpty(result.data)) {
							// The old entry is removed before the new one is stored; 60*60*24*2 =
							// 172800, the number of seconds in two days.
							mCache.remove("RadioStationActivityloadCategoryData");
							mCache.put("RadioStationActivityloadCategoryData",
									result.data, 60 * 60 * 24 * 2);
							parseJsonArray(result.data);
						}
					}

				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();

					if (lu == null) {
						lu = Tools.restoreLeUser();
					}

					HashMap<String, Object> param_ = new HashMap<String, Object>();
					param_.put("sno", lu.sno);
					param_.put("key", "YOUR_API_KEY");
					// The category list comes from API_URL, while the album and episode requests
					// use HOST_API.
					return HttpUtils.startRequest(HttpUtils.API_URL
							+ "/api/2.0/catalog/radio/collection", param_, "GET");
				}

			}).execute();
		}
	}

	
	}

	/**
	 * Fetches page 1 with up to 50 episodes of album_id into the shared mArrayListAlbum, then
	 * expands groupPosition. On a failed response, any text in result.data is shown as a toast.
	 */
	private void getEpisode(final int album_id,final int groupPosition) {

		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					if (Tools.isNotNullStr(result.data)) {
						try {
							JSONObject json = new JSONObject(result.data);
							String datas = json.optString("data");
							final JSONArray jsonar = new JSONArray(datas);
							mArrayListAlbum.clear();
							for (int i = 0; i < jsonar.length(); i++) {
								JSONObject obj = (JSONObject) jsonar.opt(i);
								if (Tools.isNotEmpty(obj.toString())) {
									AlbumItem itemVo = JsonSerializer
											.getInstance().deserialize(
													obj.toString(),
													AlbumItem.class);
									mArrayListAlbum.add(itemVo);
								}
							}
						} catch (Exception e) {
						}
						// Expanding triggers onGroupExpand, which collapses the other groups;
						// expansion happens even if parsing stopped early.
						expandableListView.expandGroup(groupPosition);
						

					}
				} else {
					if (Tools.isNotNullStr(result.data)) {
						Toast.makeText(ExpandListActivity.this, result.data,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// 在这个方法里面执行后台任务

				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();

				if (lu == null) {

					lu = Tools.restoreLeUser();

				}

				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_API_KEY");
				param_.put("album_id", album_id);
				param_.put("page", 1);
				param_.put("page_size", 50);
				return HttpUtils.startRequest(HttpUtils.HOST_API
						+ "/api/2.0/catalog/episode", param_, "GET");
			}

		}).execute();

	}

	private void setView() {

		mAdapter = new BaseExpandableListAdapter() {
			private String[][] city = { { "郑州市", "开封市", "新乡市", "安阳市", "南阳市" },
					{ "石家庄市", "邯郸市", "保定市", "廊坊市" },
					{ "济南市", "青岛市", "日照市", "烟台市", "威海市" },
					{ "太原市", "大同市", "晋城市", "吕梁市", "长治市" } };

			TextView getTextView() {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 64);
				TextView textView = new TextView(ExpandListActivity.this);
				textView.setLayoutParams(lp);
				// 垂直居中
				textView.setGravity(Gravity.CENTER_VERTICAL);
				// 左边距
				textView.setPadding(36, 0, 0, 0);
				textView.setTextSize(20);
				textView.setTextColor(Color.BLACK);
				return textView;
			}

			@Override
			public int getGroupCount() {
				// One group per loaded album.
				return mArrayList.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return mArrayList.get(groupPosition).name;
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Positions double as ids; hasStableIds returns true, and the data only changes
				// when the whole list is reloaded.
				return groupPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// 所有分组共用当前加载的剧集列表
				return mArrayListAlbum.size();
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// Out-of-range positions return null instead of throwing.
				if (childPosition < mArrayListAlbum.size()) {
					return mArrayListAlbum.get(childPosition).album_name;
				}
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			// Builds a new row on every call, without reusing convertView: the album name with a
			// fixed left icon, plus an up arrow when expanded or a down arrow when collapsed.
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(ExpandListActivity.this);
				View v = LayoutInflater.from(ExpandListActivity.this)
						.inflate(R.layout.navigation_item, ll, false);// 他已经在外面有一个布局包着了
				ll.setOrientation(LinearLayout.HORIZONTAL);// 默认为水平方向

				TextView tv_cc = (TextView) v.findViewById(R.id.tv_cc);
				tv_cc.setText(getGroup(groupPosition).toString());

				Drawable drawableLeft = getResources().getDrawable(
						R.drawable.uncheckpic);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());

				if (isExpanded) {

					Drawable drawable = getResources().getDrawable(
							R.drawable.upgray_arrow);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_cc.setCompoundDrawables(drawableLeft, null, drawable,
							null);

				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.downgray_arrow);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_cc.setCompoundDrawables(drawableLeft, null, drawable,
							null);

				}
				ll.addView(v);
				return ll;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(ExpandListActivity.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				View v = LayoutInflater.from(ExpandListActivity.this)
						.inflate(R.layout.story_number_listitem4addhabit, ll,
								false);

				// Each row reads from the shared list by position, whatever the group.
				AlbumItem ai = mArrayListAlbum.get(childPosition);
				
						String album_name = ai.album_name;
						String name=ai.title;
						boolean favorite=ai.favorite;
						String order=""+ai.sort;
						String reslen=Tools.secToTime(ai.length);
						
				TextView storynumber = (TextView) v
                        .findViewById(R.id.storynumber);
				
				TextView storytittle = (TextView) v
                        .findViewById(R.id.storytittle);
				
				TextView view = (TextView) v
                        .findViewById(R.id.tv_storylist);
				
				

			    if (mArrayListAlbum != null && null != storynumber) {
			            // Label format: album name, episode number from sort, duration from
			            // Tools.secToTime; for example, album X with sort 3 becomes "X 第3集 (…)"
			            // with the formatted length inside the brackets.
			            storynumber.setText(album_name+" 第"+order+"集 ("+reslen+")");

			            if (Tools.isEmpty("")) {
			                storytittle.setText(name);
			            } else {
			                storytittle.setText("");
			            }

			    }

				ll.addView(v);

				return ll;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

		};

		// 通过findViewById()方法实例ExpandableListView对象
		expandableListView = (ExpandableListView) findViewById(R.id.province);
		expandableListView.setAdapter(mAdapter);
		// 去掉默认带的箭头
		expandableListView.setGroupIndicator(null);

		expandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});
		// 监听用户的点击事件
		expandableListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					// 同一时间只能有一个组处于展开的状态
					@Override
					public void onGroupExpand(int groupPosition) {
						// Closes every group except the one just opened, so the shared children
						// never appear under two groups.
						int count = expandableListView
								.getExpandableListAdapter().getGroupCount();
						for (int j = 0; j < count; j++) {
							if (j != groupPosition) {
								expandableListView.collapseGroup(j);
							}
						}
					}
				});
		
		 // 点击分组的事件
       expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
           @Override
           public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
               // A collapsed group consumes the click by returning true and only opens after
               // getEpisode's response; an expanded group returns false so the list collapses it
               // normally.
               boolean expanded = parent.isGroupExpanded(groupPosition);
               if (!expanded) {
            	   getEpisode(mArrayList.get(groupPosition).id,groupPosition);
               } else {
                   return false;
               }
               return true;

           }
	});
       
      
		// 监听子项的点击事件
		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Shows the tapped episode's album name, hands the AlbumItem back under
						// "selectdata" with RESULT_OK, and closes the screen.
						Toast.makeText(
								ExpandListActivity.this,
								mAdapter.getChild(groupPosition, childPosition)
										.toString(), Toast.LENGTH_SHORT).show();
						Intent resultIntent = new Intent();
						resultIntent.putExtra("selectdata",
								mArrayListAlbum.get(childPosition));
						setResult(RESULT_OK, resultIntent);
						// 为了向后跳转返回值

						ExpandListActivity.this.finish();
						return false;

					}

				});

	}

}
