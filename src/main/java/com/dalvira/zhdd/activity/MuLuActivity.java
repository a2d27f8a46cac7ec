/*
 * Shows the catalogue of one book passed in as a serialized BookItem extra. The header views get
 * its name, note, cover and a subject label, then a background request fetches the catalogue
 * entries as JSON. The parsed MuLuItem list goes to the sticky-header list with a
 * RecentBookAdapter when any entry has more than one element in classes. Otherwise it goes to a
 * plain ListView with a MuLuListAdapter, and only one of the two lists is visible at a time.
 * Tapping an entry in the plain list opens BookDetailActivity with that entry.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.MuLuListAdapter;
import com.dalvira.zhdd.adapter.RecentBookAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.BookItem;
import com.dalvira.zhdd.model.MuLuItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MuLuActivity extends BaseActivity implements View.OnClickListener,
		 StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {
	@InjectView(id = R.id.tv_bakkk)
	private TextView tv_bakkk;
	@InjectView(id = R.id.tv_nameee)
	private TextView tv_nameee;
	@InjectView(id = R.id.img_book)
	private ImageView img_book;
	@InjectView(click = true, id = R.id.content_views)
	private StickyListHeadersListView listview;
	@InjectView(id = R.id.list_content)
	private ListView list_content;
	@InjectView(id=R.id.tv_catlog)
	private TextView tv_catlog;
	/**
	 * Holds the entries that both adapters and the item taps work on; a successful parse replaces
	 * it with the response's entries.
	 */
	private ArrayList<MuLuItem> mMuluList = new ArrayList<MuLuItem>();
	MuLuListAdapter mMuLuListAdapter;
	RecentBookAdapter mMultiLevelAdapter;
	private BookItem bookitem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mulu);
		// The sticky list is looked up inside the plistview container, replacing whatever the
		// injected field held.
		listview = (StickyListHeadersListView) findViewById(R.id.plistview)
				.findViewById(R.id.content_views);
		listview.setOnHeaderClickListener(this);
		listview.setOnStickyHeaderChangedListener(this);
		listview.setOnStickyHeaderOffsetChangedListener(this);
		listview.setDrawingListUnderStickyHeader(true);
		listview.setAreHeadersSticky(true);
		list_content = (ListView)findViewById(R.id.list_content);
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent it = new Intent();
				it.setClass(MuLuActivity.this, BookDetailActivity.class);
				// position indexes mMuluList directly, which lines up with the rows because
				// MuLuListAdapter is built from that list.
				it.putExtra("muluItem", mMuluList.get(position));
				startActivity(it);
			}
		});
		// Without this extra nothing below runs: the headers stay blank and no request is made,
		// which matters because doInbackground reads bookitem.id.
		bookitem = (BookItem)getIntent().getSerializableExtra("bookitem");
		
		if(bookitem!=null){
			setTitle(bookitem.name);
			tv_nameee.setText(bookitem.name);
			tv_bakkk.setText(bookitem.bak);
			Picasso.with(this).load(bookitem.image)
			.placeholder(R.drawable.default_cover).error(R.drawable.default_cover)
			.into(img_book);	
			
			// Only subject ids 1 to 3 set the label; any other id leaves tv_catlog with its layout
			// text.
			switch (bookitem.subject_id) {
			case 1:tv_catlog.setText("英文");break;
			case 2:tv_catlog.setText("语文");break;
			case 3:tv_catlog.setText("数学");break;	
			}
			
			initData();
		}
		
	}

	/**
	 * CustomAsyncTask calls doInbackground to fetch the catalogue, then hands the result to
	 * onRecieveData, which chooses the list that shows it.
	 */
	private void initData() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// A failed or empty response changes nothing, so the views keep whatever they
				// showed before.
				if (Tools.isNotEmpty(result.data) && result.isSuccess()) {
					try {
						// If parsing throws, the exception is swallowed and mMuluList keeps its
						// previous value; a null result is caught by the check below.
						mMuluList = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, MuLuItem.class);
					} catch (Exception e) {
					}
					if (mMuluList != null && !mMuluList.isEmpty()) {
						
						// The first entry is checked alone before all are scanned, but both paths
						// reach the sticky list when any entry has more than one class; for
						// example, classes sizes [1, 3] skip this branch and set stickList in the
						// loop.
						if(mMuluList.get(0).classes.size()>1){
							
							// The adapter is built once from the list present at that moment, and
							// later loads only rebind and notify it.
							if (mMultiLevelAdapter == null) {//多级
								mMultiLevelAdapter = new RecentBookAdapter(MuLuActivity.this, mMuluList);
							}
							listview.setAdapter(mMultiLevelAdapter);
							list_content.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							mMultiLevelAdapter.notifyDataSetChanged();
							
							
						}else{
							
							boolean stickList = false;
							
							for(int i= 0;i< mMuluList.size();i++){
								if(mMuluList.get(i).classes.size()>1){
									stickList = true;
									break;
								}
							}
							
							if(stickList){
								if (mMultiLevelAdapter == null) {//多级
									mMultiLevelAdapter = new RecentBookAdapter(MuLuActivity.this, mMuluList);
								}
								listview.setAdapter(mMultiLevelAdapter);
								list_content.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								mMultiLevelAdapter.notifyDataSetChanged();
								
							}else{//单级
								
								// Single-level catalogue: no entry has more than one class, so the
								// plain list is shown and the sticky list hidden.
								if (mMuLuListAdapter == null) {
									mMuLuListAdapter = new MuLuListAdapter(MuLuActivity.this, mMuluList);
								}
								list_content.setAdapter(mMuLuListAdapter);
								listview.setVisibility(View.GONE);
								list_content.setVisibility(View.VISIBLE);
								mMuLuListAdapter.notifyDataSetChanged();
							
							}
							
							
						}
						
						
						

					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "API_KEY_PLACEHOLDER");
				// bookitem.id becomes the last path segment; onCreate calls initData only when
				// bookitem is non-null.
				return HttpUtils.startRequest(HttpUtils.HOST_API+"/api/2.0/catalog/xueban/book/mulus/"+bookitem.id, param_,"GET");
			}
		}).execute();
	}

	/**
	 * The sticky-list listeners registered in onCreate have empty bodies, so header scrolling and
	 * header taps trigger no action.
	 */
	@Override
	public void onStickyHeaderOffsetChanged(
			StickyListHeadersListView l, View header,
			int offset) {

	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l,
			View header, int itemPosition, long headerId) {

	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}

	@Override
	public void onClick(View v) {

	}

}
