/*
 * Draws a horizontal time scale that the user drags or flings, and reports the value under the
 * fixed center marker as an "HH:MM" string. mValue counts scale steps (10 minutes each in
 * MOD_TYPE_ONE, 30 minutes in MOD_TYPE_HALF), and mMove holds the leftover pixel offset of less
 * than one step. onTouchEvent and computeScroll both feed pixel deltas into changeMoveAndValue,
 * which turns whole steps into value changes. When a gesture or fling ends, countMoveEnd rounds
 * the leftover offset to the nearest step, clamps to 0..mMaxValue and notifies the listener.
 * onDraw paints the ticks around mValue, shifted by mMove, using the size cached in onLayout.
 */
package com.cyrorel.custom.library.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.Locale;

/***
 * 带刻度的滚轮控件
 */
@SuppressLint("ClickableViewAccessibility")
public class ScaleWheelView extends View {

    /**
     * Tick lengths and spacings are in dp and are multiplied by mDensity when drawn; a long tick
     * marks every sixth step, a medium tick every third, and a short tick the rest.
     */
    private static final int ITEM_MAX_HEIGHT = 32;
    private static final int ITEM_MID_HEIGHT = 22;
    private static final int ITEM_MIN_HEIGHT = 12;
    /**
     * Spacing per mode: 40 dp in half-hour mode and 10 dp in one-hour mode, so at density 3 one
     * step is 120 px versus 30 px.
     */
    private static final int ITEM_HALF_DIVIDER = 40;
    private static final int ITEM_ONE_DIVIDER = 10;
    /**
     * 数值显示的字体大小
     */
    private static final int TEXT_SIZE = 16;
    /**
     * 1小时模式
     */
    public static final int MOD_TYPE_ONE = 10;
    /**
     * 1/2小时模式
     */
    public static final int MOD_TYPE_HALF = 2;
    /**
     * 控件的宽
     */
    private int mWidth;
    /**
     * 控件的高
     */
    private int mHeight;
    /**
     * 暂时指示的时间
     */
    private int mValue = 12;
    /**
     * 最大可选的时间
     */
    private int mMaxValue = 144;
    /**
     * 当前的模式
     */
    private int mModType = MOD_TYPE_ONE;
    /**
     * 每个刻度的间隔
     */
    private int mLineDivider = ITEM_ONE_DIVIDER;
    /**
     * 上一次滚动的值
     */
    private int mLastX;
    /**
     * 产生的移动X轴的Move值
     */
    private int mMove;
    /**
     * 速度计算器
     */
    private VelocityTracker mVelocityTracker;
    /**
     * 实现惯性滚动的对象
     */
    private Scroller mScroller;
    /**
     * 最小滚动速度，用于判断是否是滑动
     */
    private int mMinVelocity;
    /**
     * 文字变化的监听
     */
    private OnValueChangeListener mListener;
    /**
     * 屏幕密度
     */
    private float mDensity;

