/*
 * Radar chart of six scores: updateScore copies them into a fixed array and invalidates, and
 * onDraw plots them on a hexagon. Each score is clamped to 0..1 and scales its vertex's distance
 * from the center, so 1 reaches the outline and 0 collapses to the center.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 六项能力的六边形图：认知、精细动作、社交、自理、大运动、语言，每项为 0 到 1 的得分率
 */
public class HexagonProgress extends View {
	private static final String[] LABELS = { "认知", "精细动作", "社交", "自理", "大运动", "语言" };
	private final float[] mScores = new float[6];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HexagonProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateScore(float cognition, float fineMotion, float social, float selfCaring, float muscle,
			float language) {
		float[] scores = { cognition, fineMotion, social, selfCaring, muscle, language };
		System.arraycopy(scores, 0, mScores, 0, 6);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The chart uses 70% of half the shorter side, leaving room for the labels drawn at 1.25
		// times the radius.
		float radius = Math.min(cx, cy) * 0.7f;
		mPaint.setTextSize(radius / 6);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Path outline = new Path();
		Path score = new Path();
		for (int i = 0; i < 6; i++) {
			// Subtracting pi/2 puts vertex 0 straight up and steps 60 degrees clockwise on screen;
			// e.g. i = 1 sits at -30 degrees, to the upper right.
			double angle = Math.PI / 3 * i - Math.PI / 2;
			float x = (float) Math.cos(angle);
			float y = (float) Math.sin(angle);
			float s = Math.max(0, Math.min(1, mScores[i]));
			if (i == 0) {
				outline.moveTo(cx + x * radius, cy + y * radius);
				score.moveTo(cx + x * radius * s, cy + y * radius * s);
			} else {
				outline.lineTo(cx + x * radius, cy + y * radius);
				score.lineTo(cx + x * radius * s, cy + y * radius * s);
			}
			mPaint.setStyle(Paint.Style.FILL);
			// The style is set back to FILL on each pass because the previous draw ended with
			// STROKE for the outline.
			mPaint.setColor(Color.parseColor("#212121"));
			canvas.drawText(LABELS[i], cx + x * radius * 1.25f, cy + y * radius * 1.25f, mPaint);
		}
		outline.close();
		score.close();
		// The score area is filled before the outline is stroked, so the outline stays visible on
		// top.
		mPaint.setColor(Color.parseColor("#804FBAFC"));
		canvas.drawPath(score, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#757575"));
		canvas.drawPath(outline, mPaint);
	}
}
