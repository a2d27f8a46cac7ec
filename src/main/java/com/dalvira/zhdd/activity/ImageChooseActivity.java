/*
 * Lets the user pick images from a grid and hands the picks to either AddHabitClockActivity or
 * PublishActivity. onCreate reads the image list, bucket name, caller flag and selection limit
 * from the intent, then initView builds the grid and buttons and initListener wires the taps. A
 * grid tap toggles an item's isSelected flag and keeps selectedImgs, keyed by imageId, in step
 * with it, up to availableSize entries. The upload view sends the selected items back as
 * "image_list" and closes.
 */
package com.dalvira.zhdd.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.ImageGridAdapter;
import com.dalvira.zhdd.model.ImageItem;
import com.dalvira.zhdd.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片
 */
public class ImageChooseActivity extends BaseActivity {

	private GridView mGridView;
	private TextView mBucketNameTv;
	private Button mFinishBtn;
	private TextView cancelTv;
	/**
	 * Replaced in onCreate by the list from the intent; the adapter reads the same list object, so
	 * flag changes on its items show after notifyDataSetChanged.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImageGridAdapter mAdapter;
	private String mBucketName;
	private int total;
	/**
	 * Selection limit read from "can_add_image_size", 9 when the extra is missing.
	 */
	private int availableSize;
	/**
	 * Starts true and nothing here changes it, so the selection layout is shown and grid taps
	 * toggle items.
	 */
	private boolean isEditable = true;
	private boolean mFromAddHabitClockActivity = false;

	private View photo_relativeLayout;
	private ImageView photo_bt_share;

	private View view_upload;

	/**
	 * Keyed by imageId, so each image appears at most once, and its size is what the limit check
	 * counts.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_image_choose);
		// A missing extra becomes an empty list, so the grid and the position lookups always have
		// a list to use.
		mDataList = (List<ImageItem>) this.getIntent().getSerializableExtra("image_list");
		if (mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}
		mBucketName = this.getIntent().getStringExtra("buck_name");
		mFromAddHabitClockActivity = this.getIntent().getBooleanExtra("FromAddHabitClockActivity", false);
		if (TextUtils.isEmpty(mBucketName)) {
			mBucketName = "请选择";
		}
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageChooseActivity.this.finish();
			}
		});
		setTitle("所有照片");

		availableSize = this.getIntent().getIntExtra("can_add_image_size", 9);
		initView();
		initListener();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mBucketNameTv = (TextView) findViewById(R.id.title);
		mBucketNameTv.setText(mBucketName);
		mGridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector, so a tap does not draw the default highlight over a cell.
		mGridView.setSelector(new ColorDrawable(0));
		mAdapter = new ImageGridAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mFinishBtn = (Button) findViewById(R.id.finish_btn);

		photo_relativeLayout = findViewById(R.id.photo_relativeLayout);
		photo_bt_share = (ImageView) findViewById(R.id.photo_bt_share);
		photo_bt_share.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		photo_bt_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a selection present, the button only shows a coming-soon message; with
				// none, it does nothing.
				if (selectedImgs == null) {
					return;
				}
				ArrayList<ImageItem> alist = new ArrayList<ImageItem>(selectedImgs.values());
				if (alist != null && !alist.isEmpty()) {
					if (alist.size() == 0) {
						toastShow("请选择图片");
						return;
					}

					toastShow("敬请期待!");
					return;
				}
			}
		});
		if (isEditable) {
			photo_relativeLayout.setVisibility(View.VISIBLE);
		} else {
			photo_relativeLayout.setVisibility(View.GONE);
		}

		view_upload = findViewById(R.id.view_upload);
		view_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// The caller flag decides where the selection goes back.
				if (mFromAddHabitClockActivity) {
					intent = new Intent(ImageChooseActivity.this, AddHabitClockActivity.class);
				} else {
					intent = new Intent(ImageChooseActivity.this, PublishActivity.class);
				}

				// The list follows HashMap iteration order, not the order in which images were
				// tapped.
				intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
				// The two flags return to an existing instance of the target, which receives the
				// list as a new intent.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ImageChooseActivity.this.startActivity(intent);
				ImageChooseActivity.this.finish();
			}

		});

		mAdapter.setEditable(isEditable);
		mAdapter.notifyDataSetChanged();
	}

	private void initListener() {

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEditable == false) {
					return;
				}

				ImageItem item = mDataList.get(position);
				// Deselecting is always allowed; only adding a new image is checked against the
				// limit.
				if (item.isSelected) {
					item.isSelected = false;
					selectedImgs.remove(item.imageId);
				} else {
					// With availableSize 3 and three images picked, a fourth tap shows the limit
					// message and leaves everything unchanged.
					if (selectedImgs.size() >= availableSize) {

						Toast.makeText(ImageChooseActivity.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					item.isSelected = true;
					selectedImgs.put(item.imageId, item);
				}
				// Callers other than AddHabitClockActivity also see the count, such as "完成(2/9)".
				if (mFromAddHabitClockActivity) {
					mFinishBtn.setText("完成");
				} else {
					mFinishBtn.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
				}
				// Redraws the grid so the changed isSelected flag shows on the cell.
				mAdapter.notifyDataSetChanged();
			}
		});

	}

}
