package com.dalvira.zhdd.fragment;

import android.content.Intent;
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
import com.dalvira.zhdd.activity.ConnectWifiActivity2;
import com.dalvira.zhdd.activity.DevicePropertyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的一个标签页：一格一个入口，点击打开对应的页面
 */
public class TabFragment extends Fragment {
	private static final String ARG_POSITION = "position";

	/** 一个入口：名称、图标和打开的页面 */
	private static class Tile {
		final String label;
		final int icon;
		final Class<?> target;

		Tile(String label, int icon, Class<?> target) {
			this.label = label;
			this.icon = icon;
			this.target = target;
		}
	}

	private int mPosition;
	private final List<Tile> mTiles = new ArrayList<>();
	private SimpleAdapter mAdapter;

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
		switch (mPosition) {
		case 7:
			mTiles.add(new Tile("设备详情", R.drawable.tile_device, DevicePropertyActivity.class));
			mTiles.add(new Tile("呼吸灯", R.drawable.tile_light, BreathLightActivity.class));
			mTiles.add(new Tile("连接网络", R.drawable.tile_wifi, ConnectWifiActivity2.class));
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment, container, false);
		GridView grid = (GridView) view.findViewById(R.id.tab_grid);
		TextView empty = (TextView) view.findViewById(R.id.tab_empty);
		List<Map<String, Object>> data = new ArrayList<>();
		for (Tile tile : mTiles) {
			Map<String, Object> item = new HashMap<>();
			item.put("icon", tile.icon);
			item.put("label", tile.label);
			data.add(item);
		}
		mAdapter = new SimpleAdapter(getActivity(), data, R.layout.tab_tile,
				new String[] {"icon", "label"}, new int[] {R.id.tile_icon, R.id.tile_label});
		grid.setAdapter(mAdapter);
		grid.setEmptyView(empty);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startActivity(new Intent(getActivity(), mTiles.get(position).target));
			}
		});
		return view;
	}

	/** 切换到这个标签页时刷新 */
	public void onPageSelect(int position) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
