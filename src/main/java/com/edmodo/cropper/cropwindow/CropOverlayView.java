package com.edmodo.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.util.HandleUtil;
import com.edmodo.cropper.cropwindow.handle.Handle;

/**
 * Draws the crop window over the image and lets the user move it or drag its corners and edges.
 * The window always stays inside the rectangle the bitmap is drawn in.
 */
public class CropOverlayView extends View {

    // Guidelines are shown only when both sides of the window are at least this long (px).
    private static final float SHOW_GUIDELINES_LIMIT = 100;
    private static final float MIN_CROP_LENGTH_DP = 40;
    private static final float DEFAULT_PADDING_RATIO = 0.1f;

    // The crop window. It is static because only one crop screen is shown at a time and
    // showGuidelines() is asked without an instance (com.edmodo.cropper.util.HandleUtil).
    private static final RectF sWindow = new RectF();

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint();
    private final Paint mCornerPaint = new Paint();
    private final Paint mShadowPaint = new Paint();

    private final Rect mBitmapRect = new Rect();
    private float mPaddingRatio = DEFAULT_PADDING_RATIO;
    // 0 until setAspectRatio: the initial window then takes the bitmap's own shape
    private int mAspectRatioX = 0;
    private int mAspectRatioY = 0;
    private float mTouchRadius;
    private float mMinLength;
    private float mCornerLength;

    private Handle mPressedHandle;
    private Pair<Float, Float> mTouchOffset;

