/*
 * Shows a photo hint dialog with one confirm button, sized to a fraction of the screen. onCreate
 * hides the title, inflates the layout and sizes the window. The button is wired the first time
 * the dialog is shown. A click dismisses the dialog, then calls the listener set by
 * setOnSureClickListener, if there is one.
 */
package com.renrevex.camarelibs.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrevex.camarelibs.R;

/**
 * 拍照提示对话框
 *
 */
public class PhotoHintDialog extends Dialog{

    private Context mContext = null;
    private Dialog mDialog = null;
    /**
     * The caller's listener; the inner one wraps it so the dialog is dismissed first.
     */
    private View.OnClickListener mOuterSureClickListener = null;
    private View.OnClickListener mInnerSureClickListener = null;

    public PhotoHintDialog(Context context) {
        super(context);
        mContext = context;
    }

    public PhotoHintDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = this;
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        this.setContentView(R.layout.lftcamare_photohint_dialog);
        // As in the crop dialog, the context must be an Activity; for example, 1080×1920 gives an
        // 864×1728 window.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (0.9 * display.getHeight()); // 高度设置为屏幕的0.9
        lp.width = (int) (0.8 * display.getWidth()); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);

        mDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The null check wires the button only on the first show. The wrapper reads the
                // outer listener at click time, so setting it after showing still works.
                if(mInnerSureClickListener == null) {
                    mInnerSureClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                           mDialog.dismiss();
                            if(mOuterSureClickListener != null) {
                                mOuterSureClickListener.onClick(v);
                            }
                        }
                    };
                    findViewById(R.id.btn_photo_sure).setOnClickListener(mInnerSureClickListener);
                }
            }
        });
        // Blocks only cancelling by a touch outside the window.
        this.mDialog.setCanceledOnTouchOutside(false);
    }

    public void setOnSureClickListener(View.OnClickListener mOnSureClickListener) {
        this.mOuterSureClickListener = mOnSureClickListener;
    }
}
