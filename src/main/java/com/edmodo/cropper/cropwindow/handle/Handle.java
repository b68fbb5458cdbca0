package com.edmodo.cropper.cropwindow.handle;

/**
 * The parts of the crop window a touch can grab: the four corners, the four edges, or the
 * whole window (CENTER).
 */
public enum Handle {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    CENTER
}
