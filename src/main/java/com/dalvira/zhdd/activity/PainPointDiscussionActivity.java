/*
 * Shows one habit's name, parent count, descriptions and optional image from intent extras, and
 * lets the user add or drop that habit. The button builds the new id list from the "selected_list"
 * extra and saves it through MyPainPointSelectActivity.saveSelection.
 */
package com.dalvira.zhdd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 一个习惯的介绍：有多少家长选择、说明；可选择或不再选择这个习惯
 */
public class PainPointDiscussionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_painpoint_discussion);
		setTitle(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.painpoint_number)).setText(getIntent().getStringExtra("number") + "位家长选择了这个习惯");
		((TextView) findViewById(R.id.painpoint_desc_short)).setText(getIntent().getStringExtra("desc_short"));
		((TextView) findViewById(R.id.painpoint_desc)).setText(getIntent().getStringExtra("desc"));
		String img = getIntent().getStringExtra("img");
		if (Tools.isNotEmpty(img)) {
			Picasso.with(this).load(img).placeholder(R.drawable.default_cover).into((ImageView) findViewById(R.id.painpoint_img));
		}
		// Falls back to -1 when the extra is absent.
		final int habitId = getIntent().getIntExtra("habit_id", -1);
		final boolean selected = getIntent().getBooleanExtra("selected", false);
		Button choose = (Button) findViewById(R.id.btn_choose);
		choose.setText(selected ? "不再选择" : "选择这个习惯");
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("selected_list");
				// Works on a copy so the intent's own extra stays unchanged across repeated
				// clicks.
				ids = ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(ids);
				// Removes by value rather than by index, so the add below can never duplicate the
				// id: with [2, 5] and habit 5 already selected the result is [2], while an
				// unselected habit 8 gives [2, 5, 8].
				ids.remove(Integer.valueOf(habitId));
				if (!selected) {
					ids.add(habitId);
				}
				MyPainPointSelectActivity.saveSelection(PainPointDiscussionActivity.this, ids);
			}
		});
	}
}
