/*
 * Payment preview screen that reads a Payparam from the launching intent, shows its subject, body
 * and price, and offers the payment channels its pay type allows. Pay type 0 shows only Alipay and
 * selects it, 1 shows only WeChat, and any other value shows Alipay, WeChat and the help option.
 * selectPayChannel makes the checkboxes act as a single choice, and confirming sends the order
 * either to native payment or to the QR code screen. The activity closes when a successful
 * EventPay arrives, or when the QR screen returns RESULT_OK, in which case it posts that event
 * itself.
 */
package com.prinotix.turn.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.event.EventPay;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.pay.PayBaseActivity;
import com.prinotix.turn.pay.Payparam;
import com.prinotix.turn.util.EventBusUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargePreviewActivity extends ParentActivity implements View.OnClickListener {
    /**
     * Intent extra key for the Serializable Payparam; the same key passes the Payparam on to
     * ShowRechargeQRCodeActivity.
     */
    public static final String EXTRA_PAYPARAM = "key_payparam";
    RelativeLayout weixinLayout;
    RelativeLayout aliLayout;
    RelativeLayout helpLayout;
    CheckBox weixinCheckBox;
    CheckBox aliCheckBox;
    CheckBox helpCheckBox;
    TextView titleText;
    TextView descriptionText;
    TextView praiseText;

    Payparam payParam;
    /**
     * Request code that onActivityResult matches to recognise the QR code screen's result.
     */
    public static final int REQUEST_CODE_RECHARGE = 0x1112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.prinotix.turn.util.EventBusUtils.registerIfNeeded(this);
        setContentView(R.layout.activity_recharge_preview);
        initViews();
    }

    @Override
    protected void onDestroy() {
        com.prinotix.turn.util.EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * A success event from any source, including the one onActivityResult posts, closes this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPay eventPay) {
        if (eventPay.isSuccess()) {
            finish();
        }
    }


    /**
     * These values are compared with Payparam.getPayType, and submitPayment writes them back as 0
     * and 1.
     */
    private final int payTypeAli = 0;
    private final int payTypeWeixin = 1;

    /**
     * Registers the app with the IWXAPI, then returns true only when WeChat is installed and
     * supports the SDK API.
     */
    private boolean isWeixinAvailable() {
        IWXAPI weChat = WXAPIFactory.createWXAPI(this, null);
        weChat.registerApp("YOUR_WX_APP_ID");
        return weChat.isWXAppInstalled() && weChat.isWXAppSupportAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    public void initViews() {
        setTitleBarText("付款");
        titleText = bind(R.id.tv_order_title);
        praiseText = bind(R.id.praise);
        descriptionText = bind(R.id.tv_order_deccription);
        weixinCheckBox = bind(R.id.check_box_weixin);
        aliCheckBox = bind(R.id.check_box_ali);
        helpCheckBox = bind(R.id.check_box_help);
        helpLayout = (RelativeLayout) findViewById(R.id.layout_pay_help);
        // All three channel rows start hidden; the pay type below decides which ones become
        // visible.
        helpLayout.setVisibility(View.GONE);
        helpLayout.setOnClickListener(this);
        weixinLayout = (RelativeLayout) findViewById(R.id.layout_pay_weixin);
        weixinLayout.setVisibility(View.GONE);
        weixinLayout.setOnClickListener(this);
        aliLayout = (RelativeLayout) findViewById(R.id.layout_pay_ali);
        aliLayout.setVisibility(View.GONE);
        aliLayout.setOnClickListener(this);
        // WeChat is the default selection; an Alipay-only order selects Alipay below instead.
        weixinCheckBox.setChecked(true);

        Intent intent = getIntent();
        if (intent != null) {
            payParam = (Payparam) intent.getSerializableExtra(EXTRA_PAYPARAM);
            // Without a Payparam every channel stays hidden and the order texts stay empty.
            if (payParam != null) {
                int type = payParam.getPayType();
                if (type == payTypeAli) {
                    aliLayout.setVisibility(View.VISIBLE);
                    // Moves the check from WeChat to Alipay, because the WeChat row stays hidden
                    // for this type.
                    selectPayChannel(aliCheckBox);
                } else if (type == payTypeWeixin) {
                    weixinLayout.setVisibility(View.VISIBLE);
                } else {
                    aliLayout.setVisibility(View.VISIBLE);
                    weixinLayout.setVisibility(View.VISIBLE);
                    helpLayout.setVisibility(View.VISIBLE);
                }
                titleText.setText(payParam.getSubject());
                descriptionText.setText(payParam.getBody());
                String price = "￥" + payParam.getPrice();
                // The price is wrapped as red HTML and then rendered with Html.fromHtml. For
                // example, a price of 30 shows as 需支付：￥30 with the amount in red.
                price = com.lorvaro.wedgit.UIUtils.getHtmlRedColorString(price);
                String s = "需支付：" + price;
                praiseText.setText(Html.fromHtml(s));
            }
        }

    }

    /**
     * Unchecks every box except the chosen one and then checks it, so at most one channel is
     * checked. Boxes are compared by reference.
     */
    private void selectPayChannel(CheckBox selectedBox) {
        if (aliCheckBox != selectedBox) {
            aliCheckBox.setChecked(false);
        }
        if (weixinCheckBox != selectedBox) {
            weixinCheckBox.setChecked(false);
        }
        if (helpCheckBox != selectedBox) {
            helpCheckBox.setChecked(false);
        }
        selectedBox.setChecked(true);
    }

    /**
     * Acts on the first checked box in the order WeChat, Alipay, help; if none is checked, nothing
     * happens. The pay type is written before the hand-off so the payment code sees the chosen
     * channel.
     */
    private void submitPayment() {
        if (weixinCheckBox.isChecked()) {
            payParam.setPayType(1);
            PayBaseActivity.payOrderNativeUI(this,payParam);
        } else if (aliCheckBox.isChecked()) {
            payParam.setPayType(0);
            PayBaseActivity.payOrderNativeUI(this,payParam);
        } else if (helpCheckBox.isChecked()) {
            Intent intent = new Intent(this, ShowRechargeQRCodeActivity.class);
            // The help path also attaches the open id from ParentActivity, then launches the QR
            // screen for a result.
            payParam.setUserId(getOpenId());
            intent.putExtra(EXTRA_PAYPARAM, payParam);
            UIUtils.startLFTActivityForResult(this, intent, REQUEST_CODE_RECHARGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves this screen open so another channel can be
        // chosen.
        if (requestCode == REQUEST_CODE_RECHARGE && resultCode == RESULT_OK) {
            com.prinotix.turn.util.EventBusUtils.post(new EventPay(true));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        // Row taps only change the selection; only the confirm button starts payment.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.layout_pay_weixin:
                selectPayChannel(weixinCheckBox);
                break;
            case R.id.layout_pay_ali:
                selectPayChannel(aliCheckBox);
                break;
            case R.id.layout_pay_help:
                selectPayChannel(helpCheckBox);
                break;
            case R.id.tv_confirm:
                submitPayment();
                break;
        }
    }

}
