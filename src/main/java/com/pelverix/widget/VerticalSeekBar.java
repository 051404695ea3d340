/*
 * Draws a vertical track, a progress fill and a round thumb over the base seek bar's own drawing,
 * and keeps its own max and progress instead of the base class values. onSizeChanged works out the
 * track width and the thumb Y from the progress. Touch moves set the thumb Y and the progress from
 * the finger, call the listener and invalidate. In onDraw, drawBg runs first because it fills
 * mRectF with the track bounds that the fill and the thumb then clamp into. The fill runs from the
 * track top down to the thumb, so progress grows downward.
 */
package com.pelverix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.pelverix.R;

public class VerticalSeekBar extends AppCompatSeekBar {
	private static final int DEFAULT_THUMB_COLOR = 0xff529bff;
	private static final float DEFAULT_BAR_SCALE = 4.0f;

	/**
	 * One paint serves all three drawing steps, and each step sets its own color before it draws.
	 */
	private Paint mPaint;
	/**
	 * Track bounds, recomputed by drawBg on every frame; processOutSide reads them, so drawBg must
	 * run earlier in the same onDraw.
	 */
	private RectF mRectF;
	private int mWidth;
	private int mHeight;
	/**
	 * Divides the thumb diameter to give the track width: a seekwidth of 10 px with scale 4 gives
	 * (int) 2.5 = 2 px.
	 */
	private float barScale = DEFAULT_BAR_SCALE;
	private int mSeekWidth;
	private int mBgWidth;
	private int mThumbColor = DEFAULT_THUMB_COLOR;
	private int mBgColor = Color.WHITE;
	private int mProgressColor = DEFAULT_THUMB_COLOR;
	private int mMax = 100;
	private int mProgress = 0;
	/**
	 * Thumb centre Y in view coordinates, which is also the bottom edge of the progress fill.
	 */
	private float mCurrentY;

	/**
	 * The listener is kept here and not handed to super, so only onTouchEvent calls it.
	 */
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
		init(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * The defaults are max 100, progress 0, a 10 px thumb, a white track, and the default blue for
	 * both fill and thumb; the thumb Y is derived later, in onSizeChanged.
	 */
	private void init(Context context, AttributeSet attrs) {
		mPaint = new Paint();
		//消除锯齿
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);

		mRectF = new RectF();

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.VerticalSeekBar);
		mMax = array.getInt(R.styleable.VerticalSeekBar_maxprogress, 100);
		mProgress = array.getInt(R.styleable.VerticalSeekBar_progress, 0);
		mSeekWidth = array.getDimensionPixelSize(R.styleable.VerticalSeekBar_seekwidth, 10);
		mBgColor = array.getColor(R.styleable.VerticalSeekBar_bgcolor, Color.WHITE);
		mProgressColor = array.getColor(R.styleable.VerticalSeekBar_progresscolor, DEFAULT_THUMB_COLOR);
		mThumbColor = array.getColor(R.styleable.VerticalSeekBar_thumbcolor, DEFAULT_THUMB_COLOR);
		barScale = array.getFloat(R.styleable.VerticalSeekBar_barscale,DEFAULT_BAR_SCALE);
		array.recycle();
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		this.mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw runs first, so the custom track and thumb are painted on top of the base
		// drawing.
		super.onDraw(canvas);
		drawBg(canvas);
		drawProgress(canvas);
		drawThumb(canvas);
	}

	final RectF mProRect = new RectF();

	private void drawProgress(Canvas canvas) {
		mPaint.setColor(mProgressColor);

		processOutSide();
		final float l = mRectF.left;
		final float t = mRectF.top;
		final float r = mRectF.right;
		// Using the thumb Y as the bottom edge makes the fill cover the stretch from the track top
		// to the thumb.
		final float b = mCurrentY;
		final float rx = mBgWidth / 2.0f;
		final float ry = mBgWidth / 2.0f;
		mProRect.set(l, t, r, b);
		canvas.drawRoundRect(mProRect, rx, ry, mPaint);
	}

	private void drawThumb(Canvas canvas) {
		processOutSide();
		mPaint.setColor(mThumbColor);
		// The thumb is centred horizontally with radius seekwidth/2; both divisions are integer.
		canvas.drawCircle(mWidth / 2, mCurrentY, mSeekWidth / 2, mPaint);
	}

	// 处理超出边界的情况
	private void processOutSide() {
		// Clamps the thumb to the track; getProgressY gives -seekwidth/2 for progress 0, and this
		// moves it to the track top.
		if (mCurrentY <= mRectF.top) {
			mCurrentY = mRectF.top;
		}
		if (mCurrentY >= mRectF.bottom) {
			mCurrentY = mRectF.bottom;
		}
	}

	private void drawBg(Canvas canvas) {
		mPaint.setColor(mBgColor);
		final int top = getPaddingTop();
		// The track is centred horizontally and spans from the top padding to the height minus the
		// bottom padding.
		mRectF.left = (mWidth - mBgWidth) / 2.0f;
		mRectF.top = top + 0;
		mRectF.right = mRectF.left + mBgWidth;
		mRectF.bottom = mRectF.top + mHeight - getPaddingBottom() - top;
		final float rx = mBgWidth / 2.0f;
		final float ry = mBgWidth / 2.0f;
		canvas.drawRoundRect(mRectF, rx, ry, mPaint);
	}


	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		// Cancel and outside return false without invalidating or calling onStopTrackingTouch.
		if (action == MotionEvent.ACTION_CANCEL || action ==
				MotionEvent.ACTION_OUTSIDE) {
			return false;
		}
		final boolean callback = mListener != null;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				final ViewParent parent = getParent();
				if (parent != null) {
					// Stops scrolling parents from taking over the drag; ACTION_DOWN does not move
					// the thumb.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				if (callback) {
					mListener.onStartTrackingTouch(VerticalSeekBar.this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Y is clamped to the whole view height, not the track. With height 200 and max
				// 100, each step is 2 px, so Y 50 gives progress 25.
				mCurrentY = event.getY();
				if (mCurrentY < 0) {
					mCurrentY = 0;
				}
				if (mCurrentY > mHeight) {
					mCurrentY = mHeight;
				}
				final float everyProgress = mHeight / (float) mMax;
				mProgress = (int) (mCurrentY / everyProgress);
				if (callback) {
					// Reported on every move, even when the progress has not changed.
					mListener.onProgressChanged(VerticalSeekBar.this, mProgress, true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (callback) {
					mListener.onStopTrackingTouch(VerticalSeekBar.this);
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = getWidth();
		mHeight = getHeight();
		mBgWidth = (int)(mSeekWidth / barScale);
		// Runs again whenever the view is resized, because getProgressY depends on mHeight.
		mCurrentY = getProgressY();
	}

	@Override
	public void setMax(int max) {
		// Only recomputes the thumb Y; mProgress keeps its value even if it now exceeds the new
		// max.
		this.mMax = max;
		mCurrentY = getProgressY();
		invalidate();
	}

	@Override
	public void setProgress(int progress) {
		this.mProgress = progress;
		mCurrentY = getProgressY();
		invalidate();
	}

	@Override
	public int getProgress() {
		return mProgress;
	}

	/**
	 * The Y is height/max*progress minus half the thumb; with height 200, max 100, progress 50 and
	 * seekwidth 10 this gives 100 - 5 = 95. Padding is not added, and before onSizeChanged mHeight
	 * is 0.
	 */
	private float getProgressY() {
		final float everyProgress =
				mHeight / (float) mMax * mProgress - mSeekWidth / 2.0f;
		return everyProgress;
	}
}
