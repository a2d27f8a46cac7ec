/*
 * A home-screen tab whose content depends on its position argument. buildTiles fills a grid of
 * entry tiles for each position, and for positions 1 and 5 loadContent also fills a second grid
 * from the network. refresh rebuilds the tiles and their icon and label maps, updates the adapter,
 * and shows the empty text only when both grids are empty. Tapping a tile starts a copy of its
 * intent for a result, and a returned AlbumItem opens that episode's story detail. Position 4 also
 * listens for the "modifybookinfo" broadcast to relist recent books.
 */
package com.dalvira.zhdd.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.AbilityTestExplainActivity;
import com.dalvira.zhdd.activity.BabyCalenderActivity;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.activity.ChoiceActivity;
import com.dalvira.zhdd.activity.ExpandListActivity;
import com.dalvira.zhdd.activity.GoodHabitActivity;
import com.dalvira.zhdd.activity.PrivateStoryActivity;
import com.dalvira.zhdd.activity.QinziYouXiActivity;
import com.dalvira.zhdd.activity.SpeakForYouActivity;
import com.dalvira.zhdd.activity.StoryDetailActivity;
import com.dalvira.zhdd.adapter.RadioCategoryGridViewAdapter;
import com.dalvira.zhdd.adapter.SelectionAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CartoonVo;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.RadioCategoryItem;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.activity.BreathLightActivity;
import com.dalvira.zhdd.activity.ChengyuActivity;
import com.dalvira.zhdd.activity.ConnectWifiActivity2;
import com.dalvira.zhdd.activity.DevicePropertyActivity;
import com.dalvira.zhdd.activity.MuLuActivity;
import com.dalvira.zhdd.activity.OnLineBookActivity;
import com.dalvira.zhdd.activity.SubItemCategoryActivity;
import com.dalvira.zhdd.model.AlbumItem;
import com.dalvira.zhdd.model.BookItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的一个标签页：一格一个入口，点击打开对应的页面
 */
public class TabFragment extends Fragment {
	/**
	 * Argument key for the tab index, written in newInstance and read in onCreate.
	 */
	private static final String ARG_POSITION = "position";
	/**
	 * Single request code for every tile launch, checked in onActivityResult.
	 */
	private static final int REQUEST_TILE = 1;

	/** 一个入口：名称、图标和打开页面的Intent */
	private static class Tile {
		final String label;
		final int icon;
		final Intent intent;

		Tile(String label, int icon, Intent intent) {
			this.label = label;
			this.icon = icon;
			this.intent = intent;
		}
	}

	private int mPosition;
	/**
	 * Kept index-aligned with mData: grid row i is mTiles.get(i), and the click handler relies on
	 * that.
	 */
	private final List<Tile> mTiles = new ArrayList<>();
	/**
	 * One map per tile, keyed "icon" and "label", which are the from-keys given to the
	 * SimpleAdapter.
	 */
	private final List<Map<String, Object>> mData = new ArrayList<>();
	private SimpleAdapter mAdapter;
	private GridView mContentGrid;
	private TextView mEmpty;

	/** 在线课本打开了新的课本时，重新列出最近的课本 */
	private final BroadcastReceiver mBookReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public static Fragment newInstance(int position) {
		TabFragment fragment = new TabFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments default to position 0.
		mPosition = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
		// Paired with the unregister in onDestroy, which applies the same position check.
		if (mPosition == 4) {
			getActivity().registerReceiver(mBookReceiver, new IntentFilter("modifybookinfo"));
		}
	}