    public ScaleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        log_Reader("get Density:" + mDensity);
        // Flings slower than this system threshold, in pixels per second, are ignored in
        // countVelocityTracker.
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        // createBackground also sets the padding that drawScaleLine reads to keep ticks inside the
        // 1 dp border.
        setBackgroundDrawable(createBackground());
    }

    private GradientDrawable createBackground() {
        final float borderWidth = 1f * mDensity;
        final float radius = 0f * mDensity;
        final int borderColor = Color.parseColor("#D2D2D2");
        // Padding equals the stroke width on left, top and right so ticks stop inside the border;
        // the bottom gets none.
        setPadding((int) borderWidth, (int) borderWidth, (int) borderWidth, 0);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xfff8fffd, 0xffffffff, 0xfff8fffd});
        gd.setCornerRadius(radius);
        gd.setStroke((int) borderWidth, borderColor);
        return gd;
    }

    /**
     * 设置控件初始化的各项参数
     *
     * @param defTime  默认显示的时间
     * @param maxTime  默认最大可以显示的时间
     * @param modeType 当前的模式(目前支持小时与半小时)
     */
    public void initViewParam(int defTime, int maxTime, int modeType) {
        // A modeType other than the two constants leaves mode, value and limit unchanged. In half
        // mode defTime and maxTime count hours and are doubled into half-hour steps (defTime 3
        // gives mValue 6); in one-hour mode they are used as steps directly.
        switch (modeType) {
            case MOD_TYPE_HALF:
                mModType = MOD_TYPE_HALF;
                mLineDivider = ITEM_HALF_DIVIDER;
                mValue = 2 * defTime;
                mMaxValue = 2 * maxTime;
                break;

            case MOD_TYPE_ONE:
                mModType = MOD_TYPE_ONE;
                mLineDivider = ITEM_ONE_DIVIDER;
                mValue = defTime;
                mMaxValue = maxTime;
                break;
        }
        //刷新创建的对象
        invalidate();
        // Dropping any partial drag offset makes the next draw start exactly on a tick, and the
        // listener then gets the new starting time.
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
    }

    /**
     * 设置文字变化的监听事件
     *
     * @param listener
     */
    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * 获取当前显示的值
     *
     * @return 当前值
     */
    public float getValue() {
        // Returns the raw step count, not minutes or hours: in half mode 3 hours reads as 6.
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached size used by every draw method; a draw before the first layout sees 0 for both.
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow goes first and the center marker last, so ticks sit over the shadow and the
        // marker over both.
        super.onDraw(canvas);
        drawCenterShadow(canvas);
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    /**
     * 绘制刻度线及刻度文字
     *
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        int color = Color.parseColor("#9E9E9E");
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(color);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * mDensity);
        textPaint.setColor(color);

        //绘制文字
        int width = mWidth;
        int drawCount = 0;
        float xPosition = 0;
        int i;
        // tLength is the digit count of an HH:MM label; together with tWidth for the colon it
        // gives the label width used to center it on its tick.
        int tLength = 4;
        float textWidth = Layout.getDesiredWidth("0", textPaint);
        float tWidth = Layout.getDesiredWidth(":", textPaint);
        log_Reader("tWidth:" + tWidth);

        // Each pass draws tick i on both sides of the center. drawCount grows by two tick spacings
        // a pass and stops past four widths: with width 1080, 10 dp and density 3 it grows 60 px a
        // pass, giving 73 passes.
        for (i = 0; drawCount <= width * 4; i++) {
            // The tick for value mValue+i sits i spacings right of center, moved left by the
            // leftover drag mMove, so a positive mMove slides the whole scale left.
            xPosition = (width / 2 - mMove) + i * mLineDivider * mDensity;
            log_Reader("xPosition:" + xPosition);
            // Ticks at or past the right padding edge are skipped.
            if (getPaddingRight() + xPosition < mWidth) {

                // Every sixth step gets a long tick at top and bottom and, while within mMaxValue,
                // a label: six steps are one hour in one-hour mode and three hours in half mode.
                if ((mValue + i) % 6 == 0) {
                    //上下绘制实线
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, ITEM_MAX_HEIGHT * mDensity, linePaint);
                    canvas.drawLine(xPosition, mHeight - getPaddingBottom(), xPosition, mHeight - getPaddingBottom() - ITEM_MAX_HEIGHT * mDensity, linePaint);

                    //绘制字体
                    if ((mValue + i) <= mMaxValue) {
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                // Steps times 10 are minutes, so value 12 gives 120 and the label
                                // 02:00. The x offset centers the four digits and the colon on the
                                // tick, and the baseline sits below the top tick.
                                canvas.drawText(computerScaleText((mValue + i) * 10), xPosition - (tWidth + tLength * textWidth) / 2, getPaddingTop() + (ITEM_MAX_HEIGHT + textWidth) * mDensity, textPaint);
                                break;

                            case MOD_TYPE_HALF:
                                // Half mode labels the bottom edge with the hour count, so value
                                // 18 draws 9, placed by countLeftStart.
                                canvas.drawText(String.valueOf((mValue + i) / 2), countLeftStart(mValue + i, xPosition, textWidth), getHeight() - textWidth, textPaint);
                                break;
                        }
                    }
                } else if ((mValue + i) % 3 == 0) {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, ITEM_MID_HEIGHT * mDensity, linePaint);
                    canvas.drawLine(xPosition, mHeight - getPaddingBottom(), xPosition, mHeight - getPaddingBottom() - ITEM_MID_HEIGHT * mDensity, linePaint);
                } else {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, ITEM_MIN_HEIGHT * mDensity, linePaint);
                    canvas.drawLine(xPosition, mHeight - getPaddingBottom(), xPosition, mHeight - getPaddingBottom() - ITEM_MIN_HEIGHT * mDensity, linePaint);
                }
            }

            // Mirror pass for mValue-i on the left of center; it is skipped at or left of the left
            // padding.
            xPosition = (width / 2 - mMove) - i * mLineDivider * mDensity;
            if (xPosition > getPaddingLeft()) {
                // For negative values Java's % gives a negative remainder or 0, so multiples of 6
                // below zero still get long ticks; the range check below keeps them unlabeled.
                if ((mValue - i) % 6 == 0) {
                    //上下绘制实线
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, ITEM_MAX_HEIGHT * mDensity, linePaint);
                    canvas.drawLine(xPosition, mHeight - getPaddingBottom(), xPosition, mHeight - getPaddingBottom() - ITEM_MAX_HEIGHT * mDensity, linePaint);

                    //绘制字体
                    if ((mValue - i) >= 0) {
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                canvas.drawText(computerScaleText((mValue - i) * 10), xPosition - (tWidth + tLength * textWidth) / 2, getPaddingTop() + (ITEM_MAX_HEIGHT + textWidth) * mDensity, textPaint);
                                break;

                            case MOD_TYPE_HALF:
                                canvas.drawText(String.valueOf((mValue - i) / 2), countLeftStart(mValue - i, xPosition, textWidth), getHeight() - textWidth, textPaint);
                                break;
                        }
                    }
                } else if ((mValue - i) % 3 == 0) {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, ITEM_MID_HEIGHT * mDensity, linePaint);
                    canvas.drawLine(xPosition, mHeight - getPaddingBottom(), xPosition, mHeight - getPaddingBottom() - ITEM_MID_HEIGHT * mDensity, linePaint);
                } else {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, ITEM_MIN_HEIGHT * mDensity, linePaint);
                    canvas.drawLine(xPosition, mHeight - getPaddingBottom(), xPosition, mHeight - getPaddingBottom() - ITEM_MIN_HEIGHT * mDensity, linePaint);
                }
            }
            // The float product is cast to int on each pass, so at fractional densities the
            // counter can grow by slightly less than two spacings.
            drawCount = (int) (drawCount + mLineDivider * 2 * mDensity);
        }
        canvas.restore();
    }

    /**
     * 计算需要绘制的文字(这里是根据刻度来计算的)
     *
     * @param value 要计算的刻度
     * @return 刻度文字
     */
    private static String computerScaleText(int value) {
        // Only multiples of 60 minutes reach here (value%6 == 0 times 10), so minutes stay 0; 1440
        // gives hour 24, which wraps to 00:00.
        int hour = value / 60;
        int min = 0;
        if (hour == 24)
            hour = 0;
        return String.format(Locale.CHINA, "%02d:%02d", hour, min);
    }

    /**
     * 计算需要绘制的文字(这里是根据刻度来计算的)
     *
     * @param value 要计算的刻度
     * @return 刻度文字
     */
    private static String computerScaleValue2String(int value) {
        // value counts 10-minute steps: 13 becomes 130 minutes, that is 2 hours 10, giving 02:10.
        // Exactly 24 hours wraps to 00:00, while larger totals keep their hour count.
        value = value * 10;
        int hour = value / 60;
        int min = (value - hour * 60) % 60;
        if (hour == 24)
            hour = 0;
        return String.format(Locale.CHINA, "%02d:%02d", hour, min);
    }

    /**
     * 计算左起位置(如果小于10小时则只按照长度的一半进行计算,否则就按照长度的一般进行计算)
     *
     * @param value         数值
     * @param xPosition     起始的坐标
     * @param textWidth     文字的长度
     * @return 文字的左起坐标
     */
    private float countLeftStart(int value, float xPosition, float textWidth) {
        float xp;
        // Values below 20 are hours below 10, one digit, so the label moves left by half a digit
        // width; otherwise it moves a full digit width to center two digits.
        if (value < 20)
            xp = xPosition - 1 * textWidth / 2;
        else
            xp = xPosition - 2 * textWidth / 2;
        return xp;
    }

    /**
     * 绘制中间指示线
     *
     * @param canvas
     */
    private void drawMiddleLine(Canvas canvas) {
        // These sizes are raw pixels, not scaled by mDensity as the tick lengths are.
        int indexWidth = 4;
        int indexTitleWidth = 14;
        int indexTitleHight = 18;
        String color = "#21C190";
        int paintColor = Color.parseColor(color);
        canvas.save();
        Paint redPaint = new Paint();
        redPaint.setStrokeWidth(indexWidth);
        redPaint.setColor(paintColor);
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, redPaint);

        Paint ovalPaint = new Paint();
        ovalPaint.setColor(paintColor);
        ovalPaint.setStrokeWidth(1);
        ovalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Filled triangle hanging from the top edge with its tip on the center line; ovalPath2
        // mirrors it upward from the bottom edge.
        Path ovalPath1 = new Path();
        ovalPath1.moveTo(mWidth / 2 - indexTitleWidth, 0);
        ovalPath1.lineTo(mWidth / 2, indexTitleHight);
        ovalPath1.lineTo(mWidth / 2 + indexTitleWidth, 0);
        canvas.drawPath(ovalPath1, ovalPaint);

        Path ovalPath2 = new Path();
        ovalPath2.moveTo(mWidth / 2 - indexTitleWidth, mHeight);
        ovalPath2.lineTo(mWidth / 2, mHeight - indexTitleHight);
        ovalPath2.lineTo(mWidth / 2 + indexTitleWidth, mHeight);
        canvas.drawPath(ovalPath2, ovalPaint);

        canvas.restore();
    }

    /**
     * 绘制中间阴影的宽度
     */
    private void drawCenterShadow(Canvas canvas) {
        canvas.save();
        // Band of 80 px on each side of the center, drawn at alpha 80 of 255.
        int shadow_width = 80;
        String color = "#E2F9F2";
        int shadowColor = Color.parseColor(color);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAlpha(80);
        Rect shadowRect = new Rect(mWidth / 2 - shadow_width, 0, mWidth / 2 + shadow_width, mHeight);
        canvas.drawRect(shadowRect, shadowPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int xPosition = (int) event.getX();
        // 将当前的事件加入到VelocityTracker类实例中
        if (mVelocityTracker == null) {
            // One tracker is obtained on the first event and kept for later gestures.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                log_Reader("ACTION_DOWN");
                //停止正在进行的惯性滚动
                mScroller.forceFinished(true);
                // A down stops any fling and discards the leftover offset, so the drag starts from
                // a whole step.
                mLastX = xPosition;
                mMove = 0;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                log_Reader("ACTION_UP | ACTION_CANCEL");
                //抬起与取消事件
                countMoveEnd();
                // countMoveEnd first snaps to the nearest step and sets mLastX to 0, which matches
                // the fling start x of 0 that computeScroll measures from.
                countVelocityTracker(event);
                // Returning here skips the mLastX update below, which would otherwise overwrite
                // the 0 set by countMoveEnd.
                return false;

            case MotionEvent.ACTION_MOVE:
                log_Reader("ACTION_MOVE");
                //移动事件
                mMove += (mLastX - xPosition);
                // mMove grew by the last x minus this x, so dragging left raises the value and
                // dragging right lowers it; whole steps are then taken out of mMove.
                changeMoveAndValue();
                break;
        }
        mLastX = xPosition;
        return true;
    }

    /**
     * 计算滑动时的速率是否达到需要进行惯性滑动的程度
     *
     * @param event 派发过来的点击事件
     */
    private void countVelocityTracker(MotionEvent event) {
        // Velocity in pixels per second.
        mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            // Flings from x 0 with no bounds, and computeScroll turns each new x into a delta. A
            // rightward fling has positive velocity, so x grows and the value falls, as it does
            // with a drag.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 改变移动的速率以及数值
     */
    private void changeMoveAndValue() {
        // The int cast truncates toward zero, so either direction moves only after a full step: at
        // 30 px per step, mMove 75 gives 2 steps and leaves 15, and -75 gives -2 and leaves -15.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tValue) > 0) {
            mValue += tValue;
            mMove -= tValue * mLineDivider * mDensity;
            // Leaving the range clamps to 0 or mMaxValue and drops the offset, so the scale stops
            // on the end tick. A running fling is stopped there and reports the clamped value at
            // once, because computeScroll will then no longer reach countMoveEnd.
            if (mValue <= 0 || mValue > mMaxValue) {
                mValue = mValue <= 0 ? 0 : mMaxValue;
                mMove = 0;
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    notifyValueChange();
                }
            }
        }
        // postInvalidate redraws and also makes computeScroll run again, which keeps a fling
        // advancing frame by frame.
        postInvalidate();
    }

    /**
     * 滑动结束时对齐到最近的刻度并通知数值变化
     */
    private void countMoveEnd() {
        // Float division, then rounding: 15 px of a 30 px step is 0.5 and rounds up to one more
        // step, while -15 px gives -0.5 and rounds to 0.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;
        mValue = mValue <= 0 ? 0 : mValue;
        mValue = mValue > mMaxValue ? mMaxValue : mValue;
        // Resetting mLastX to 0 lines up with the start x of a following fling.
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            if (mModType == MOD_TYPE_ONE) {
                // In one-hour mode each step is 10 minutes, so the step count is passed as is.
                mListener.onValueChange(computerScaleValue2String(mValue));
            }
            if (mModType == MOD_TYPE_HALF) {
                // In half mode each step is half an hour, i.e. three 10-minute steps, so the
                // reported time matches the hour labels drawn on the scale.
                mListener.onValueChange(computerScaleValue2String(mValue * 3));
            }
        }
        Log.d("wheel", "get mValue:" + mValue);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        log_Reader("computeScroll");
        //判断mScroller滚动是否完成
        if (mScroller.computeScrollOffset()) {
            log_Reader("computeScroll method-->");
            // Reaching the final x ends the fling with the same snap, clamp and notify as lifting
            // a finger.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                // Same delta rule as a drag: as the scroller x grows, mMove shrinks and the value
                // falls.
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    /**
     * 日志的输出
     *
     * @param log 需要输出的日志
     */
    private void log_Reader(String log) {
        Log.d("wheel", log);
    }

    /**
     * Receives the time under the marker as HH:MM whenever the value settles, including
     * initViewParam and a fling stopped at either end.
     */
    public interface OnValueChangeListener {
        void onValueChange(String value);
    }
}
