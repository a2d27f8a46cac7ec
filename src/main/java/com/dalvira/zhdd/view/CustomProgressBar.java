package com.dalvira.zhdd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.AudioItem;

/**
 * 圆形进度条控件
 */
@SuppressLint("DrawAllocation")
public class CustomProgressBar extends View {

	private int mFirstColor;// 第一圈的颜色
	private int mSecondColor;// 第二圈的颜色
	private int mCircleWidth;// 圈的宽度
	private int mSpeed;// 速度
	private Paint mPaint;
	private Context mContext;

	/**
	 * This is static, so every instance shares it. A progress attribute or reset on one view
	 * changes all of them.
	 */
	private static int mProgress = 0;// 动画执行时进度
	private boolean isNext = false;

	private boolean isPause = false;// 暂停标志，true：已暂停，false：未暂停
	private volatile Thread thread = null;// 线程; a run ends once it is no longer this one
	private Handler mHandler = null;// 句柄
	private AudioItem audioItem = null;// 音频信息类

	/**
	 * 数据读取
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomProgressBar, defStyle, 0);
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
				case R.styleable.CustomProgressBar_firstColor:
					mFirstColor = a.getColor(attr, Color.GREEN);
					break;
				case R.styleable.CustomProgressBar_secondColor:

					mSecondColor = a.getColor(attr, Color.RED);
					break;
				case R.styleable.CustomProgressBar_circleWidth:

					mCircleWidth = a.getDimensionPixelSize(attr, (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20,
									getResources().getDisplayMetrics()));
					break;
				case R.styleable.CustomProgressBar_speed:
					mSpeed = a.getInt(attr, 20);
					break;
				case R.styleable.CustomProgressBar_progress:
					mProgress = a.getInt(attr, 0);
					break;
			}
		}
		a.recycle();
		mPaint = new Paint();

	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	/**
	 * 开始动画(默认)
	 */
	public void show() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long stime = System.currentTimeMillis();
					// Polls the clock and steps once per 500 ms, so 0..100 takes about 50 seconds.
					// The loop stops at 101, on pause, or when a newer run or detaching replaces it.
					while (mProgress <= 100 & isPause == false & thread == Thread.currentThread()) {
						long etime = System.currentTimeMillis();
						if(etime - stime > 500l){
							stime = System.currentTimeMillis();
							mProgress++;
							postInvalidate();
						}
					}
					if (thread != Thread.currentThread())
						return;
					// A paused run keeps its progress. A completed run starts again from 0.
					if(isPause == false)
						mProgress = 0;
					postInvalidate();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * 进度归零
	 */
	public void reset(){
		mProgress = 0;
	}

	/**
	 *动画暂停
	 */
	public void pause(){
		// This ends a running loop. restart only clears the flag and does not start a new thread.
		isPause = true;
	}

	/**
	 * 判断动画是否在运行
	 * @return 运行标志
	 */
	public boolean isRun(){
		return !isPause;
	}

	/**
	 * 动画重新开始
	 */
	public void restart(){
		isPause = false;
	}

	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(int progress){
		mProgress = progress;
		postInvalidate();
	}

	/**
	 * 开始动画(播放音乐)
	 * @param handler 句柄
	 * @param item 音频信息
	 */
	public void playSong(Handler handler, AudioItem item) {
		this.mHandler = handler;
		this.audioItem = item;

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long stime = System.currentTimeMillis();
					while (mProgress <= 100 & isPause == false & thread == Thread.currentThread()) {
						long etime = System.currentTimeMillis();
						// The step interval is second * 10 ms, so the 101 steps last about the
						// item's length. Example: second = 180 gives 1800 ms per step, about 182 s
						// in total.
						if(etime - stime > audioItem.second * 10){
							stime = System.currentTimeMillis();
							mProgress++;
							postInvalidate();
						}
					}
					if (thread != Thread.currentThread())
						return;

					if(isPause == false){
						mProgress = 0;
						// Message 2 carries the finished item, and it is sent only when the run
						// was not paused.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = audioItem;
						mHandler.sendMessage(msg);
					}
					postInvalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The width serves as both x and y centre, so the ring assumes a square view.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		int radius = centre - mCircleWidth / 2;// 半径
		mPaint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度
		mPaint.setAntiAlias(true); // 消除锯齿
		mPaint.setStyle(Paint.Style.STROKE); // 设置空心
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		if (!isNext)
		{
			mPaint.setColor(mFirstColor); // 设置圆环的颜色
			canvas.drawCircle(centre, centre, radius, mPaint); // 画出圆环
			mPaint.setColor(mSecondColor); // 设置圆环的颜色
			// Angles run clockwise from 3 o'clock. A negative sweep draws counter-clockwise, here
			// from 205 back to 25 degrees.
			canvas.drawArc(oval, 205, -180, false, mPaint);
			mPaint.setColor(Color.parseColor("#ffe1a6")); // 设置圆环的颜色
			canvas.drawArc(oval, 25, -115, false, mPaint);
			// The progress, 0 to 100, sweeps clockwise from 12 o'clock in the second colour.
			mPaint.setColor(mSecondColor);
			canvas.drawArc(oval, -90, mProgress * 360 / 100f, false, mPaint);

		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends a running loop, which would otherwise keep this view.
		thread = null;
	}

}
