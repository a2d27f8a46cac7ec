package com.dalvira.zhdd.fragment;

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

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BreathLightActivity;
import com.dalvira.zhdd.activity.ChengyuActivity;
import com.dalvira.zhdd.activity.ConnectWifiActivity2;
import com.dalvira.zhdd.activity.DevicePropertyActivity;
import com.dalvira.zhdd.activity.MuLuActivity;
import com.dalvira.zhdd.activity.OnLineBookActivity;
import com.dalvira.zhdd.activity.SubItemCategoryActivity;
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
	private static final String ARG_POSITION = "position";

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
	private final List<Tile> mTiles = new ArrayList<>();
	private final List<Map<String, Object>> mData = new ArrayList<>();
	private SimpleAdapter mAdapter;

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
		mPosition = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
		if (mPosition == 4) {
			getActivity().registerReceiver(mBookReceiver, new IntentFilter("modifybookinfo"));
		}
	}

	private void buildTiles() {
		mTiles.clear();
		switch (mPosition) {
		case 0:
			category("听我讲故事", R.drawable.tile_story, false);
			category("国学早启蒙", R.drawable.tile_guoxue, false);
			category("儿童歌谣", R.drawable.tile_song, false);
			category("背唐诗", R.drawable.tile_poem, false);
			category("右脑识字", R.drawable.tile_shizi, false);
			category("幼儿学单词", R.drawable.tile_words, true);
			break;
		case 2:
			category("古诗欣赏", R.drawable.tile_poem, false);
			category("世界名著", R.drawable.tile_book, false);
			category("成语典故", R.drawable.tile_guoxue, false);
			category("脑筋急转弯", R.drawable.tile_riddle, false);
			add("成语学习", R.drawable.tile_chengyu, ChengyuActivity.class);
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

	private Intent add(String label, int icon, Class<?> target) {
		Intent intent = new Intent(getActivity(), target);
		mTiles.add(new Tile(label, icon, intent));
		return intent;
	}

	/** 最近打开的课本（在线课本记下的 clickBookInfo），一本一格 */
	private void addRecentBooks() {
		String books = LePreference.getInstance().getString("clickBookInfo");
		if (Tools.isNotEmpty(books)) {
			ArrayList<BookItem> list = JsonSerializer.getInstance().deserialize(books, ArrayList.class, BookItem.class);
			for (BookItem book : list) {
				add(book.name, R.drawable.default_cover, MuLuActivity.class).putExtra("bookitem", book);
			}
		}
	}

	/** 学习分类：按名称找到分类，幼儿学单词用单词播放页 */
	private void category(String label, int icon, boolean youerdanci) {
		add(label, icon, SubItemCategoryActivity.class).putExtra("name", label).putExtra("youerdanci", youerdanci);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment, container, false);
		GridView grid = (GridView) view.findViewById(R.id.tab_grid);
		TextView empty = (TextView) view.findViewById(R.id.tab_empty);
		mAdapter = new SimpleAdapter(getActivity(), mData, R.layout.tab_tile,
				new String[] {"icon", "label"}, new int[] {R.id.tile_icon, R.id.tile_label});
		grid.setAdapter(mAdapter);
		refresh();
		grid.setEmptyView(empty);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startActivity(new Intent(mTiles.get(position).intent));
			}
		});
		return view;
	}

	/** 切换到这个标签页时刷新 */
	public void onPageSelect(int position) {
		refresh();
	}

	private void refresh() {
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
	}

	@Override
	public void onDestroy() {
		if (mPosition == 4) {
			getActivity().unregisterReceiver(mBookReceiver);
		}
		super.onDestroy();
	}
}
