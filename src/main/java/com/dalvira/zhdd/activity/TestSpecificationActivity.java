/*
 * Displays the static test specification layout, using the intent's "title" extra as the screen
 * title.
 */
package com.dalvira.zhdd.activity;

import android.os.Bundle;

import com.dalvira.zhdd.R;

/**
 * 测试说明
 */
public class TestSpecificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_specification);
		setTitle(getIntent().getStringExtra("title"));
	}
}
