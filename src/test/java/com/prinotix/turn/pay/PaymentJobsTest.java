/*
 * Robolectric tests of membership and payment: the tests log in a new phone number, start the home
 * tab, open an answer page and drive its script bridge, the member centre or the pay screen
 * through to the Alipay, WeChat or QR-code screens, then check toasts, dialogs and the stored and
 * server-side VIP status. The helpers are used in order: page returns the bridge of a fresh answer
 * page, memberCentre opens the member centre through it, order presses the buy button and returns
 * the RechargePreviewActivity, and payparam reads the order from a screen's intent. Static state
 * shared across tests is reset around each one: the EventBus default instance before, PayTask's
 * paid flag after.
 */
package com.prinotix.turn.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.AliPayActivity;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.WeChatPayActivity;
import com.prinotix.turn.fragment.NewAnswerFragment;
import com.prinotix.turn.member.MemberCenterActivity;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.mywallet.ShowRechargeQRCodeActivity;
import com.renrevex.jingshi.R;
import com.renrevex.jingshi.wxapi.WXPayEntryActivity;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.renrevex.webview.DXHWebView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 13: the member centre and paying an order (Alipay, WeChat, QR code, from a page), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Before
    public void freshBus() throws Exception {
        // Activities of earlier tests in this JVM stay registered on the static default bus: start each test with a new one.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // defaultInstance is a private static field, so reflection has to lift access; with it
        // null, the next EventBus.getDefault() builds a new bus.
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void unpaid() {
        // The paid flag is static and only ever set to true by a test, so it is turned back to
        // unpaid after each test.
        PayTask.setPaidForTest(false);
    }

    static Intent peekNext() {
        // Peeking leaves the intent queued, so a wait can test for a started activity while a
        // later call still takes it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** What an answer page's script reaches as window.androiddaoxuehao, the answer opened from the home tab. */
    static DXHJSBridge page(MainTabActivity main) {
        ((EditText) main.findViewById(R.id.dxh_input)).setText("100001");
        main.findViewById(R.id.btn_confirm).performClick();
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        // Answer pages are fragments in the answer activity's support fragment manager, which can
        // hold neighbour pages too, so the one whose getDXH is 100001 is picked.
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewAnswerFragment && "100001".equals(((NewAnswerFragment) f).getDXH())) {
                return (DXHJSBridge) shadowOf(((DXHWebView) f.getView().findViewById(R.id.list_web)).getDXHWebView())
                        .getJavascriptInterface(DXHWebView.JS_OBJECT_DAOXUEHAO);
            }
        }
        throw new AssertionError("no answer page");
    }

    /** The member centre opened from a page, logged in as a new user. */
    static MemberCenterActivity memberCentre(String phone) throws Exception {
        AppRun.login(phone);
        MainTabActivity main = AppRun.start();
        // The member centre is reached through the bridge's openMemberCenter, the path a page's
        // link takes.
        page(main).openMemberCenter();
        return AppRun.next(MemberCenterActivity.class);
    }

    /** The VIP order the member centre's button makes, on the pay screen. */
    static RechargePreviewActivity order(MemberCenterActivity member) {
        member.findViewById(R.id.tv_get_member).performClick();
        // The order is created asynchronously after the click; waiting until some activity has
        // been started keeps the pay screen from being taken before it exists.
        AppRun.waitFor("the order", () -> peekNext() != null);
        return AppRun.next(RechargePreviewActivity.class);
    }

    static Payparam payparam(Activity screen) {
        // The order travels to the pay screen as a Serializable Payparam under EXTRA_PAYPARAM.
        return (Payparam) screen.getIntent().getSerializableExtra(RechargePreviewActivity.EXTRA_PAYPARAM);
    }

    static int serverVip() {
        // Asks the server rather than the local store; the tests read 0 as not VIP and 1 as VIP.
        return com.prinotix.data.api.HttpRequest.getInstance().getUserVip().getIsvip();
    }

    @Test
    public void memberCentreShowsOffersAndStatusAndOrdersVip() throws Exception {
        MemberCenterActivity member = memberCentre("13913000001");
        final LinearLayout offers = member.findViewById(R.id.ll_specail_power);
        // The offers arrive asynchronously and fill the list with exactly one child.
        AppRun.waitFor("the offers", () -> offers.getChildCount() == 1);
        assertEquals(View.VISIBLE, offers.getVisibility());
        // The member info is stored locally only once the status request returns; a new user has
        // isvip 0.
        AppRun.waitFor("the VIP status", () -> DataAccessDao.getInstance().getMemberInfo() != null);
        assertEquals(0, DataAccessDao.getInstance().getMemberInfo().getIsvip());
        // The joined texts must show the title, the phone number and the not-a-member line in that
        // order.
        assertTrue(AppRun.texts(member.getWindow().getDecorView()), AppRun.texts(member.getWindow().getDecorView())
                .contains("会员中心 | 13913000001 | 您还不是会员 | "));
        // Tapping the one offer opens it in the in-app browser.
        offers.getChildAt(0).performClick();
        AppRun.next(DXHWebBrowserAcitivy.class);

        // The member taps again while the first order request is still on its way: its loading dialog goes with it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        member.findViewById(R.id.tv_get_member).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        RechargePreviewActivity pay = order(member);
        // Completing the second order must dismiss the dialog the first request left showing.
        assertFalse(loading.isShowing());
        Payparam order = payparam(pay);
        assertEquals("dxh-user-vip", order.getPayProjectName());
        assertEquals("30.00", order.getPrice());
        assertEquals("示例会员", order.getSubject());
    }

    @Test
    public void rechargePreviewShowsTheOrderAndItsChannelsAndNoneWithoutOne() throws Exception {
        RechargePreviewActivity pay = order(memberCentre("13913000002"));
        // The full ordered list of texts pins the layout: subject, term, amount, the three
        // channels and the confirm button.
        assertEquals("付款 | 示例会员 | 一年会员 | 需支付：￥30.00 | 支付方式 | 微信支付 | 支付宝支付 | 扫码支付 | 确认支付 | ",
                AppRun.texts(pay.getWindow().getDecorView()));
        pay.findViewById(R.id.layout_pay_ali).performClick();
        // Choosing the Alipay row checks its box and leaves WeChat's unchecked.
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.check_box_ali)).isChecked());
        assertTrue(!((android.widget.CheckBox) pay.findViewById(R.id.check_box_weixin)).isChecked());

        // The personal centre's row opens it with no order: no payment option is shown.
        MainTabActivity main = AppRun.start();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main_tab)).setCurrentItem(3);
        main.findViewById(R.id.lay_daobi).performClick();
        RechargePreviewActivity empty = AppRun.next(RechargePreviewActivity.class);
        // Without an order only the title, the channel header and the confirm button remain.
        assertEquals("付款 | 支付方式 | 确认支付 | ", AppRun.texts(empty.getWindow().getDecorView()));
    }

    @Test
    public void alipayAnswersUnpaidAndNoVipFollows() throws Exception {
        MemberCenterActivity member = memberCentre("13913000003");
        RechargePreviewActivity pay = order(member);
        pay.findViewById(R.id.layout_pay_ali).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        AliPayActivity ali = AppRun.next(AliPayActivity.class);
        // With the paid flag unset, Alipay answers unpaid: the failure toast shows, no completion
        // dialog appears, the pay screen stays open and neither server nor stored VIP status
        // changes.
        AppRun.waitFor("the pay answer", ali::isFinishing);
        assertEquals("支付失败", AppRun.toast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> AppRun.texts(d.getWindow().getDecorView()).contains("支付完成")));
        assertFalse(pay.isFinishing());
        assertEquals(0, serverVip());
        assertEquals(0, DataAccessDao.getInstance().getMemberInfo().getIsvip());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void alipayPaidRefreshesTheVipStatusFromTheServer() throws Exception {
        MemberCenterActivity member = memberCentre("13913000004");
        RechargePreviewActivity pay = order(member);
        // The notify URL carries this order's busTradeNo, so the pay server marks exactly this
        // order paid.
        final String notify = "http://pay.example:9095/PayApp/notify?busTradeNo=" + payparam(pay).getBusTradeNo();
        pay.findViewById(R.id.layout_pay_ali).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        // The payer pays: once the pay server has handed out the order's parameters, the provider tells it the order
        // is paid, and Alipay answers paid.
        PayTask.setPaidForTest(true);
        // Each AsyncTask runs synchronously and the notify URL is fetched right after it, so the
        // server holds the order as paid once its parameters are handed out and before Alipay's
        // answer is handled.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run();
            try {
                AppRun.get(notify);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        AliPayActivity ali = AppRun.next(AliPayActivity.class);
        // The default executor is restored once the Alipay screen has been taken, so later tasks
        // are not followed by another notify.
        ShadowPausedAsyncTask.overrideExecutor(null);
        AppRun.waitFor("the pay answer", ali::isFinishing);
        assertEquals("支付成功", AppRun.toast());
        // A paid answer closes the pay screen.
        assertTrue(pay.isFinishing());
        // The personal centre refreshes the stored status; the member centre asks again from its dialog.
        AppRun.waitFor("the stored VIP status", () -> DataAccessDao.getInstance().getMemberInfo().getIsvip() == 1);
        // The latest dialog's middle button makes the member centre ask again; the expiry date
        // view then shows the stored expireTime.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mid_btn).performClick();
        final TextView date = member.findViewById(R.id.tv_member_date);
        AppRun.waitFor("the member centre's VIP view", () -> date.getVisibility() == View.VISIBLE);
        assertEquals(DataAccessDao.getInstance().getMemberInfo().getExpireTime(), date.getText().toString());
        // The VIP background is the top picture extended by member_power_content_top (20dp, 40 pixels here).
        Bitmap top = ((BitmapDrawable) member.findViewById(R.id.rl_member_top_bk).getBackground()).getBitmap();
        // The xhdpi qualifier fixes the density at 2, which is why 20dp comes to 40 pixels.
        Bitmap picture = ((BitmapDrawable) member.getResources().getDrawable(R.drawable.member_top_bk)).getBitmap();
        assertEquals(40, top.getHeight() - picture.getHeight());
    }

    @Test
    public void wechatPayGetsItsParametersAndNothingIsPaid() throws Exception {
        RechargePreviewActivity pay = order(memberCentre("13913000005"));
        // Confirming with no row tapped starts the WeChat screen, so WeChat is the channel chosen
        // by default.
        pay.findViewById(R.id.tv_confirm).performClick();
        WeChatPayActivity wechat = AppRun.next(WeChatPayActivity.class);
        AppRun.waitFor("the pay request", wechat::isFinishing);
        // WeChat's answer (not paid) reaches <package>.wxapi.WXPayEntryActivity.
        assertEquals("wx" + payparam(pay).getBusTradeNo(), peekNext().getStringExtra("wx_standin_prepay_id"));
        // The entry activity finishes once it has reported; the unpaid result shows the failure
        // toast, leaves the pay screen open and the server VIP at 0.
        assertTrue(AppRun.next(WXPayEntryActivity.class).isFinishing());
        assertEquals("支付失败", AppRun.toast());
        assertTrue(!pay.isFinishing());
        assertEquals(0, serverVip());
    }

    /** The text of the QR code a screen shows, once it shows one. */
    static String qrText(Activity screen) throws Exception {
        final ImageView image = screen.findViewById(R.id.iv_qrcode);
        AppRun.waitFor("the QR image", () -> image.getDrawable() != null);
        // The bitmap's ARGB pixels are copied row by row with a stride of its width and decoded
        // with ZXing's QR reader, which throws when it finds no code, failing the test.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void qrCodePayShowsTheCodeUrlAsAnImageUntilTheOrderIsPaid() throws Exception {
        AppRun.login("13913000006");
        DXHJSBridge js = page(AppRun.start());
        // A page's QR order (payType 2): the link the pay server hands out reaches the QR screen.
        js.payOrder("Q13913000006", "2.00", "扫码测试", "", "dxh-ke", "2");
        // With payType 2 no pay screen appears; the QR screen is started directly.
        AppRun.waitFor("the QR screen", () -> peekNext() != null);
        ShowRechargeQRCodeActivity first = AppRun.next(ShowRechargeQRCodeActivity.class);
        // The decoded text is the pay server's order page URL ending in the order number.
        assertEquals("http://release.pay.example:9095/PayApp/page/order/Q13913000006", qrText(first));

        // The pay screen's QR row.
        js.payOrderNativeUI("R13913000006", "2.00", "扫码测试", "", "dxh-ke");
        // This five-argument payOrderNativeUI opens the pay screen with the order instead.
        RechargePreviewActivity pay = AppRun.next(RechargePreviewActivity.class);
        // layout_pay_help is the QR row; confirming starts the QR screen for a result, so it is
        // built by hand from that intent.
        pay.findViewById(R.id.layout_pay_help).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        Intent qr = shadowOf(pay).getNextStartedActivityForResult().intent;
        ShowRechargeQRCodeActivity shown = Robolectric.buildActivity(ShowRechargeQRCodeActivity.class, qr).setup().get();
        assertEquals("http://release.pay.example:9095/PayApp/page/order/R13913000006", qrText(shown));
        assertEquals(0, serverVip());

        // The payer pays both orders: the QR screens learn it from the pay server and close; the pay screen, told so, posts
        // EventPay(true) and closes.
        AppRun.get("http://pay.example:9095/PayApp/notify?busTradeNo=Q13913000006");
        AppRun.get("http://pay.example:9095/PayApp/notify?busTradeNo=R13913000006");
        // Advancing the main looper three seconds runs its delayed work before waiting for both QR
        // screens to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRun.waitFor("the paid orders", () -> first.isFinishing() && shown.isFinishing());
        AppRun.deliver(shown, pay);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payOrderFromAPageGoesStraightToTheChannel() throws Exception {
        AppRun.login("13913000007");
        DXHJSBridge js = page(AppRun.start());
        // payType 0 sends the page's order straight to Alipay without the pay screen.
        js.payOrder("P13913000007", "2.00", "页面支付", "", "dxh-ke", "0");
        AppRun.idle();
        AliPayActivity ali = AppRun.next(AliPayActivity.class);
        // The order's user id is the logged-in user's openId from local storage.
        assertEquals(DataAccessDao.getInstance().getUserInfo().getOpenId(), ((Payparam) ali.getIntent().getSerializableExtra(Payparam.KEY_PAPRAM)).getUserId());
        AppRun.waitFor("the pay answer", ali::isFinishing);
        assertEquals("支付失败", AppRun.toast());

        // An Alipay-only order on the pay screen, confirmed at once, pays with Alipay, the one channel shown.
        js.payOrderNativeUI("A13913000007", "2.00", "页面支付", "", "dxh-ke", "0");
        AppRun.idle();
        AppRun.next(RechargePreviewActivity.class).findViewById(R.id.tv_confirm).performClick();
        AliPayActivity alipay = AppRun.next(AliPayActivity.class);
        // The Alipay screen must still get its answer and finish.
        AppRun.waitFor("the pay answer", alipay::isFinishing);
    }
}
