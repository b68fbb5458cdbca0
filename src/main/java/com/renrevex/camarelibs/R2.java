/*
 * Groups the camera library's resource ids by kind in nested classes. Each field copies the
 * same-named value from the library's R when the class loads. Screens refer to names like
 * R2.Id.image instead of R. Only the listed resources are mirrored, so any new resource reached
 * through R2 needs a matching field here.
 */
package com.renrevex.camarelibs;

/**
 * 相机库界面使用的资源，取自本库的 R（aapt 以 --extra-packages 生成）。
 */
public final class R2 {

    /**
     * The nested class names are capitalized, unlike R's: R.layout maps to R2.Layout and R.id to
     * R2.Id.
     */
    public static final class Layout {
        public static final int lftcamare_main_activity = R.layout.lftcamare_main_activity;
        public static final int lftcamare_corper_activity = R.layout.lftcamare_corper_activity;
        public static final int lftcamare_note_image_crop_activity_port = R.layout.lftcamare_note_image_crop_activity_port;
        public static final int lftcamare_note_image_crop_activity_land = R.layout.lftcamare_note_image_crop_activity_land;
        public static final int lftcamare_search_activity = R.layout.lftcamare_search_activity;
    }

    /**
     * Field names repeat the R names exactly, spelling included, so each one maps to the same id.
     */
    public static final class Id {
        public static final int focusImageView = R.id.focusImageView;
        public static final int tv_hor_hint = R.id.tv_hor_hint;
        public static final int tv_bottom_hint = R.id.tv_bottom_hint;
        public static final int vs_iv_screenshot = R.id.vs_iv_screenshot;
        public static final int rl_controll = R.id.rl_controll;
        public static final int lftcamera_preview = R.id.lftcamera_preview;
        public static final int ll_screenshot = R.id.ll_screenshot;
        public static final int iv_screenshot = R.id.iv_screenshot;
        public static final int CropImageView = R.id.CropImageView;
        public static final int Button_quxiao = R.id.Button_quxiao;
        public static final int Button_rotate = R.id.Button_rotate;
        public static final int Button_crop = R.id.Button_crop;
        public static final int NoteCropImageView = R.id.NoteCropImageView;
        public static final int btn_crop = R.id.btn_crop;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_roate = R.id.btn_roate;
        public static final int image = R.id.image;
        public static final int web_search = R.id.web_search;
    }

    public static final class Xml {
        public static final int lftcamera_perference_data = R.xml.lftcamera_perference_data;
    }

    /** 对话框主题 */
    public static final class Style {
        public static final int lftcamera_hint_dialog = R.style.lftcamera_hint_dialog;
    }

    public static final class Anim {
        public static final int lftcamera_image_animation = R.anim.lftcamera_image_animation;
    }
}
