/*
 * Builds the common dialog layout and adds a five-star rating bar below it; the chosen rating is
 * read from the dialog.
 */
package com.dalvira.zhdd.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * 评分对话框：五颗星和两个按钮
 */
public class CustomMarkingDialog extends CustomCommonDialog {
	/**
	 * Set only by Builder.create, so a dialog made with the constructor alone has none.
	 */
	private RatingBar mRatingBar;

	public CustomMarkingDialog(Context context) {
		super(context);
	}

	public float getRating() {
		return mRatingBar.getRating();
	}

	public static class Builder extends CustomCommonDialog.Builder {

		public Builder(Context context) {
			super(context);
			// A default title, which setTitle can still replace.
			title = "给专辑评分";
		}

		@Override
		public CustomMarkingDialog create() {
			CustomMarkingDialog dialog = new CustomMarkingDialog(context);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			dialog.mRatingBar = new RatingBar(context);
			dialog.mRatingBar.setNumStars(5);
			// A step of 1 keeps ratings to whole stars.
			dialog.mRatingBar.setStepSize(1);
			// The rating bar goes below the whole common layout, so it sits under the buttons.
			root.addView(bind(dialog));
			root.addView(dialog.mRatingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(root);
			return dialog;
		}
	}
}