	private void buildTiles() {
		// Cleared first, so each refresh rebuilds the tiles instead of appending duplicates.
		mTiles.clear();
		// Positions without a case, such as 5 or 6, get no tiles; position 5's content comes only
		// from loadContent.
		switch (mPosition) {
		case 0:
			category("听我讲故事", R.drawable.tile_story, false);
			category("国学早启蒙", R.drawable.tile_guoxue, false);
			category("儿童歌谣", R.drawable.tile_song, false);
			category("背唐诗", R.drawable.tile_poem, false);
			category("右脑识字", R.drawable.tile_shizi, false);
			category("幼儿学单词", R.drawable.tile_words, true);
			break;
		case 1:
			// The extra is set on the intent stored in the tile, which add returns.
			add("经典绘本", R.drawable.tile_huiben, ExpandListActivity.class).putExtra("TabFragment", true);
			break;
		case 2:
			category("古诗欣赏", R.drawable.tile_poem, false);
			category("世界名著", R.drawable.tile_book, false);
			category("成语典故", R.drawable.tile_guoxue, false);
			category("脑筋急转弯", R.drawable.tile_riddle, false);
			add("成语学习", R.drawable.tile_chengyu, ChengyuActivity.class);
			break;
		case 3:
			add("替你发声", R.drawable.tile_speak, SpeakForYouActivity.class);
			add("配音故事", R.drawable.tile_dub, PrivateStoryActivity.class).putExtra("titles", "热门推荐");
			add("好习惯", R.drawable.tile_habit, GoodHabitActivity.class);
			add("宝宝日历", R.drawable.tile_calendar, BabyCalenderActivity.class);
			add("亲子游戏", R.drawable.tile_game, QinziYouXiActivity.class);
			add("成长测评", R.drawable.tile_test, AbilityTestExplainActivity.class);
			break;
		case 4:
			add("在线课本", R.drawable.tile_textbook, OnLineBookActivity.class);
			addRecentBooks();
			break;
		case 7:
			add("设备详情", R.drawable.tile_device, DevicePropertyActivity.class);
			add("呼吸灯", R.drawable.tile_light, BreathLightActivity.class);
			add("连接网络", R.drawable.tile_wifi, ConnectWifiActivity2.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the stored intent so callers can chain extras onto the same instance the tile
	 * launches from.
	 */
	private Intent add(String label, int icon, Class<?> target) {
		Intent intent = new Intent(getActivity(), target);
		mTiles.add(new Tile(label, icon, intent));
		return intent;
	}

	/** 最近打开的课本（在线课本记下的 clickBookInfo），一本一格 */
	private void addRecentBooks() {
		// Reads the JSON book list saved under "clickBookInfo". When Tools.isNotEmpty rejects it,
		// no book tiles are added.
		String books = LePreference.getInstance().getString("clickBookInfo");
		if (Tools.isNotEmpty(books)) {
			ArrayList<BookItem> list = JsonSerializer.getInstance().deserialize(books, ArrayList.class, BookItem.class);
			for (BookItem book : list) {
				// Each book gets a tile with the default cover, and the tile opens MuLuActivity
				// with the book as the "bookitem" extra.
				add(book.name, R.drawable.default_cover, MuLuActivity.class).putExtra("bookitem", book);
			}
		}
	}

	/** 学习分类：按名称找到分类，幼儿学单词用单词播放页 */
	private void category(String label, int icon, boolean youerdanci) {
		// The label is also the "name" extra, so renaming a tile changes the name sent to
		// SubItemCategoryActivity.
		add(label, icon, SubItemCategoryActivity.class).putExtra("name", label).putExtra("youerdanci", youerdanci);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment, container, false);
		GridView grid = (GridView) view.findViewById(R.id.tab_grid);
		mEmpty = (TextView) view.findViewById(R.id.tab_empty);
		mContentGrid = (GridView) view.findViewById(R.id.tab_content_grid);
		// Started before mAdapter exists, and refresh returns early until then. The explicit
		// refresh below covers any result that arrived earlier.
		loadContent();
		mAdapter = new SimpleAdapter(getActivity(), mData, R.layout.tab_tile,
				new String[] {"icon", "label"}, new int[] {R.id.tile_icon, R.id.tile_label});
		grid.setAdapter(mAdapter);
		// First fill of the tile grid; mData is empty before this call.
		refresh();
		// Launches a new Intent copied from the tile's intent, so extras added by the opened page
		// never touch the stored one. Launching for a result lets a chosen episode come back.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 经典绘本把选中的一集作为结果交回来
				startActivityForResult(new Intent(mTiles.get(position).intent), REQUEST_TILE);
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only OK results whose "selectdata" extra is an AlbumItem; any other result is
		// ignored.
		if (requestCode == REQUEST_TILE && resultCode == Activity.RESULT_OK && data != null
				&& data.getSerializableExtra("selectdata") instanceof AlbumItem) {
			AlbumItem episode = (AlbumItem) data.getSerializableExtra("selectdata");
			// Opens the episode's album positioned at its sort number.
			startActivity(new Intent(getActivity(), StoryDetailActivity.class).putExtra("id", episode.album_id)
					.putExtra("sort", episode.sort));
		}
	}

	/** 切换到这个标签页时刷新 */
	public void onPageSelect(int position) {
		// The position argument is ignored; the tabs rebuild for their own mPosition.
		refresh();
	}

	private void refresh() {
		// mAdapter is null until onCreateView, so a broadcast or page select that comes earlier
		// does nothing.
		if (mAdapter == null) {
			return;
		}
		buildTiles();
		mData.clear();
		for (Tile tile : mTiles) {
			Map<String, Object> item = new HashMap<>();
			item.put("icon", tile.icon);
			item.put("label", tile.label);
			mData.add(item);
		}
		mAdapter.notifyDataSetChanged();
		// The empty text shows only when there are no tiles and the content grid has no adapter or
		// an empty one. For example, position 5 shows it until the albums load and hides it once a
		// non-empty list is set.
		mEmpty.setVisibility(mTiles.isEmpty() && (mContentGrid.getAdapter() == null
				|| mContentGrid.getAdapter().isEmpty()) ? View.VISIBLE : View.GONE);
	}

	/** 故事儿歌页列出电台分类，精彩动画页列出动画专辑 */
	private void loadContent() {
		// Position 1 loads radio categories, position 5 loads cartoon albums, and the other
		// positions load nothing.
		if (mPosition == 1) {
			new CustomAsyncTask(getActivity(), new IAsyncTask() {
				@Override
				public ResponseResult doInbackground(Activity aty) {
					LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
					HashMap<String, Object> param_ = new HashMap<String, Object>();
					// "sno" is null when no user is logged in.
					param_.put("sno", lu == null ? null : lu.sno);
					param_.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/catalog/radio/collection", param_, "GET");
				}

				@Override
				public void onRecieveData(Activity aty, ResponseResult rst) {
					// A failed response gives null, which leaves the content grid as it is.
					ArrayList<RadioCategoryItem> list = rst.isSuccess() ? JsonSerializer.getInstance()
							.<ArrayList<RadioCategoryItem>>deserialize(rst.data, ArrayList.class, RadioCategoryItem.class) : null;
					// The refresh after setting the adapter updates the empty text to match the
					// new content.
					if (list != null && mContentGrid != null) {
						mContentGrid.setAdapter(new RadioCategoryGridViewAdapter(aty, list));
						refresh();
					}
				}
			}).execute();
		} else if (mPosition == 5) {
			ChoiceActivity.loadAlbums(getActivity(), "catalog", "cartoon", new ChoiceActivity.AlbumsListener() {
				@Override
				public void onAlbums(final ArrayList<CartoonVo> albums) {
					// Casts the host activity to BaseActivity, so this tab must be hosted by one.
					mContentGrid.setAdapter(new SelectionAdapter((BaseActivity) getActivity(), albums));
					mContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Grid positions are used directly as indexes into albums.
							startActivity(new Intent(getActivity(), StoryDetailActivity.class).putExtra("id", albums.get(position).id));
						}
					});
					refresh();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Mirrors the registration made in onCreate for position 4.
		if (mPosition == 4) {
			getActivity().unregisterReceiver(mBookReceiver);
		}
		super.onDestroy();
	}
}
