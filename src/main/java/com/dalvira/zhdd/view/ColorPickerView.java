/*
 * Draws a draggable round button that stays on an invisible reference circle centred in the view,
 * and reports each dragged position and its angle to a listener. onMeasure scales the fixed radii
 * by the pixel ratio and picks the size. onSizeChanged then runs initParameters, which builds the
 * centre, start point, circular hit region and button. So onDraw and onTouchEvent need a size
 * change to have happened first. A DOWN on the button sets mSelected, and each MOVE while it is
 * set projects the finger onto the circle through ColorPickerButton.setPosition.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.OnColorChangedListener;
import com.dalvira.zhdd.util.Tools;

public class ColorPickerView extends View {
    private static final String TAG = "ColorPickerView";
    private int strokeColor = Color.argb(255, 255, 255, 255);
    private final float strokeWidth = 16f;

    /**
     * Unscaled radius of the reference circle; onMeasure multiplies it by ratio into RADIUS_1.
     */
    private final float FIXED_RADIUS = 357f;
    private float RADIUS_1 = FIXED_RADIUS;
    private float FIXED_BUTTON_RADIUS = 40f;

    private PointF REF_CENTER_POINT;        //基准圆圆心
    private PointF CP_BUTTON_START_POINT;   //颜色选择按钮的初始位置
    /**
     * Degrees measured from the positive x axis toward positive y, which is downward on screen, so
     * 45 puts the button at lower right.
     */
    private float INIT_PICKER_ANGLE = 45f;  //颜色选择按钮的初始位置的角度

    private float BUTTON_RADIUS = FIXED_BUTTON_RADIUS;
    private ColorPickerButton mCPBtn;       //颜色选择按钮
    private RectF mActiveRectF;
    private Region mActiveRegion;

    /**
     * Pixel scale factor read once in the constructor; onMeasure applies it to the view size and
     * both radii.
     */
    private float ratio ;

    /**
     * ColorPicker Position Changed Listener
     */
    private OnColorChangedListener mColorChangedListener;

    /**
     * View width & height
     */
    protected int WIDTH;
    protected int HEIGHT;

    int xTouch;
    int yTouch;
    /**
     * True from a DOWN on the button until UP or CANCEL; only then do MOVE events drag it.
     */
    private boolean mSelected = false;
    private final Paint mPaint;

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(strokeColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ratio = Tools.getPixelRatio(context);

        /**
         * 读入预设参数
         */
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        // The attributes are read by index 0, 1 and 2, so these lines depend on the declaration
        // order in the ColorPickerView styleable.
        strokeColor = typeArray.getColor(0, strokeColor);
        FIXED_BUTTON_RADIUS = typeArray.getFloat(1, FIXED_BUTTON_RADIUS);
        INIT_PICKER_ANGLE = typeArray.getFloat(2, INIT_PICKER_ANGLE);
        typeArray.recycle();
        // Set again because the paint took the default colour before the attributes were read.
        mPaint.setColor(strokeColor);

        if (isInEditMode()) {
            return;
        }
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    /**
     * Needs WIDTH, HEIGHT, RADIUS_1 and BUTTON_RADIUS already set. It creates a new button, so
     * each size change puts the button back at INIT_PICKER_ANGLE.
     */
    private void initParameters() {
        /**
         * 初始化一些实际像素相关信息
         */
        REF_CENTER_POINT = new PointF(WIDTH / 2, HEIGHT / 2);
        // Example: a 1200 px view with ratio 1 gives centre (600,600) and radius 357, and 45°
        // gives a start point near (852.4, 852.4).
        CP_BUTTON_START_POINT = getPointByAngle(REF_CENTER_POINT,
                RADIUS_1,
                Math.toRadians(INIT_PICKER_ANGLE));

        mActiveRectF = new RectF(REF_CENTER_POINT.x - RADIUS_1,
                REF_CENTER_POINT.y - RADIUS_1,
                REF_CENTER_POINT.x + RADIUS_1,
                REF_CENTER_POINT.y + RADIUS_1);

        Path circlePath = new Path();
        circlePath.addCircle(REF_CENTER_POINT.x, REF_CENTER_POINT.y, RADIUS_1, Path.Direction.CW);

        mActiveRegion = new Region();
        // The clip is the circle's bounding box truncated to ints, and setPath keeps only the
        // pixels inside the circle.
        mActiveRegion.setPath(circlePath, new Region((int) mActiveRectF.left,
                (int) mActiveRectF.top,
                (int) mActiveRectF.right,
                (int) mActiveRectF.bottom));

        // The button keeps this same PointF, and setPosition changes it in place.
        mCPBtn = new ColorPickerButton(CP_BUTTON_START_POINT, BUTTON_RADIUS);
    }

    /**
     * Angles outside 0..360 are ignored. Before layout only the stored angle changes, and
     * initParameters uses it later. Afterwards the button moves without notifying the listener.
     */
    public void setInitAngle(float degree) {
        if (degree < 0f || degree > 360f) {
            return;
        }

        INIT_PICKER_ANGLE = degree;
        if (mCPBtn != null) {
            mCPBtn.updatePosition(degree);
            invalidate();
        }
    }

    /**
     * 辅助函数,由中心点和半径及 角度,计算出 该点的坐标
     *
     * @param centerPoint
     * @param radius
     * @param rotateAngle
     * @return 点坐标
     */
    private PointF getPointByAngle(PointF centerPoint, float radius, double rotateAngle) {
        // The angle is in radians. Adding sin to y sends positive angles downward, so π/2 gives
        // the point directly below the centre.
        PointF p = new PointF();
        p.x = centerPoint.x + (float) Math.cos(rotateAngle) * radius;
        p.y = centerPoint.y + (float) Math.sin(rotateAngle) * radius;
        return p;
    }

    public void setColorPickerChangedListener(OnColorChangedListener listener) {
        mColorChangedListener = listener;
    }

    /**
     * Returns the button's own PointF, so later drags show through it. It returns null before the
     * first size change.
     */
    public PointF getStartPickerPositioin() {
        if (mCPBtn != null) {
            return mCPBtn.Position;
        }
        return null;
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        WIDTH = w;
        HEIGHT = h;

        initParameters();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is a 1200-unit square. The radii are scaled here because onMeasure runs
        // before onSizeChanged: ratio 1.5 gives RADIUS_1 535.5 and BUTTON_RADIUS 60.
        final float DESIRED_WIDTH = (int) (1200 * ratio);
        final float DESIRED_HEIGHT = (int) (1200 * ratio);
        RADIUS_1 = FIXED_RADIUS * ratio;
        BUTTON_RADIUS = FIXED_BUTTON_RADIUS * ratio;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = (int) DESIRED_WIDTH;
        int height = (int) DESIRED_HEIGHT;

        // EXACTLY takes the parent's size, AT_MOST caps the desired size at the limit, and
        // UNSPECIFIED keeps it. Width and height are chosen separately, so the view can end up
        // non-square.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min((int) DESIRED_WIDTH, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min((int) DESIRED_HEIGHT, heightSize);
        }

        setMeasuredDimension(width, height);
    }

    protected void onDraw(Canvas canvas) {
        /**
         * 绘制小圆
         */
        mCPBtn.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xTouch = (int) event.getX(0);
                yTouch = (int) event.getY(0);
                mSelected = mCPBtn.contains(xTouch, yTouch);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.w(TAG, "Move");
                if (mSelected) {
                    // The touch point only sets the direction, because setPosition puts the button
                    // back on the circle at that angle.
                    mCPBtn.setPosition((int) event.getX(0), (int) event.getY(0));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                Log.w(TAG, "Motion Up");
                xTouch = (int) event.getX(0);
                yTouch = (int) event.getY(0);
                mSelected = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.w(TAG, "Motion Cancel");
                xTouch = (int) event.getX(0);
                yTouch = (int) event.getY(0);
                mSelected = false;
                invalidate();
                break;
        }

        boolean eventConsumed = false;
        // A touch on the button or inside the circle is consumed even if it missed the button. If
        // a DOWN lands outside both and View does not consume it, false is returned, and the rest
        // of that gesture is not delivered here.
        if (mSelected || mActiveRegion.contains((int) event.getX(0), (int) event.getY(0))) {
            eventConsumed = true;
        }

        // View's own handling still runs, and its result is added to the region test.
        if (super.onTouchEvent(event)) {
            eventConsumed = true;
        }

        return eventConsumed;
    }

    /**
     * Reads the outer view's centre, RADIUS_1, paint and listener, so it can only be used after
     * initParameters.
     */
    private class ColorPickerButton {
        public PointF Position;
        public float Radius;

        private float adjustLength = 10f;

        public ColorPickerButton(PointF ptn, float radius) {
            Position = ptn;
            Radius = radius;
            // The hit margin equals the radius. With radius 40 the box reaches 80 px to each side
            // of the centre.
            adjustLength = radius;
        }

        /**
         * Assigns a new PointF, so a point obtained earlier from getStartPickerPositioin stops
         * following the button.
         */
        public void updatePosition(float degree) {
            Position = getPointByAngle(REF_CENTER_POINT,
                    RADIUS_1,
                    Math.toRadians(degree));
        }

        public void setPosition(int x, int y) {
            double tx = x - REF_CENTER_POINT.x;
            double ty = y - REF_CENTER_POINT.y;
            double dist = Math.sqrt((tx * tx) + (ty * ty));

            double delX = (REF_CENTER_POINT.x - x);
            double delY = (REF_CENTER_POINT.y - y);
            // atan2 of centre minus touch points away from the finger, and adding π turns it
            // toward the finger, giving 0..2π. A touch straight below the centre gives π/2, i.e.
            // 90°. A touch straight to the right gives 2π. A touch exactly on the centre puts the
            // button at the left.
            double radians = Math.atan2(delY, delX) + Math.PI;

            Position.x = (float) (REF_CENTER_POINT.x + Math.cos(radians) * RADIUS_1);
            Position.y = (float) (REF_CENTER_POINT.y + Math.sin(radians) * RADIUS_1);

            if (mColorChangedListener != null) {
                // Reports degrees from 0 to 360, measured clockwise on screen from the rightward
                // direction.
                mColorChangedListener.onColorPickerPositionChanged(Position.x, Position.y, Math.toDegrees(radians));
            }
        }

        public void draw(Canvas canvas) {
            canvas.drawCircle(Position.x, Position.y, Radius, mPaint);
        }

        /**
         * Inclusive square test against the button's box widened by adjustLength, not a circular
         * distance test.
         */
        public boolean contains(int x, int y) {
            if (x >= (this.Position.x - this.Radius - adjustLength) && x <= (this.Position.x + this.Radius + adjustLength)
                    && y >= (this.Position.y - this.Radius - adjustLength) && y <= (this.Position.y + this.Radius + adjustLength)) {
                return true;
            }
            return false;
        }
    }

}
