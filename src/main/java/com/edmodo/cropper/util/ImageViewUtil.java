package com.edmodo.cropper.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /**
     * Gets the rectangle in which the bitmap is drawn, fitted and centered inside the view.
     * @param bitmap the bitmap to fit
     * @param view the view to fit the bitmap into
     * @return the rectangle of the bitmap inside the view
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
		
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        
        return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight, viewWidth, viewHeight);

    }
    
    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight){
    	return getBitmapRectCenterInsideHelper(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
    }
    
    private static Rect getBitmapRectCenterInsideHelper(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight){
        double scaleX = Double.POSITIVE_INFINITY;
        double scaleY = Double.POSITIVE_INFINITY;
        if (viewWidth < bitmapWidth) {
            scaleX = (double) viewWidth / bitmapWidth;
        }
        if (viewHeight < bitmapHeight) {
            scaleY = (double) viewHeight / bitmapHeight;
        }

        // We need to scale the image to fit on the view.
        double drawingFrameWidth;
        double drawingFrameHeight;
        if (scaleX == Double.POSITIVE_INFINITY && scaleY == Double.POSITIVE_INFINITY) {
            drawingFrameWidth = bitmapWidth;
            drawingFrameHeight = bitmapHeight;
        } else if (scaleX <= scaleY) {
            drawingFrameWidth = viewWidth;
            drawingFrameHeight = bitmapHeight * drawingFrameWidth / bitmapWidth;
        } else {
            // Calculate the drawing frame values that keep the image within the view.
            drawingFrameHeight = viewHeight;
            drawingFrameWidth = bitmapWidth * drawingFrameHeight / bitmapHeight;
        }

        // Set the drawing frame that the view uses for the calculations.
        final int left;
        final int top;
        if (drawingFrameWidth == viewWidth) {

            left = 0;
            top = (int) Math.round((viewHeight - drawingFrameHeight) / 2.0);

        } else if (drawingFrameHeight == viewHeight) {

            left = (int) Math.round((viewWidth - drawingFrameWidth) / 2.0);
            top = 0;

        } else {

            left = (int) Math.round((viewWidth - drawingFrameWidth) / 2.0);
            top = (int) Math.round((viewHeight - drawingFrameHeight) / 2.0);

        }
        return new Rect(left, top, left + (int)Math.ceil(drawingFrameWidth), top + (int)Math.ceil(drawingFrameHeight));
    }
}
