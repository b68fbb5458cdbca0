/*
 * Shows a payment QR code for the order in the intent and closes with RESULT_OK once the payment
 * server reports the order paid. onCreate fetches the code URL on TaskExecutor and posts it back
 * through handler. showQRCode then renders the code and starts polling. paidCheck alternates
 * between a background isOrderPaid call and a main-thread handler that reschedules it every
 * PAID_CHECK_DELAY milliseconds. onDestroy cancels any pending check.
 */
package com.prinotix.turn.mywallet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.pay.PayBaseActivity;
import com.prinotix.turn.pay.Payparam;
import com.prinotix.turn.util.TaskExecutor;

/**
 * 扫码支付：显示支付二维码
 */
public class ShowRechargeQRCodeActivity extends ParentActivity {

    /**
     * Side length in pixels of both the encoded matrix and the bitmap, so the two loops cover 600
     * x 600 = 360000 pixels.
     */
    private static final int QR_SIZE = 600;
    private static final long PAID_CHECK_DELAY = 3000;

    /**
     * Built on the main thread while the activity is constructed, so every result posted from a
     * worker thread runs on the UI thread.
     */
    private Handler handler = new Handler();
    private Payparam param;

    // 二维码显示期间每隔几秒询问支付服务器订单是否已支付，已支付则带 RESULT_OK 关闭
    private final Runnable paidCheck = new Runnable() {
        @Override
        public void run() {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The network query runs on the executor, and its answer goes back to the UI
                    // thread through handler.
                    final boolean paid = PayBaseActivity.isOrderPaid(param.getBusTradeNo());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (paid) {
                                setResult(RESULT_OK);
                                finish();
                            } else if (!isFinishing()) {
                                // Not rescheduled once the activity is finishing, which ends the
                                // poll chain.
                                handler.postDelayed(paidCheck, PAID_CHECK_DELAY);
                            }
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_recharge_qrcode);
        setTitleBarText("扫码支付");

        param = (Payparam) getIntent().getSerializableExtra(RechargePreviewActivity.EXTRA_PAYPARAM);
        // With no order, the empty-URL path of showQRCode runs: a toast, then finish.
        if (param == null) {
            showQRCode(null);
            return;
        }
        // 按 key_payparam 的订单向支付服务器获取二维码链接
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A pay type of 3 takes the Alipay URL builder, and any other value takes the
                // WeChat one; both receive the same order fields.
                final String url = (3 == param.getPayType())
                        ? PayBaseActivity.getAliQRPayUrl(param.getSubject(), param.getBody(), param.getPrice(), param.getBusTradeNo(), param.getPayProjectName(), param.getUserId())
                        : PayBaseActivity.getWechatQRPayUrl(param.getSubject(), param.getBody(), param.getPrice(), param.getBusTradeNo(), param.getPayProjectName(), param.getUserId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showQRCode(url);
                    }
                });
            }
        });
    }

    private void showQRCode(String codeUrl) {
        if (TextUtils.isEmpty(codeUrl)) {
            UIUtils.toast("获取支付二维码失败");
            finish();
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major packing: the module at x=5, y=2 lands at index 2*600+5 = 1205.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // Only opaque black and white are drawn, so a format without alpha is enough.
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bitmap);
            // Polling starts only after the code is on screen.
            handler.postDelayed(paidCheck, PAID_CHECK_DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any queued check; a check already running on the executor still posts its
        // result.
        handler.removeCallbacks(paidCheck);
        super.onDestroy();
    }
}
