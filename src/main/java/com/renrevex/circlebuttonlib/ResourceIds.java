/*
 * Holds resource IDs for a circle button view's custom attributes, together with the matching
 * styleable table, in the layout of Android's generated R class. Attr gives one ID per attribute.
 * Styleable.DXHCircleButtonView lists those IDs in a fixed order, and each DXHCircleButtonView_
 * constant is the index of its attribute in that array. Values read from a TypedArray built with
 * this array are therefore looked up by these indices.
 */
package com.renrevex.circlebuttonlib;

public final class ResourceIds
{
    /**
     * Consecutive IDs, one per attribute, declared in the same order as the styleable array below.
     */
    public static final class Attr {
        public static final int normalColor = 2130772151;
        public static final int pressColor = 2130772152;
        public static final int backgroundColor = 2130772153;
        public static final int textColor = 2130772154;
        public static final int textSize = 2130772155;
        public static final int text = 2130772156;
        public static final int circleRaiusRatio = 2130772157;
        public static final int normalTimeGap = 2130772158;
        public static final int pressTimeGap = 2130772159;
        public static final int lineWidth = 2130772160;
        public static final int setZOrderOnTop = 2130772161;
    }
    /**
     * The constants are listed out of order, but each must equal the position of its attribute in
     * the array: normalColor is 0, circleRaiusRatio is 6 and setZOrderOnTop is 10.
     */
    public static final class Styleable {
        public static final int DXHCircleButtonView_circleRaiusRatio = 6;
        public static final int DXHCircleButtonView_backgroundColor = 2;
        public static final int DXHCircleButtonView_textColor = 3;
        public static final int DXHCircleButtonView_textSize = 4;
        public static final int DXHCircleButtonView_text = 5;
        public static final int DXHCircleButtonView_normalTimeGap = 7;
        public static final int DXHCircleButtonView_pressTimeGap = 8;
        public static final int DXHCircleButtonView_lineWidth = 9;
        public static final int DXHCircleButtonView_setZOrderOnTop = 10;
        public static final int DXHCircleButtonView_normalColor = 0;
        public static final int DXHCircleButtonView_pressColor = 1;

        public static final int[] DXHCircleButtonView;

        static {
            // Reordering this array without updating the index constants above would make each
            // index read a different attribute.
            DXHCircleButtonView = new int[] {
                    ResourceIds.Attr.normalColor,
                    ResourceIds.Attr.pressColor,
                    ResourceIds.Attr.backgroundColor,
                    ResourceIds.Attr.textColor,
                    ResourceIds.Attr.textSize,
                    ResourceIds.Attr.text,
                    ResourceIds.Attr.circleRaiusRatio,
                    ResourceIds.Attr.normalTimeGap,
                    ResourceIds.Attr.pressTimeGap,
                    ResourceIds.Attr.lineWidth,
                    ResourceIds.Attr.setZOrderOnTop
            };
        }
    }
}
