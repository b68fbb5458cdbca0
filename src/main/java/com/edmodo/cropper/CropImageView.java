package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.cropper.util.ImageViewUtil;
import com.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * Shows a bitmap (centered, scaled down to fit) with a movable crop window over it, and cuts out
 * the part of the bitmap under the window.
 */
public class CropImageView extends FrameLayout {

    private ImageView mImageView;
    private CropOverlayView mCropOverlayView;
    private Bitmap mBitmap;
    private final Rect mBitmapRect = new Rect();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        addView(mCropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        updateBitmapRect();
    }

    /** Turns the image clockwise by the given degrees; the crop window starts over. */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /** Shape of the initial crop window, e.g. 1,1 for a square. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mCropOverlayView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    /** Inset of the initial crop window from the image edges, as a fraction of the image (0 = whole image). */
    public void setCropPaddingRatio(float ratio) {
        mCropOverlayView.setPaddingRatio(ratio);
    }

    /** The part of the original bitmap under the crop window (the whole bitmap before the first layout). */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        RectF window = mCropOverlayView.getCropWindow();
        if (mBitmapRect.isEmpty() || window.isEmpty()) {
            return Bitmap.createBitmap(mBitmap);
        }
        float scaleX = mBitmap.getWidth() / (float) mBitmapRect.width();
        float scaleY = mBitmap.getHeight() / (float) mBitmapRect.height();
        int left = Math.max(0, Math.round((window.left - mBitmapRect.left) * scaleX));
        int top = Math.max(0, Math.round((window.top - mBitmapRect.top) * scaleY));
        int right = Math.min(mBitmap.getWidth(), Math.round((window.right - mBitmapRect.left) * scaleX));
        int bottom = Math.min(mBitmap.getHeight(), Math.round((window.bottom - mBitmapRect.top) * scaleY));
        left = Math.min(left, mBitmap.getWidth() - 1);
        top = Math.min(top, mBitmap.getHeight() - 1);
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBitmapRect();
    }

    private void updateBitmapRect() {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mBitmapRect.set(ImageViewUtil.getBitmapRectCenterInside(mBitmap, this));
            mCropOverlayView.setBitmapRect(mBitmapRect);
        }
    }
}
