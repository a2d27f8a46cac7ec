/*
 * Draws red dots spaced around a circle inside a RelativeLayout and turns them 6 degrees
 * counter-clockwise once a second. onSizeChanged builds the points, paint and rotation matrix from
 * the new size and starts a Handler loop. Each pass of the loop rotates every point in place and
 * redraws, and draw paints the dots over the layout's own content. Attaching and detaching the
 * view restart and stop the loop, and each start removes pending callbacks first so only one loop
 * runs.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SpinCircleView extends RelativeLayout {
    private static final String TAG = "SpinCircleView";
    //负角度表示逆时针
    private static final double DEGREE_INRADIANS = -(2*Math.PI)/60;
    private static final int SAMPLE_COUNT = 20;
    private List<PointF> mCirclePoints;
    private int WIDTH;
    private int HEIGHT;
    /**
     * Replaced in onSizeChanged by half the smaller side minus DOT_RADIUS, so whole dots fit
     * inside the view.
     */
    private int CIRCLE_RADIUS = 50;
    private final int DOT_RADIUS = 10;
    private final int DOT_COLOR = 0xffff0000;
    private Paint mPaint;
    private Matrix mMatrix;
    private PointF mCenter;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private final Handler canvasHandler;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
           rotateByAngle();
           invalidate();
           // Re-posts itself, making a loop with one step per second until its callbacks are
           // removed.
           canvasHandler.postDelayed(runnable,1000);
        }
    };
    private final int intervalMills = 1000;
    private RotateAnimation rotateAnimation;

    public SpinCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        canvasHandler = new Handler();
    }

    public SpinCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinCircleView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // A layout draws itself only with a background unless told to; the dots need draw().
        setWillNotDraw(false);
    }

    /**
     * 根据弧度计算圆上的点，角度需乘以Pi/180转换为弧度
     */
    private PointF getPointByAngle(PointF Center, float radius, double rotateAngle){
        PointF point = new PointF();
        // Screen Y points down, so growing angles move clockwise; angle 0 is the point right of
        // the center.
        point.x =  Center.x + (float) Math.cos(rotateAngle) * radius;
        point.y =  Center.y + (float) Math.sin(rotateAngle) * radius;
        return point;
    }

    /**
     * 返回start到end之间按samples等分的圆上的点，顺序从start到end
     */
    private PointF[] getPointsByAngleRange(PointF Center, float radius, double start, double end, int samples){
        // The range is taken before any swap, so start and end may come in either order.
        double range = Math.abs((end - start));
        boolean reverse = false;
        if (end < start) {
            reverse = true;
            double endbak = start;
            start = end;
            end = endbak;
        }
        double step = range / samples;
        List<PointF> points = new ArrayList<PointF>();
        // Angles rise by range/samples from start while not past end; when end was below start,
        // the list is reversed to run from start to end.
        for (double i = start; i <= end; i+= step ){
            PointF point = getPointByAngle(Center, radius, i);
            points.add(point);
        }
        if (reverse == true ){
            Collections.reverse(points);
        }
        return points.toArray(new PointF[points.size()]);
    }

    private void rotateByAngle(){
        Iterator<PointF> it = mCirclePoints.iterator();
        while(it.hasNext()){
            PointF point = it.next();
            float[] pts = {point.x, point.y};
            // Points are rotated in place, so each tick turns the last positions further rather
            // than starting again from the originals.
            mMatrix.mapPoints(pts);
            point.x = pts[0];
            point.y = pts[1];
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Dots are drawn after super.draw, on top of the background and children.
        super.draw(canvas);
        Iterator<PointF> it = mCirclePoints.iterator();
        while(it.hasNext()){
            PointF point = it.next();
            canvas.drawCircle(point.x,point.y,DOT_RADIUS,mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WIDTH = w;
        HEIGHT = h;
        mCenter = new PointF();
        // The center comes from integer halves: a 600 by 400 view gives center (300, 200) and a
        // radius of 200 - 10 = 190.
        mCenter.x = WIDTH/2;
        mCenter.y = HEIGHT/2;

        int min = Math.min(WIDTH,HEIGHT );
        CIRCLE_RADIUS =(min)/2 - DOT_RADIUS;
        // Every size change rebuilds the points from angle 0, discarding the rotation built up so
        // far.
        PointF[] circlePoints = getPointsByAngleRange(mCenter, CIRCLE_RADIUS, 0, 2*Math.PI,SAMPLE_COUNT);
        mCirclePoints = Arrays.asList(circlePoints);
        mPaint = new Paint();
        mPaint.setColor(DOT_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mMatrix = new Matrix();
        // A single matrix reused each tick applies the same 6 degree step about the center.
        mMatrix.setRotate((float) Math.toDegrees(DEGREE_INRADIANS),mCenter.x,mCenter.y);
        // One rotation chain at a time, whatever the number of size changes.
        canvasHandler.removeCallbacks(runnable);
        canvasHandler.postDelayed(runnable,1000);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 600 by 600 px: EXACTLY takes the given size, AT_MOST takes the
        // smaller of 600 and the limit (400 under a 400 px limit), and UNSPECIFIED takes 600.
        int desireWidth = 600;
        int desireHeight = 600;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;



        if (widthMode == MeasureSpec.EXACTLY) {

            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desireWidth, widthSize);
        } else {
            width = desireWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desireHeight, heightSize);
        } else {
            height = desireHeight;
        }
        // The layout measures its children within the chosen size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation goes on when a view already laid out is attached again.
        if (mMatrix != null) {
            canvasHandler.removeCallbacks(runnable);
            canvasHandler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the loop keeps the handler from holding and redrawing a detached view.
        canvasHandler.removeCallbacks(runnable);
    }

    public interface OnSpinCompleteListener{
        void onComplete(SpinCircleView sender);
    };
    private OnSpinCompleteListener onSpinCompletionListener;
}
