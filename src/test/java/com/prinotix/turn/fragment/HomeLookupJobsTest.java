/*
 * Robolectric tests that drive the home tab of MainTabActivity as a user would (typing, the
 * keyboard's send key, voice input, OCR scanning, swiping, the promotion and push binding) and
 * check the answer screen that opens. The static helpers build on one another: lookUp or a click
 * starts a NewAnswerActivityExt, page finds its fragment for a code, web and webView reach that
 * fragment's WebView, and html waits for the HTML loaded into it. Input is handed to the voice,
 * OCR and push code through system properties, which are cleared after use so later tests in the
 * same JVM do not see them.
 */
package com.prinotix.turn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinotix.data.api.HttpRequest;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.member.MemberCenterActivity;
import com.renrevex.jingshi.R;
import com.renrevex.reg.OCRCaptureActivity;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.renrevex.webview.DXHWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7: looking a question up from the home tab (MainFragment), the answer screen it opens, promotion and push. */
@RunWith(RobolectricTestRunner.class)
public class HomeLookupJobsTest {

    /** The newest page of the answer screen that shows the given code. */
    static NewAnswerFragment page(NewAnswerActivityExt answer, String dxh) {
        // AppRun.answerPage looks up the fragment by code; asserting non-null here makes a missing
        // page fail with the code in the message instead of a NullPointerException in the caller.
        NewAnswerFragment found = AppRun.answerPage(answer, dxh);
        assertNotNull("no answer page for " + dxh, found);
        return found;
    }

    /**
     * The Robolectric shadow records what the WebView loaded and which JavaScript interfaces were
     * added to it.
     */
    static ShadowWebView web(NewAnswerFragment page) {
        return shadowOf(webView(page));
    }

    /**
     * list_web is a DXHWebView wrapper; the real WebView sits inside it and is reached through
     * getDXHWebView.
     */
    static WebView webView(NewAnswerFragment page) {
        return ((DXHWebView) page.getView().findViewById(R.id.list_web)).getDXHWebView();
    }

    /** What the page's script reaches as window.androiddaoxuehao. */
    static DXHJSBridge bridge(NewAnswerFragment page) {
        // The bridge is looked up under the JS_OBJECT_DAOXUEHAO name it was registered with, so
        // tests can call its methods directly, as the page's script would.
        return (DXHJSBridge) web(page).getJavascriptInterface(DXHWebView.JS_OBJECT_DAOXUEHAO);
    }

    /** The HTML the answer page was given, once it is loaded. */
    static String html(final NewAnswerFragment page) {
        // The HTML is loaded after the page is created, so this polls until a loadDataWithBaseURL
        // call has been recorded; reading it earlier would give null.
        AppRun.waitFor("answer page loaded", () -> web(page).getLastLoadDataWithBaseURL() != null);
        // The asset base URL lets relative links in the HTML resolve into the app's assets.
        assertEquals("file:///android_asset", web(page).getLastLoadDataWithBaseURL().baseUrl);
        return web(page).getLastLoadDataWithBaseURL().data;
    }

    /** Types a code on the home tab and presses GO. */
    static NewAnswerActivityExt lookUp(MainTabActivity main, String dxh) {
        ((EditText) main.findViewById(R.id.dxh_input)).setText(dxh);
        // GO starts the answer screen; the NewAnswerActivityExt it started is returned so callers
        // can find its pages.
        main.findViewById(R.id.btn_confirm).performClick();
        return AppRun.next(NewAnswerActivityExt.class);
    }

