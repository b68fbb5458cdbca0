/*
 * Shows a guide dialog about cropping, with an upload button and a crop button, sized to a
 * fraction of the screen and with a looping hand animation. onCreate inflates the layout, wires
 * both buttons to one shared click listener and sizes the window. Showing the dialog starts the
 * hand moving; each time a translate pass ends, its listener starts another after a short delay.
 * The upload listener set by setOnUploadClickListener is called only after the dialog has been
 * dismissed.
 */
package com.renrevex.camarelibs.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.renrevex.camarelibs.R;

/**
 * 裁切引导对话框
 */
public class CropHintDialog extends Dialog{
    private Context mContext = null;
    private ImageView mIVHand = null;

    /**
     * Set to this in onCreate; the click listener dismisses through it, so the buttons rely on
     * onCreate having run first.
     */
    private Dialog mDialog = null;
    private View.OnClickListener mUploadClickListener = null;
    /**
     * Both buttons dismiss the dialog; only upload then hands the clicked view on to the caller's
     * listener, if one is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.btn_upload) {
                mDialog.dismiss();
                if(mUploadClickListener != null) {
                    mUploadClickListener.onClick(v);
                }
            } else if(id == R.id.btn_crop) {
                mDialog.dismiss();
            }

        }
    };
    /**
     * When a translate pass ends, waits 100 ms on mHandler and then starts a fresh pass, which
     * keeps the hand moving in a loop.
     */
    private Animation.AnimationListener mTransAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mIVHand.clearAnimation();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHandAnimation();
                }
            }, 100);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * When a fade ends, starts a translate pass, which then carries on the same loop.
     */
    private Animation.AnimationListener mAlphAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mIVHand.clearAnimation();
            loadHandAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Has no overrides and only delays restarts; it is bound to the thread that builds the dialog.
     */
    private Handler mHandler = new Handler() {
    };


    public CropHintDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CropHintDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = this;
        this.setContentView(R.layout.lftcamare_corperhint_dialog);
        mIVHand = (ImageView)this.findViewById(R.id.iv_hand);
        this.findViewById(R.id.btn_upload).setOnClickListener(mOnClickListener);
        this.findViewById(R.id.btn_crop).setOnClickListener(mOnClickListener);
        // The cast needs the constructor's context to be an Activity; any other context throws
        // ClassCastException here.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, a 1080×1920 display gives a window 1728 pixels high and 864 wide; the int
        // cast truncates any fraction.
        lp.height = (int) (0.9 * display.getHeight()); // 高度设置为屏幕的0.9
        lp.width = (int) (0.8 * display.getWidth()); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);

        // The animation loop begins when the dialog is shown, not when it is created.
        mDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadHandAnimation();
            }
        });
        this.mDialog.setCanceledOnTouchOutside(false);
    }

    public void setOnUploadClickListener(View.OnClickListener listener) {
        this.mUploadClickListener = listener;
    }

    /**
     * Moves the hand 50 pixels right and 50 down from its laid-out position over 1500 ms; clearing
     * first drops any animation still attached.
     */
    private void loadHandAnimation() {
        mIVHand.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation( 0, 50,0, 50);
        animation.setDuration(1500);
        animation.setAnimationListener(mTransAnimationListener);
        mIVHand.setAnimation(animation);
    }

    /**
     * Fades the hand from fully opaque to invisible over 500 ms.
     */
    private void loadAlphaHandAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(mAlphAnimationListener);
        mIVHand.setAnimation(animation);
    }
}
