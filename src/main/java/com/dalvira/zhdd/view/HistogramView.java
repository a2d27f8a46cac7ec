/*
 * Bar chart of past scores: initValues swaps in the list, with null becoming empty, and requests
 * both layout and redraw because the measured width depends on the count. Each bar shows the sum
 * of the test and action scores, with its height capped at 100.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dalvira.zhdd.model.LeTestResult;

import java.util.ArrayList;

/**
 * 以往测评得分的柱状图，每次一根柱（测评分加互动分），从左到右由旧到新
 */
public class HistogramView extends View {
	private static final int BAR_WIDTH = 80;
	private static final int MAX_SCORE = 100;
	private ArrayList<LeTestResult.Score> mScores = new ArrayList<LeTestResult.Score>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HistogramView(Context context) {
		super(context);
	}

	public void initValues(ArrayList<LeTestResult.Score> scores) {
		mScores = scores == null ? new ArrayList<LeTestResult.Score>() : scores;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each score reserves two bar widths for the bar plus a gap, so 5 scores need 800 px; the
		// height follows the parent's spec and falls back to 240 px only when that spec is
		// unspecified.
		setMeasuredDimension(Math.max(BAR_WIDTH * 2 * mScores.size(), getSuggestedMinimumWidth()),
				getDefaultSize(BAR_WIDTH * 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float bottom = getHeight() - 30;
		mPaint.setTextSize(24);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mScores.size(); i++) {
			int total = mScores.get(i).test_score + mScores.get(i).action_score;
			// Bars start half a bar in and step by two bar widths: 40, 200, 360 px.
			float left = BAR_WIDTH / 2f + i * BAR_WIDTH * 2;
			// Bars rise from 30 px above the bottom toward 30 px from the top; e.g. height 330
			// gives bottom 300, and a total of 50 puts the top at 300 - 270 * 0.5 = 165.
			float top = bottom - (bottom - 30) * Math.min(total, MAX_SCORE) / MAX_SCORE;
			mPaint.setColor(Color.parseColor("#4FBAFC"));
			canvas.drawRect(left, top, left + BAR_WIDTH, bottom, mPaint);
			mPaint.setColor(Color.parseColor("#212121"));
			canvas.drawText(String.valueOf(total), left + BAR_WIDTH / 2f, top - 6, mPaint);
		}
	}
}
