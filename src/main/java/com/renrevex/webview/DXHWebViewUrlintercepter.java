/*
 * Catches tel: links and asks the user, through a confirmation dialog, before starting a phone
 * call; every other URL is left to the caller. The single enum constant keeps the context from the
 * latest init call. Both the dialog and the call intent use that context, so init has to run
 * before intercepter.
 */
package com.renrevex.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.MessageDialog;
import com.lorvaro.wedgit.UIUtils;

/**
 * 对WebView的请求URL进行拦截
 */
public enum DXHWebViewUrlintercepter {

    SEFL;
    private static final String TEL = "tel:";
    private Context mContext;

    public void init(Context ctx) {
        mContext = ctx;
    }

    public void showHint(Context context, String hint, final OnClickListener listener) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(context.getString(R.string.app_name));
        dialog.setCancelable(true);
        dialog.setContentText(hint);
        // The left button confirms: it closes the dialog and then runs the given listener. The
        // middle button only closes the dialog.
        dialog.setLeftButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.setMidButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 直接打开拨号
     */
    private void callPhone(String url) {
        Intent intent_phone = new Intent();
        intent_phone.setAction(Intent.ACTION_CALL);
        intent_phone.setData(Uri.parse(url));
        // The intent carries the full tel: URL, not the trimmed number shown in the dialog.
        UIUtils.startLFTActivityNewTask(mContext, intent_phone);
    }

    private void showPhoneDlg(final String url) {
        // Every match of TEL is removed and the result is trimmed, so "tel: 123 " is shown as
        // "123".
        String num = url.replaceAll(TEL, "").trim();
        showHint(mContext, "确定要拨打电话：" + num + " ?", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(url);
            }
        });
    }

    /**
     * @param url 即将要请求URL
     * @return true表示已拦截并处理，false交由原生WebView自行处理
     */
    public boolean intercepter(String url) {
        boolean isInter = false;
        // The prefix check is case-sensitive, so "TEL:123" returns false.
        if (url.startsWith(TEL)) {//拨打电话
            isInter = true;
            showPhoneDlg(url);
        }
        return isInter;
    }
}
