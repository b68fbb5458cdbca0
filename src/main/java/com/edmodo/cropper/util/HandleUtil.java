package com.edmodo.cropper.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.handle.Handle;

public class HandleUtil {

    private static final int TARGET_RADIUS_DP = 24;

    public static float getTargetRadius(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TARGET_RADIUS_DP, context.getResources().getDisplayMetrics());
    }

    /**
     * Gets the Handle that is currently pressed; null if no Handle is pressed.
     *
     * @param x            the x-coordinate of the touch event
     * @param y            the y-coordinate of the touch event
     * @param left         the x-coordinate of the left crop window edge
     * @param top          the y-coordinate of the top crop window edge
     * @param right        the x-coordinate of the right crop window edge
     * @param bottom       the y-coordinate of the bottom crop window edge
     * @param targetRadius the target radius in pixels
     * @return the Handle that is pressed; null if no Handle is pressed
     */
    public static Handle getPressedHandle(float x,
                           float y,
                           float left,
                           float top,
                           float right,
                           float bottom,
                           float targetRadius) {

        Handle touchedHandle = null;

        if (isInCornerTargetZone(x, y, left, top, targetRadius)) {
            touchedHandle = Handle.TOP_LEFT;

        } else if (isInCornerTargetZone(x, y, right, top, targetRadius)) {
            touchedHandle = Handle.TOP_RIGHT;

        } else if (isInCornerTargetZone(x, y, left, bottom, targetRadius)) {
            touchedHandle = Handle.BOTTOM_LEFT;

        } else if (isInCornerTargetZone(x, y, right, bottom, targetRadius)) {
            touchedHandle = Handle.BOTTOM_RIGHT;

        } else if (isWithinBounds(x, y, left, top, right, bottom) && focusCenter() == true) {
            touchedHandle = Handle.CENTER;

        } else if (isInHorizontalTargetZone(x, y, left, right, top, targetRadius)) {
            touchedHandle = Handle.TOP;

        } else if (isInHorizontalTargetZone(x, y, left, right, bottom, targetRadius)) {
            touchedHandle = Handle.BOTTOM;

        } else if (isInVerticalTargetZone(x, y, left, top, bottom, targetRadius)) {
            touchedHandle = Handle.LEFT;

        } else if (isInVerticalTargetZone(x, y, right, top, bottom, targetRadius)) {
            touchedHandle = Handle.RIGHT;

        } else if (isWithinBounds(x, y, left, top, right, bottom) && focusCenter() == false) {
            touchedHandle = Handle.CENTER;

        }

        return touchedHandle;
    }

    /**
     * Calculates the offset of the touch point from the precise location of the specified handle.
     *
     * @param handle  the pressed handle
     * @param touchX  the raw x-coordinate of the touch point
     * @param touchY  the raw y-coordinate of the touch point
     * @param left    the x-coordinate of the left edge
     * @param top     the y-coordinate of the top edge
     * @param right   the x-coordinate of the right edge
     * @param bottom  the y-coordinate of the bottom edge
     * @return the offset amount
     */
    @SuppressLint("NewApi")
    public static Pair<Float, Float> getOffset(Handle handle,
                                       float touchX,
                                       float touchY,
                                       float left,
                                       float top,
                                       float right,
                                       float bottom) {
        if (handle == null) {
            return null;
        }

        float touchOffsetX = 0;
        float touchOffsetY = 0;

        switch (handle) {
            case TOP_LEFT:
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetX = left - touchX;
                touchOffsetY = top - touchY;
                break;

            case TOP_RIGHT:
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetX = right - touchX;
                touchOffsetY = top - touchY;
                break;

            case BOTTOM_LEFT:
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetX = left - touchX;
                touchOffsetY = bottom - touchY;
                break;

            case BOTTOM_RIGHT:
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetX = right - touchX;
                touchOffsetY = bottom - touchY;
                break;

            case LEFT:
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetX = left - touchX;
                touchOffsetY = 0;
                break;

            case TOP:
                touchOffsetX = 0;
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetY = top - touchY;
                break;

            case RIGHT:
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetX = right - touchX;
                touchOffsetY = 0;
                break;

            case BOTTOM:
                touchOffsetX = 0;
                // The offset is the difference between the current crop window edge and the touch point.
                touchOffsetY = bottom - touchY;
                break;

            case CENTER:
                // The offset is the difference between the center of the crop window and the touch point.
                touchOffsetX = (right + left) / 2 - touchX;
                touchOffsetY = (top + bottom) / 2 - touchY;

                break;

            default:
                break;
        }

        return new Pair<Float, Float>(touchOffsetX, touchOffsetY);
    }

    // Whether (x, y) lies within targetRadius of the corner (cornerX, cornerY).
    private static boolean isInCornerTargetZone(float x, float y, float cornerX, float cornerY, float targetRadius) {

        if ((Math.abs(x - cornerX) <= targetRadius) && (Math.abs(y - cornerY) <= targetRadius)) {
            return true;
        }

        return false;
    }

    // Whether (x, y) lies near the horizontal edge at edgeY, between left and right.
    private static boolean isInHorizontalTargetZone(float x, float y, float left, float right, float edgeY, float targetRadius) {

        if ((Math.abs(y - edgeY)) <= targetRadius && (x > left) && (x < right)) {
            return true;
        }

        return false;
    }

    // Whether (x, y) lies near the vertical edge at edgeX, between top and bottom.
    private static boolean isInVerticalTargetZone(float x, float y, float edgeX, float top, float bottom, float targetRadius) {

        if ((Math.abs(x - edgeX)) <= targetRadius && (y > top) && (y < bottom)) {
            return true;
        }

        return false;
    }

    // Whether (x, y) lies strictly inside the rectangle.
    private static boolean isWithinBounds(float x, float y, float left, float top, float right, float bottom) {

        if ((x > left) && (x < right) && (y > top) && (y < bottom)) {
            return true;
        }

        return false;
    }

    // Whether the crop overlay guidelines are hidden.
    private static boolean focusCenter() {
        return !CropOverlayView.showGuidelines();
    }
}