    /** Plays the OCR screen the caller started for a result and hands its result back. */
    static void scan(Activity caller, String code) {
        // The recognised code reaches OCRCaptureActivity through its PROPERTY_CODE system
        // property, which must be set before the activity is built below.
        System.setProperty(OCRCaptureActivity.PROPERTY_CODE, code);
        // The scanner is built from the exact intent the caller started for a result and run
        // through its lifecycle with setup.
        Activity ocr = Robolectric.buildActivity(OCRCaptureActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // The scanner's result code and intent are fed back to the caller's onActivityResult,
        // completing the round trip a real scan makes.
        shadowOf(caller).receiveResult(ocr.getIntent(), shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        System.clearProperty(OCRCaptureActivity.PROPERTY_CODE);
    }

    @Test
    public void typedCodeOpensTheAnswerKeptInHistoryAndAWrongOneTheEasterEgg() throws Exception {
        // Logging in first means the lookup is recorded in this user's history, checked below.
        AppRun.login("13907000001");
        MainTabActivity main = AppRun.start();
        NewAnswerActivityExt answer = lookUp(main, "100002");
        NewAnswerFragment page = page(answer, "100002");
        String html = html(page);
        // The question and its code are embedded as JSON in the HTML, so quoted key-value pairs
        // are matched.
        assertTrue(html, html.contains("\"question\":\"解方程：2x + 3 = 11\"") && html.contains("\"dxh\":\"100002\""));
        View store = page.getView().findViewById(R.id.btn_store);
        // The favourite button is shown and enabled only once its state has arrived, so the test
        // waits for both.
        AppRun.waitFor("favourite state", () -> store.getVisibility() == View.VISIBLE && store.isEnabled());
        // The history read back through HttpRequest must have 100002 as its first row, showing the
        // lookup was recorded.
        JSONObject history = HttpRequest.getInstance().historyRecord(0, 10);
        assertEquals("100002", history.getJSONArray("rows").getJSONObject(0).getString("dxh"));

        ((EditText) page.getView().findViewById(R.id.et_go)).setText("999999");
        // Going to an unknown code from the answer page adds a page for 999999 to the same
        // activity; its HTML carries the stinger content and a title, and its share button is
        // visible.
        page.getView().findViewById(R.id.btn_go).performClick();
        NewAnswerFragment wrong = page(answer, "999999");
        html = html(wrong);
        assertTrue(html, html.contains("stinger") && html.contains("\"title\""));
        assertEquals(View.VISIBLE, wrong.getView().findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void theKeyboardsSendKeyOpensTheAnswer() {
        MainTabActivity main = AppRun.start();
        EditText input = (EditText) main.findViewById(R.id.dxh_input);
        EditorInfo keyboard = new EditorInfo();
        // Creating the input connection fills the EditorInfo with the field's IME options.
        InputConnection typing = input.onCreateInputConnection(keyboard);
        // the keyboard shows Send, not a newline key, and pressing it sends
        assertEquals(EditorInfo.IME_ACTION_SEND, keyboard.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        // Text committed through the connection enters the field as typing would; the Send action
        // must then start the answer screen with the code as its questId extra.
        typing.commitText("100002", 1);
        typing.performEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("100002", AppRun.next(NewAnswerActivityExt.class).getIntent().getStringExtra("questId"));
    }

    @Test
    public void spokenDigitsOpenTheAnswerAndOtherWordsGoInTheField() throws Exception {
        MainTabActivity main = AppRun.start();
        // An all-digit recognition result opens the answer at once.
        System.setProperty("iflytek.standin.text", "100003");
        main.findViewById(R.id.tv_startIflyTec).performClick();
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        assertTrue(html(page(answer, "100003")).contains("She ___ (go) to school"));

        // Recognised words that are not digits go into the field instead, and no activity starts.
        System.setProperty("iflytek.standin.text", "一百零三");
        main.findViewById(R.id.tv_startIflyTec).performClick();
        // Idling delivers the recognition result before the property is cleared.
        AppRun.idle();
        System.clearProperty("iflytek.standin.text");
        assertEquals("一百零三", ((EditText) main.findViewById(R.id.dxh_input)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scannedCodesOpenTheAnswerFromHomeAndFromTheAnswerScreen() {
        MainTabActivity main = AppRun.start();
        // The home tab's OCR button starts the scanner for a result; the scanned code opens the
        // answer screen.
        main.findViewById(R.id.btn_ocr).performClick();
        scan(main, "100004");
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        NewAnswerFragment page = page(answer, "100004");
        assertTrue(html(page).contains("120 千米"));

        // The answer screen's own scan button adds a page for the scanned code to the same answer
        // activity rather than starting a new one.
        page.getView().findViewById(R.id.btn_ocr_new).performClick();
        scan(answer, "100001");
        assertTrue(html(page(answer, "100001")).contains("(-3) + 5 - (-2)"));
    }

    @Test
    public void swipingShowsTheNeighbourQuestionsAndTheGuideShowsOnce() {
        MainTabActivity main = AppRun.start();
        NewAnswerActivityExt answer = lookUp(main, "100002");
        // The first-run guide is added to the decor view; after it is closed, a later answer
        // screen must not show it again, so its shown state outlives the activity.
        View guide = answer.getWindow().getDecorView().findViewById(R.id.guide_close);
        assertNotNull("first-run guide", guide);
        guide.performClick();
        assertNull(answer.getWindow().getDecorView().findViewById(R.id.guide_close));

        ViewPager pager = (ViewPager) answer.findViewById(R.id.vp_new_anwser);
        // The asserts show re-centring: after moving to item 2 the pager is back at item 1 showing
        // 100003, and moving to item 0 then shows its previous neighbour 100002.
        pager.setCurrentItem(2);
        AppRun.idle();
        assertTrue(html(page(answer, "100003")).contains("She ___"));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        AppRun.idle();
        assertTrue(html(page(answer, "100002")).contains("2x + 3 = 11"));

        NewAnswerActivityExt again = lookUp(main, "100001");
        assertNull(again.getWindow().getDecorView().findViewById(R.id.guide_close));
    }

    @Test
    public void thePromotionIsFetchedShownAndOpenedAndItsLinkOpensTheMemberCentre() throws Exception {
        MainTabActivity main = AppRun.start();
        View promotion = main.findViewById(R.id.layout_promition);
        // The promotion layout becomes visible only once the promotion has been fetched, so the
        // click waits for it.
        AppRun.waitFor("promotion shown", () -> promotion.getVisibility() == View.VISIBLE);
        promotion.performClick();
        DXHWebBrowserAcitivy browser = AppRun.next(DXHWebBrowserAcitivy.class);
        ShadowWebView web = shadowOf(((DXHWebView) browser.findViewById(R.id.wv_dxh)).getDXHWebView());
        // The browser must have loaded the promotion page from the server's
        // /lottery-api/page/promotion path.
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.endsWith("/lottery-api/page/promotion"));
        // its member-centre link calls the bridge: called as the page's script would
        assertTrue(AppRun.get(url).contains("androiddaoxuehao.openMemberCenter()"));
        ((DXHJSBridge) web.getJavascriptInterface(DXHWebView.JS_OBJECT_DAOXUEHAO)).openMemberCenter();
        // Calling openMemberCenter on the registered bridge must start MemberCenterActivity.
        AppRun.next(MemberCenterActivity.class);
    }

    @Test
    public void pushIdIsBoundAtStartAndThePressLabelBecomesTheTitle() throws Exception {
        AppRun.login("13907000013");
        // The registration id is preset for this user; start-up must send updateUserEquipment
        // carrying it as equipment.
        System.setProperty("jpush.standin.registrationId", "j7-regid-13");
        MainTabActivity main = AppRun.start();
        AppRun.waitFor("device bound", () -> {
            // The request shows only in the OkHttpUtils log, so the wait scans that tag's log
            // items for the method name and the id.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttpUtils")) {
                if (item.msg.contains("updateUserEquipment") && item.msg.contains("\"equipment\":\"j7-regid-13\"")) {
                    return true;
                }
            }
            return false;
        });
        System.clearProperty("jpush.standin.registrationId");
        // Before any lookup the title is the app name.
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.hall_tv_title)).getText().toString());

        lookUp(main, "100002");
        // After a lookup, a restarted home tab takes its title from the press label, which arrives
        // later, hence the wait.
        MainTabActivity again = AppRun.start();
        TextView title = (TextView) again.findViewById(R.id.hall_tv_title);
        AppRun.waitFor("press label", () -> "示例教育出版社".equals(title.getText().toString()));
    }
}
