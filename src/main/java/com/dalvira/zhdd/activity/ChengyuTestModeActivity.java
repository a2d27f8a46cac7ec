/*
 * Builds a multiple-choice idiom quiz from one server batch of ten idioms. Each idiom becomes a
 * page whose question is its explanation and whose four options are that idiom plus the next three
 * in the batch, wrapping around, in shuffled order. Answering a page locks its buttons, colours
 * the choice, updates the running score in the title and scrolls to the next page, until all pages
 * are answered.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.PageControlView;
import com.dalvira.zhdd.adapter.ScrollLayout;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.ChengYu;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 测试模式：每页一个成语的解释和四个选项，选对的计分；答完一页翻到下一页，答完全部显示得分
 */
public class ChengyuTestModeActivity extends BaseActivity {
	private static final int[] CHOICES = {R.id.btn_choice1, R.id.btn_choice2, R.id.btn_choice3, R.id.btn_choice4};

	private ScrollLayout mScrollLayout;
	private ArrayList<ChengYu> mChengyuList = new ArrayList<ChengYu>();
	/**
	 * Pages answered, and pages answered correctly; the quiz ends when mAnswered reaches the batch
	 * size.
	 */
	private int mAnswered;
	private int mRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testmode_layout);
		setTitle("测试模式");
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity aty) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "YOUR_API_KEY");
				param_.put("num", 10);
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/chengyu", param_, "GET");
			}

			@Override
			public void onRecieveData(Activity aty, ResponseResult rst) {
				ArrayList<ChengYu> list = rst.isSuccess()
						? JsonSerializer.getInstance().<ArrayList<ChengYu>>deserialize(rst.data, ArrayList.class, ChengYu.class) : null;
				// A batch of fewer than four cannot fill the options, so no pages are built; a
				// failed request also leaves the screen empty.
				if (list != null && list.size() >= CHOICES.length) {
					mChengyuList = list;
					buildPages();
				}
			}
		}).execute();
	}

	/** 一页一题：题目是解释，选项是这个成语和本批中另外三个成语 */
	private void buildPages() {
		for (int i = 0; i < mChengyuList.size(); i++) {
			final ChengYu answer = mChengyuList.get(i);
			ArrayList<ChengYu> options = new ArrayList<ChengYu>();
			options.add(answer);
			// Fills the options with the following idioms, wrapping around: with 10 items, page 8
			// takes items 9, 0 and 1. Because the batch holds at least four, the options are four
			// different entries.
			for (int k = 1; options.size() < CHOICES.length; k++) {
				options.add(mChengyuList.get((i + k) % mChengyuList.size()));
			}
			Collections.shuffle(options);
			final View page = getLayoutInflater().inflate(R.layout.test_mode_page, mScrollLayout, false);
			((TextView) page.findViewById(R.id.tv_test_question)).setText(answer.analyze);
			for (int c = 0; c < CHOICES.length; c++) {
				final ChengYu option = options.get(c);
				Button button = (Button) page.findViewById(CHOICES[c]);
				button.setText(option.content);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Compared by reference, so only the page's own answer object counts as
						// right, even if two entries share the same text.
						answer(page, (Button) v, option == answer);
					}
				});
			}
			mScrollLayout.addView(page);
		}
		((PageControlView) findViewById(R.id.pageControl)).bindScrollViewGroup(mScrollLayout);
	}

	private void answer(View page, Button chosen, boolean right) {
		for (int id : CHOICES) {
			// Each page can be answered only once.
			page.findViewById(id).setEnabled(false);
		}
		chosen.setTextColor(right ? Color.rgb(0x2e, 0xb8, 0x4b) : Color.RED);
		mAnswered++;
		if (right) {
			mRight++;
		}
		setTitle("测试模式 答对" + mRight + "/" + mChengyuList.size());
		if (mAnswered == mChengyuList.size()) {
			toastShow("测试完成，答对" + mRight + "题");
		} else {
			// Moves to the page after the answered one, found by its position in the layout.
			mScrollLayout.snapToScreen(mScrollLayout.indexOfChild(page) + 1);
		}
	}
}
