/*
 * Exercises the in-app browser screen and its JavaScript bridge under Robolectric. The tests call
 * the bridge object's methods directly, as a page's script would, and then read the shadowed
 * WebView, started intents, dialogs, toasts and log lines. Robolectric loads no page, so the tests
 * call the WebViewClient callbacks themselves, and they run AppRun.idle after bridge calls whose
 * effects are posted to the main thread. The helpers open the browser from the personal centre's
 * help row, fetch the inner WebView and the bridge registered under
 * DXHWebView.JS_OBJECT_DAOXUEHAO, read the text of views and join the event lines logged under one
 * tag.
 */
package com.renrevex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.QuestInfo;
import com.prinotix.turn.AppConfig;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.SettingActivity;
import com.prinotix.turn.fragment.NewAnswerFragment;
import com.prinotix.turn.radar.RadarQuestActivity;
import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Issue 14, job 4: the in-app browser and the JS bridge methods its pages call. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    @Test
    public void browserTitleShareTelLinkSystemBrowserAndBack() throws Exception {
        // The logged-in user's openId is later expected as a header on every page load.
        String openId = AppRun.login("13914000010").getOpenId();
        DXHWebBrowserAcitivy browser = openHelp();
        WebView web = web(browser);
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadedUrl();
        // The help URL is loaded with a time query parameter appended.
        assertTrue(url, url.startsWith(AppConfig.HELP_PAGE_URL + "?time="));
        assertEquals(openId, page.getLastAdditionalHttpHeaders().get("openId"));
        // The share button and the bottom bar stay hidden until the page asks for them.
        assertEquals(View.GONE, browser.findViewById(R.id.ib_share).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.rl_dxhweb_bottom).getVisibility());

        // The page hands over its description and shows the share button and the bottom bar.
        DXHJSBridge js = bridge(browser);
        js.onGetHtmlDescription("输入导学号即可查看题目讲解");
        js.onShowViewToShare();
        js.onShowBottom();
        js.onShowBtnOpenBrowser();
        // The bridge's view changes are posted to the main thread; idling runs them before the
        // clicks below.
        AppRun.idle();
        browser.findViewById(R.id.ib_share).performClick();
        // Sharing starts a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = app().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the page's description, a newline, then the page URL.
        assertEquals("输入导学号即可查看题目讲解\n" + url, share.getStringExtra(Intent.EXTRA_TEXT));
        // The bottom bar's button hands the current URL to the system browser as an ACTION_VIEW
        // intent.
        browser.findViewById(R.id.dxh_wbb_iv_bottom_e).performClick();
        Intent system = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(url, system.getDataString());

        // The page loads: its title shows and the script that reads its description runs; then the page sets a title.
        String title = web.getTitle();
        page.getWebViewClient().onPageStarted(web, url, null); // as the WebView reports the load (Robolectric loads nothing)
        page.getWebViewClient().onPageFinished(web, url);
        // When loading finishes, the toolbar shows the WebView's own title.
        assertEquals(title, text(browser, R.id.tv_title));
        // When a page finishes, a javascript: URL that calls back onGetHtmlDescription is loaded
        // into it, so it becomes the last loaded URL.
        assertTrue(page.getLastLoadedUrl().contains(DXHWebView.JS_OBJECT_DAOXUEHAO + ".onGetHtmlDescription"));
        js.setTitleText("常见问题");
        js.onHideViewToBack();
        js.onHideViewToShare();
        js.onHidetnOpenBrowser();
        AppRun.idle();
        assertEquals("常见问题", text(browser, R.id.tv_title));
        // The hide calls use different modes: the back text and the open-browser button turn
        // INVISIBLE and keep their space, while share turns GONE.
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.tv_back).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.ib_share).getVisibility());
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.dxh_wbb_iv_bottom_e).getVisibility());
        js.onHideViewToTopTitle();
        AppRun.idle();
        // Hiding the top title removes it from the layout entirely.
        assertEquals(View.GONE, browser.findViewById(R.id.tv_title).getVisibility());
        js.onShowViewToTopTitle();
        js.onShowViewToBack();
        AppRun.idle();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.ib_back).getVisibility());

        // A tel: link asks first; other links load in place with the signed headers.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567"));
        // The tel: link is consumed (shouldOverrideUrlLoading returns true) and a confirmation
        // dialog shows the number.
        assertEquals("确定要拨打电话：4001234567 ?", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        // The left button confirms the call, which starts ACTION_CALL with the same tel: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        Intent call = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        String invite = "http://api.learnapp.example:9095/LFT-GuidanceLearn/page/invite";
        // Any link other than tel: is loaded in the same WebView, and the openId header goes with
        // it again.
        page.getWebViewClient().shouldOverrideUrlLoading(web, invite);
        assertEquals(invite, page.getLastLoadedUrl());
        assertEquals(openId, page.getLastAdditionalHttpHeaders().get("openId"));

        // Back goes back in the page while the bottom bar is hidden, else leaves the browser.
        js.onHideBottom();
        AppRun.idle();
        // Gives the page history, so that back has somewhere to go.
        page.setCanGoBack(true);
        // With the bottom bar hidden, back steps back once in the page and the screen stays open.
        browser.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        js.onShowBottom();
        AppRun.idle();
        // With the bottom bar shown, back closes the browser and loads the empty asset page into
        // the WebView.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals("file:///android_asset/empty.html", page.getLastLoadedUrl());
    }

    @Test
    public void bridgeMethodsReachTheirHandlers() throws Exception {
        DXHWebBrowserAcitivy browser = openHelp();
        DXHJSBridge js = bridge(browser);
        // One URL serves every bridge method below that takes a page.
        String page = "http://api.learnapp.example:9095/LFT-GuidanceLearn/page/help";
        js.onCallPhone("4001234567"); // asks first, as a tel: link does
        assertEquals("确定要拨打电话：4001234567 ?", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        assertEquals("tel:4001234567", app().getNextStartedActivity().getDataString());
        // openBrowser and OnCallSystemBrowser each start an activity whose data is the given URL.
        js.openBrowser(page);
        assertEquals(page, app().getNextStartedActivity().getDataString());
        js.OnCallSystemBrowser(page);
        assertEquals(page, app().getNextStartedActivity().getDataString());
        // Registers the mp4 type with MimeTypeMap, so that onSystemsPlayer can set video/mp4 on
        // its intent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        js.onSystemsPlayer("http://api.learnapp.example:9095/media/lesson.mp4");
        assertEquals("video/mp4", app().getNextStartedActivity().getType());
        // The activity is opened from its class name given as a string.
        js.onStartActivity(SettingActivity.class.getName());
        AppRun.next(SettingActivity.class);
        js.onCallDXHBrowser(page);
        // onCallDXHBrowser opens another browser screen with the URL in its KEY_URL extra.
        assertEquals(page, AppRun.next(DXHWebBrowserAcitivy.class).getIntent().getStringExtra(DXHWebBrowserAcitivy.KEY_URL));
        js.openWeiKeByURL("http://api.learnapp.example:9095/media/lesson.mp4", "微课");
        // The title passed to openWeiKeByURL travels under this extra key.
        assertEquals("微课", app().getNextStartedActivity().getStringExtra("key_dxh_Browser_KEY_TITLE_DXHVideoFullPlayerActivity"));
        js.onShare("常见问题", "导学号讲解", page);
        // onShare goes through a chooser as the share button does; the title argument is not part
        // of the shared text.
        Intent share = app().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("导学号讲解\n" + page, share.getStringExtra(Intent.EXTRA_TEXT));

        // The clipboard write and its toast run on the main thread, hence the idle.
        js.onClipboard("100001");
        AppRun.idle();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容已经复制", AppRun.toast());
        js.nextLast();
        AppRun.idle();
        assertEquals("当前已是最后一步", AppRun.toast());
        js.onShowToast("已保存");
        AppRun.idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        // The assertion below reads the events back from the log under the MobclickAgent tag, so
        // debug mode is switched on first.
        MobclickAgent.setDebugMode(true);
        js.handleNextStep();
        js.handleNextStepOver();
        js.onUmengEvent("help_read");
        AppRun.idle();
        // The two step handlers report fixed event names, and onUmengEvent reports the name it is
        // given, in call order.
        assertEquals("event newanswer_click_next_step | event newanswer_click_next_step_final | event help_read | ", logs("MobclickAgent"));

        ShadowWebView web = shadowOf(web(browser));
        // The reload is posted and counted only after idling.
        js.reload();
        AppRun.idle();
        assertEquals(1, web.getReloadInvocations());
        web.setCanGoBack(true);
        Thread bridgeThread = new Thread(js::onGoBack); // a page's calls come on the web view's bridge thread
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("the web view is used on the UI thread only", 0, web.getGoBackInvocations());
        // The posted goBack runs once the main looper idles.
        AppRun.idle();
        assertEquals(1, web.getGoBackInvocations());
        // The concatenation is empty only if both reads return empty strings; this test logs no
        // user in.
        assertEquals("", js.getUserTocken() + js.getUserId());
        js.onDestroy();
        // onDestroy finishes the browser screen.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void radarPageSetsItsTitleAndOpensASearchResultAndAnswerPageRechecksItsStar() throws Exception {
        // The openId is used to store the favourite record below under the same user.
        String openId = AppRun.login("13914000011").getOpenId();
        MainTabActivity main = AppRun.start();
        ((EditText) main.findViewById(R.id.dxh_input)).setText("100002");
        // Confirming the number typed on the home tab opens the answer screen for it.
        main.findViewById(R.id.btn_confirm).performClick();
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        AppRun.idle();
        // The fragment showing number 100002 inside the answer screen.
        final NewAnswerFragment page = AppRun.answerPage(answer, "100002");
        View answerView = page.getView();
        final ImageButton star = answerView.findViewById(R.id.btn_store);
        // its first favourite check (not stored) must be in before the one below
        AppRun.waitFor("the star", () -> ReflectionHelpers.<java.util.List<?>>getField(page, "unstowIds").contains("100002"));
        // The answer page's bridge is registered on its list_web view under the same name as the
        // browser's.
        DXHJSBridge answerJs = (DXHJSBridge) shadowOf(((DXHWebView) answerView.findViewById(R.id.list_web)).getDXHWebView())
                .getJavascriptInterface(DXHWebView.JS_OBJECT_DAOXUEHAO);
        // Favourited elsewhere (another device); the page's onStow has the screen check again.
        QuestInfo quest = new QuestInfo();
        quest.setUserId(openId);
        quest.setDxh("100002");
        quest.setSid("s100002");
        // Action 1 stores the favourite directly in the DAO, outside the screen, and reports
        // success.
        assertTrue(DataAccessDao.getInstance().stowQuestByAction(quest, 1));
        // onStow makes the screen check again; the star then switches to the btn_stored drawable.
        answerJs.onStow("s100002");
        AppRun.waitFor("the star on", () -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.btn_stored);

        // Opens the radar screen for the number and sid; the remaining arguments are left empty.
        answerJs.openRadar("100002", "s100002", "", "", "", "");
        AppRun.idle();
        RadarQuestActivity radar = AppRun.next(RadarQuestActivity.class);
        // The radar page's bridge is registered under JS_OBJECT_RADAR_BOOK, not under the
        // browser's name.
        DXHJSBridge js = (DXHJSBridge) shadowOf(((DXHWebView) radar.findViewById(R.id.wb_content)).getDXHWebView())
                .getJavascriptInterface(DXHWebView.JS_OBJECT_RADAR_BOOK);
        js.setTitle("知识雷达");
        AppRun.idle();
        assertEquals("知识雷达", text(radar, R.id.text_title));
        // openSid opens the result screen with the sid and the picture URL in its extras.
        js.openSid("s100002", "http://api.learnapp.example:9095/LFT-GuidanceLearn/img/quest/100002.png");
        AppRun.idle();
        SnapResultActivityExt result = AppRun.next(SnapResultActivityExt.class);
        assertEquals("s100002", result.getIntent().getStringExtra("KEY_SNAP_SID"));
        assertTrue(result.getIntent().getStringExtra("KEY_SNAPPIC_PATH").endsWith("/img/quest/100002.png"));
    }

    /** The personal centre's help row opens the browser. */
    private static DXHWebBrowserAcitivy openHelp() {
        MainTabActivity main = AppRun.start();
        // The help row sits on the personal centre tab, so that tab is selected first.
        main.selectTab(MainTabActivity.TabPos.PERSONAL_CENTER);
        main.findViewById(R.id.lay_usual_question).performClick();
        return AppRun.next(DXHWebBrowserAcitivy.class);
    }

    private static WebView web(DXHWebBrowserAcitivy browser) {
        // DXHWebView wraps the WebView that the shadows and bridges work on.
        return ((DXHWebView) browser.findViewById(R.id.wv_dxh)).getDXHWebView();
    }

    private static DXHJSBridge bridge(DXHWebBrowserAcitivy browser) {
        // The bridge is the same object the pages call under JS_OBJECT_DAOXUEHAO.
        return (DXHJSBridge) shadowOf(web(browser)).getJavascriptInterface(DXHWebView.JS_OBJECT_DAOXUEHAO);
    }

    private static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    private static String text(android.app.Activity activity, int id) {
        // Finds the view by id and reads its text; the view must be a TextView.
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Joins the messages that start with "event " under the tag, each followed by " | ". For
     * events a and b it gives "event a | event b | ", and "" when none are logged.
     */
    private static String logs(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("event ")) {
                out.append(item.msg).append(" | ");
            }
        }
        return out.toString();
    }
}