    public CropOverlayView(Context context) {
        super(context);
        mTouchRadius = HandleUtil.getTargetRadius(context);
        mMinLength = dp(MIN_CROP_LENGTH_DP);
        mCornerLength = dp(15);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(2));
        mGuidelinePaint.setColor(0xAAFFFFFF);
        mGuidelinePaint.setStrokeWidth(1);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(dp(4));
        mShadowPaint.setColor(0xB0000000);
    }

    /**
     * Whether the crop window is large enough for guidelines. When it is not, a touch inside
     * the window moves it rather than an edge (see com.edmodo.cropper.util.HandleUtil).
     */
    public static boolean showGuidelines() {
        return sWindow.width() >= SHOW_GUIDELINES_LIMIT && sWindow.height() >= SHOW_GUIDELINES_LIMIT;
    }

    /** Sets where the bitmap is drawn and puts the crop window back to its initial place. */
    public void setBitmapRect(Rect bitmapRect) {
        mBitmapRect.set(bitmapRect);
        resetWindow();
    }

    /** The initial window is inset by this fraction of the bitmap's size on each side. */
    public void setPaddingRatio(float ratio) {
        mPaddingRatio = ratio;
        resetWindow();
    }

    /** The initial window has this aspect ratio; the user may then resize it freely. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            resetWindow();
        }
    }

    /** The crop window in view coordinates. */
    public RectF getCropWindow() {
        return new RectF(sWindow);
    }

    private void resetWindow() {
        if (mBitmapRect.isEmpty()) {
            sWindow.setEmpty();
            return;
        }
        float padX = mBitmapRect.width() * mPaddingRatio;
        float padY = mBitmapRect.height() * mPaddingRatio;
        RectF area = new RectF(mBitmapRect.left + padX, mBitmapRect.top + padY,
                mBitmapRect.right - padX, mBitmapRect.bottom - padY);
        float width = area.width();
        float height = area.height();
        if (mAspectRatioX > 0) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            height = width / ratio;
            if (height > area.height()) {
                height = area.height();
                width = height * ratio;
            }
        }
        sWindow.set(area.centerX() - width / 2, area.centerY() - height / 2,
                area.centerX() + width / 2, area.centerY() + height / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sWindow.isEmpty()) {
            return;
        }
        RectF w = sWindow;
        // darken the bitmap outside the window
        canvas.drawRect(mBitmapRect.left, mBitmapRect.top, mBitmapRect.right, w.top, mShadowPaint);
        canvas.drawRect(mBitmapRect.left, w.bottom, mBitmapRect.right, mBitmapRect.bottom, mShadowPaint);
        canvas.drawRect(mBitmapRect.left, w.top, w.left, w.bottom, mShadowPaint);
        canvas.drawRect(w.right, w.top, mBitmapRect.right, w.bottom, mShadowPaint);

        if (mPressedHandle != null && showGuidelines()) {
            float thirdW = w.width() / 3;
            float thirdH = w.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w.left + thirdW * i, w.top, w.left + thirdW * i, w.bottom, mGuidelinePaint);
                canvas.drawLine(w.left, w.top + thirdH * i, w.right, w.top + thirdH * i, mGuidelinePaint);
            }
        }
        canvas.drawRect(w, mBorderPaint);

        float l = mCornerLength;
        canvas.drawLine(w.left, w.top, w.left + l, w.top, mCornerPaint);
        canvas.drawLine(w.left, w.top, w.left, w.top + l, mCornerPaint);
        canvas.drawLine(w.right, w.top, w.right - l, w.top, mCornerPaint);
        canvas.drawLine(w.right, w.top, w.right, w.top + l, mCornerPaint);
        canvas.drawLine(w.left, w.bottom, w.left + l, w.bottom, mCornerPaint);
        canvas.drawLine(w.left, w.bottom, w.left, w.bottom - l, mCornerPaint);
        canvas.drawLine(w.right, w.bottom, w.right - l, w.bottom, mCornerPaint);
        canvas.drawLine(w.right, w.bottom, w.right, w.bottom - l, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || sWindow.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedHandle = HandleUtil.getPressedHandle(x, y, sWindow.left, sWindow.top, sWindow.right, sWindow.bottom, mTouchRadius);
                if (mPressedHandle == null) {
                    return false;
                }
                mTouchOffset = HandleUtil.getOffset(mPressedHandle, x, y, sWindow.left, sWindow.top, sWindow.right, sWindow.bottom);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedHandle == null) {
                    return false;
                }
                moveHandle(x + mTouchOffset.first, y + mTouchOffset.second);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedHandle == null) {
                    return false;
                }
                mPressedHandle = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return false;
    }

    private void moveHandle(float x, float y) {
        RectF w = sWindow;
        Rect b = mBitmapRect;
        if (mPressedHandle == Handle.CENTER) {
            float halfW = w.width() / 2;
            float halfH = w.height() / 2;
            float cx = clamp(x, b.left + halfW, b.right - halfW);
            float cy = clamp(y, b.top + halfH, b.bottom - halfH);
            w.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
            return;
        }
        switch (mPressedHandle) {
            case TOP_LEFT:
                w.left = clamp(x, b.left, w.right - mMinLength);
                w.top = clamp(y, b.top, w.bottom - mMinLength);
                break;
            case TOP_RIGHT:
                w.right = clamp(x, w.left + mMinLength, b.right);
                w.top = clamp(y, b.top, w.bottom - mMinLength);
                break;
            case BOTTOM_LEFT:
                w.left = clamp(x, b.left, w.right - mMinLength);
                w.bottom = clamp(y, w.top + mMinLength, b.bottom);
                break;
            case BOTTOM_RIGHT:
                w.right = clamp(x, w.left + mMinLength, b.right);
                w.bottom = clamp(y, w.top + mMinLength, b.bottom);
                break;
            case LEFT:
                w.left = clamp(x, b.left, w.right - mMinLength);
                break;
            case TOP:
                w.top = clamp(y, b.top, w.bottom - mMinLength);
                break;
            case RIGHT:
                w.right = clamp(x, w.left + mMinLength, b.right);
                break;
            case BOTTOM:
                w.bottom = clamp(y, w.top + mMinLength, b.bottom);
                break;
            default:
                break;
        }
    }

    // Keeps value within [min, max]; when the range is empty (tiny bitmap) min wins.
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
