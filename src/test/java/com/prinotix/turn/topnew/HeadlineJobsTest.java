/*
 * Exercises the headlines tab and the screens it opens under Robolectric, seeding and checking
 * data through HttpRequest calls to the same server the app uses. Static helpers log in and open
 * the feed, find rows by scrolling a list item by item, and advance the main looper's clock. They
 * also fire events Robolectric would not fire on its own, such as a finished page load and a
 * JavaScript bridge call, and hand results back between screens. Tests that need another user's
 * data first log in as that account to write it, then as the account under test. The server calls
 * use the logged-in user's open id.
 */
package com.prinotix.turn.topnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.TopNewCommentDetailBean;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.fragment.mian.TopNewFragment;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebBrowserAcitivy;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11: the headlines tab (TopNewFragment) and its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HeadlineJobsTest {

    /** Logs in, starts the app and opens the headlines tab once its first page is shown. */
    static MainTabActivity feed(String phone) throws Exception {
        // Logging in before start makes the app come up as that user.
        AppRun.login(phone);
        MainTabActivity main = AppRun.start();
        main.selectTab(MainTabActivity.TabPos.TOP_NEW);
        // The list is taken from the TopNewFragment's view only after the tab is selected, since
        // the fragment's view is what root returns.
        final RecyclerView list = list(root(main));
        AppRun.waitFor("feed", () -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    static View root(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first TopNewFragment found, and fails the test if the tab
            // was never created.
            if (f instanceof TopNewFragment) return f.getView();
        }
        throw new AssertionError("no headlines tab");
    }

    static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.listview);
    }

    /** Scrolls the list to the row that shows the text and returns that row. */
    static View row(RecyclerView list, int idText, String text) {
        // Each position is scrolled to and given 20 ms so its holder is laid out and bound.
        // Holders not yet laid out are null and are skipped. For text at position 7, positions 0
        // to 6 are tried first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            later(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView view = holder == null ? null : (TextView) holder.itemView.findViewById(idText);
            // Matching uses contains, so the first row whose text includes the search text wins,
            // even if it holds more.
            if (view != null && view.getText().toString().contains(text)) return holder.itemView;
        }
        // The failure message lists every text in the list to show what was there instead.
        throw new AssertionError("no row showing " + text + " in " + AppRun.texts(list));
    }

    /** Lets the main looper's clock run on (delayed posts, frames). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a headline in the feed and shows the article it opens. */
    static TopNewPreviewActivity open(MainTabActivity main, String title) {
        // The tap goes to layout_content inside the row, not to the row view itself.
        row(list(root(main)), R.id.title, title).findViewById(R.id.layout_content).performClick();
        return AppRun.next(TopNewPreviewActivity.class);
    }

    /** The article page reports it has loaded (Robolectric loads no pages), which fetches the comments. */
    static void pageFinished(TopNewPreviewActivity article) {
        WebView web = article.webView.getDXHWebView();
        // Robolectric never finishes a load, so the installed WebViewClient's onPageFinished is
        // called with the last loaded URL. The 300 ms that follow let the comment request it
        // starts run.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        later(300);
    }

    /** Types into the input dialog the screen has open and taps its send button. */
    static void send(String text) {
        // Uses the most recently created dialog, so a tap must have opened the input dialog just
        // before. The isShowing check catches a dialog that was already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input_real)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
        // Idling runs the send's posted work before the caller checks the result.
        AppRun.idle();
    }

    /** Back on a screen started for a result: its result goes to the screen that started it. */
    static void back(Activity screen, Activity caller) {
        // After back is pressed, AppRun.deliver passes the finished screen's result to the screen
        // that started it.
        screen.onBackPressed();
        AppRun.deliver(screen, caller);
    }

    static JSONObject headline(int id) throws Exception {
        // Reads page 1 with 20 rows, so only headlines within the first 20 can be found.
        JSONArray rows = HttpRequest.getInstance().getlist(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded(), 20, 1).getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) return rows.getJSONObject(i);
        }
        throw new AssertionError("no headline " + id);
    }

    /** The server's newest comment on the headline with the given text. */
    static JSONObject comment(int headline, String content) throws Exception {
        // Reads up to 100 comments of page 1 and returns the first whose content matches exactly.
        JSONArray rows = HttpRequest.getInstance().getComment(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded(), headline, 100, 1).getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("content").equals(content)) return rows.getJSONObject(i);
        }
        throw new AssertionError("no comment " + content);
    }

    /** Flings the list to its end, which asks for the next page. */
    static void toEnd(RecyclerView list) {
        // The fling asks for a large downward velocity. Three seconds of looper time lets it
        // settle at the end, where the next page is requested.
        list.fling(0, 20000);
        later(3000);
    }

    static String openId() {
        // Returns the plain open id rather than the encoded one the requests send, so it compares
        // with ids the server returns.
        return DataAccessDao.getInstance().getUserInfo().getOpenId();
    }

    /** Taps the category 3 headline: it opens in the browser and the server counts one read. */
    static void readExternal(MainTabActivity main) throws Exception {
        // The count is read before the tap, so the wait can expect exactly one more read.
        int read = headline(4).getInt("browseCount");
        row(list(root(main)), R.id.title, "出版社活动公告").findViewById(R.id.layout_content).performClick();
        DXHWebBrowserAcitivy browser = AppRun.next(DXHWebBrowserAcitivy.class);
        // Checks the URL handed to the browser in its intent extra.
        assertTrue(browser.getIntent().getStringExtra(DXHWebBrowserAcitivy.KEY_URL).endsWith("/page/headline/4"));
        // The server's count changes only after the app's request completes, so it is polled.
        AppRun.waitFor("read counted", () -> {
            try {
                return headline(4).getInt("browseCount") == read + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void feedPagesAndOpensArticles() throws Exception {
        MainTabActivity main = feed("13911000001");
        RecyclerView list = list(root(main));
        // Page 1 holds ten headlines.
        assertEquals(10, list.getAdapter().getItemCount());
        // The three row templates, the hot mark and the publisher.
        View hot = row(list, R.id.title, "新学期数学预习指南");
        assertEquals(View.VISIBLE, hot.findViewById(R.id.img_hot).getVisibility());
        assertEquals("示例教育出版社", text(hot, R.id.tv_publish_name_down));
        assertNull(hot.findViewById(R.id.img_preview_1));
        // The three-picture template has img_preview_2 and hides the hot mark.
        View three = row(list, R.id.title, "物理实验图集");
        assertEquals(View.GONE, three.findViewById(R.id.img_hot).getVisibility());
        assertNotNull(three.findViewById(R.id.img_preview_2));
        assertEquals("示例科学出版社", text(row(list, R.id.title, "英语单词记忆法"), R.id.tv_publish_name_down));
        // A fling to the end (images paused and resumed on the share stand-in's context) loads page 2.
        list.scrollToPosition(0);
        later(20);
        toEnd(list);
        // Page 2 adds one headline, 10 becomes 11, and row confirms it can be reached.
        AppRun.waitFor("page 2", () -> list.getAdapter().getItemCount() == 11);
        row(list, R.id.title, "数学口算练习");

        // A category 3 headline opens in the browser and is counted as read.
        readExternal(main);
        // Others open in the article screen; the tapped title turns grey.
        TopNewPreviewActivity article = open(main, "新学期数学预习指南");
        // The article screen loads the page of the tapped headline, id 1.
        assertTrue(shadowOf(article.webView.getDXHWebView()).getLastLoadedUrl().endsWith("/page/headline/1"));
        // The feed row is found again after the article opens, and its title now uses the grey
        // colour resource.
        assertEquals(main.getResources().getColor(R.color.grey),
                ((TextView) row(list, R.id.title, "新学期数学预习指南").findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void articleCommentsRepliesPraiseAndThread() throws Exception {
        // Another reader has commented 11 times; the last comment has 3 replies.
        AppRun.login("13911000021");
        HttpRequest server = HttpRequest.getInstance();
        String other = openId();
        for (int i = 1; i <= 10; i++) server.userComment(other, 2, "评论" + i, "0", "13911000021", "0", "");
        int top = server.userComment(other, 2, "评论11", "0", "13911000021", "0", "").getInt("id");
        for (int i = 1; i <= 3; i++) server.userComment(other, 2, "回复" + i, "" + top, "13911000021", other, "13911000021");

        // The reader under test then logs in and opens the feed.
        MainTabActivity main = feed("13911000002");
        TopNewPreviewActivity article = open(main, "英语单词记忆法");
        // Without this call the article never fetches its comments.
        pageFinished(article);
        RecyclerView list = (RecyclerView) article.findViewById(R.id.listview);
        // One header row plus ten comments on page 1. The fling brings the eleventh.
        AppRun.waitFor("comments page 1", () -> list.getAdapter().getItemCount() == 1 + 10);
        toEnd(list);
        AppRun.waitFor("comments page 2", () -> list.getAdapter().getItemCount() == 1 + 11);
        row(list, R.id.tv_comment, "评论1");

        // Comment: whitespace only gets the code's message; text is sent and shown on top.
        article.findViewById(R.id.et_input).performClick();
        // Whitespace-only text is refused with a toast and adds no row.
        send("   ");
        assertEquals("说点什么吧", AppRun.toast());
        send("讲得很清楚");
        // The sent comment makes 1 + 12 items and shows the just-now time label. The server stores
        // it under this reader's open id.
        AppRun.waitFor("comment shown", () -> list.getAdapter().getItemCount() == 1 + 12);
        assertEquals("刚刚", text(row(list, R.id.tv_comment, "讲得很清楚"), R.id.tv_time));
        assertEquals(openId(), comment(2, "讲得很清楚").getString("userId"));

        // Reply to a comment (tap its author) and to one of its replies.
        row(list, R.id.tv_comment, "评论11").findViewById(R.id.tv_nickname).performClick();
        // Tapping the nickname opens the input with a hint naming that author, with the middle
        // digits masked.
        assertEquals("回复 139****0021:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_real)).getHint().toString());
        send("我也这么想");
        // The row's first reply line shows the newest reply.
        AppRun.waitFor("reply shown", () -> text(row(list, R.id.tv_comment, "评论11"), R.id.tv_first_comment).endsWith(":我也这么想"));
        // Tapping a reply answers that reply's author instead of the comment's author.
        row(list, R.id.tv_comment, "评论11").findViewById(R.id.tv_second_comment).performClick();
        send("回复楼上");
        AppRun.waitFor("reply to a reply shown", () -> text(row(list, R.id.tv_comment, "评论11"), R.id.tv_first_comment).endsWith(":回复楼上"));
        // The server lists replies newest first. Index 0 is the reply to a reply, addressed to the
        // other user, and index 1 is the first reply.
        JSONArray replies = server.getOneComment(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded(), 10, 1, top).getJSONArray("rows");
        assertEquals("回复楼上", replies.getJSONObject(0).getString("content"));
        assertEquals(other, replies.getJSONObject(0).getString("commentedUserId"));
        assertEquals("我也这么想", replies.getJSONObject(1).getString("content"));

        // Praise a comment.
        TextView praise = (TextView) row(list, R.id.tv_comment, "评论10").findViewById(R.id.img_dianzan_count);
        // The count label changes at once, with a leading space. The server catches up later,
        // hence the wait.
        praise.performClick();
        assertEquals(" 1", text(row(list, R.id.tv_comment, "评论10"), R.id.img_dianzan_count));
        AppRun.waitFor("comment praise saved", () -> {
            try {
                return comment(2, "评论10").getInt("praiseCount") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The whole thread: its replies, a reply there and a praise, handed back to the article.
        View thread = row(list, R.id.tv_comment, "评论11");
        // Three seeded replies plus the two sent make five.
        assertEquals("查看全部5条回复", text(thread, R.id.tv_view_all_comment));
        thread.findViewById(R.id.tv_view_all_comment).performClick();
        TopNewCommentListActivity all = AppRun.next(TopNewCommentListActivity.class);
        RecyclerView replyList = (RecyclerView) all.findViewById(R.id.listview);
        // One header plus the five replies.
        AppRun.waitFor("thread", () -> replyList.getAdapter().getItemCount() == 1 + 5);
        assertEquals("评论11", text(all.headerItemView, R.id.tv_reply_content));
        row(replyList, R.id.tv_reply_content, "回复1");
        all.findViewById(R.id.et_input).performClick();
        send("整串都看了");
        // Replying from the thread screen makes six replies.
        AppRun.waitFor("thread reply shown", () -> replyList.getAdapter().getItemCount() == 1 + 6);
        row(replyList, R.id.tv_reply_content, "整串都看了");
        all.headerItemView.findViewById(R.id.img_dianzan_count).performClick();
        assertEquals(" 1", text(all.headerItemView, R.id.img_dianzan_count));
        // Both the newest reply and the parent comment's praise count, read from pcomment, must be
        // saved before going back.
        AppRun.waitFor("thread saved", () -> {
            try {
                JSONObject one = server.getOneComment(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded(), 10, 1, top);
                return one.getJSONArray("rows").getJSONObject(0).getString("content").equals("整串都看了")
                        && one.getJSONObject("pcomment").getInt("praiseCount") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Going back hands the thread's changes to the article. The row then shows the new reply,
        // six replies and the praise without reloading.
        back(all, article);
        thread = row(list, R.id.tv_comment, "评论11");
        assertTrue(text(thread, R.id.tv_first_comment).endsWith(":整串都看了"));
        assertEquals("查看全部6条回复", text(thread, R.id.tv_view_all_comment));
        assertEquals(" 1", text(thread, R.id.img_dianzan_count));
    }

    @Test
    public void praiseArticleIsHandedBackToTheFeed() throws Exception {
        MainTabActivity main = feed("13911000003");
        TopNewPreviewActivity article = open(main, "物理实验图集");
        // The server's count is read before praising. The label shows it with a leading space.
        int count = headline(3).getInt("praiseCount");
        TextView praise = (TextView) article.findViewById(R.id.tv_praise);
        assertEquals(" " + count, praise.getText().toString());
        praise.performClick();
        assertEquals(" " + (count + 1), praise.getText().toString());
        // Waits for the article's praised flag before checking the server.
        AppRun.waitFor("praise saved", () -> article.praised);
        // The server marks headline 3 as praised for this user and counts one more.
        assertEquals(1, headline(3).getInt("isPraise"));
        assertEquals(count + 1, headline(3).getInt("praiseCount"));

        // Back in the feed, the headline is known as praised, with its count: opened again, it shows the server's count
        // and is not praised twice.
        back(article, main);
        // Reopened after the result went back to the feed, the article shows the server's count. A
        // second tap changes nothing.
        TopNewPreviewActivity again = open(main, "物理实验图集");
        TextView praiseAgain = (TextView) again.findViewById(R.id.tv_praise);
        String shown = praiseAgain.getText().toString();
        assertEquals(" " + headline(3).getInt("praiseCount"), shown);
        praiseAgain.performClick();
        assertEquals(shown, praiseAgain.getText().toString());
    }

    /** Whether the headline tab's icon shows its dot. */
    static boolean tabDot(MainTabActivity main) {
        // Finds the headline tab by TOP_NEW's ordinal as the tab index, and checks its icon for a
        // drawn dot.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tb_main_tab);
        return AppRun.dotDrawn(tabs.getTabAt(MainTabActivity.TabPos.TOP_NEW.ordinal()).getCustomView().findViewById(R.id.iv_tabimg));
    }

    @Test
    public void commentNoticesOpenTheArticle() throws Exception {
        AppRun.login("13911000004");
        String me = openId();
        // The first account comments on headline 5, then the second account replies to it and
        // names the first as the one replied to. This gives the first account one unread notice.
        int mine = HttpRequest.getInstance().userComment(me, 5, "我的看法", "0", "13911000004", "0", "").getInt("id");
        AppRun.login("13911000024");
        HttpRequest.getInstance().userComment(openId(), 5, "说得对", "" + mine, "13911000024", me, "13911000004");

        // The headline tab's dot shows as soon as the unread notices come back, and goes when 消息 is tapped.
        View first = root(feed("13911000004"));
        // The dot is checked once the notice button appears.
        AppRun.waitFor("notices in", () -> first.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE);
        assertTrue(tabDot((MainTabActivity) first.getContext()));
        // Another user on the same phone, with no notices, sees no dot.
        MainTabActivity other = feed("13911000024");
        AppRun.waitFor("no dot", () -> !tabDot(other));
        MainTabActivity main = feed("13911000004");
        TextView button = (TextView) root(main).findViewById(R.id.btn_right);
        AppRun.waitFor("notice button", () -> button.getVisibility() == View.VISIBLE);
        assertTrue(tabDot(main));
        // One unread notice is shown in the button label.
        assertEquals("消息(1)", button.getText().toString());
        // Tapping hides the button and the dot at once, before the notice list is checked.
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(tabDot(main));
        TopNewNoticeListActivity notices = AppRun.next(TopNewNoticeListActivity.class);
        ListView listView = (ListView) notices.findViewById(R.id.listView);
        // Robolectric creates no ListView children until populateItems is called.
        shadowOf(listView).populateItems();
        View notice = listView.getChildAt(0);
        String shown = AppRun.texts(notice);
        // A notice row shows the replier, the original comment, the reply and the headline's
        // title.
        assertTrue(shown, shown.contains("13911000024") && shown.contains("我的看法") && shown.contains("说得对") && shown.contains("七年级语文阅读方法"));
        // Opening the list brings the server's unread count down to 0.
        AppRun.waitFor("notices cleaned", () -> {
            try {
                return HttpRequest.getInstance().notices(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded()).getInt("count") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        notice.performClick();
        TopNewPreviewActivity article = AppRun.next(TopNewPreviewActivity.class);
        assertTrue(shadowOf(article.webView.getDXHWebView()).getLastLoadedUrl().endsWith("/page/headline/5"));
        // A fresh start of the main screen shows no dot, because the notices were cleared.
        assertFalse(tabDot(AppRun.start()));
    }

    @Test
    public void publisherPageFromTheArticle() throws Exception {
        MainTabActivity main = feed("13911000005");
        // Reading headline 4 first gives it a counted read, which the publisher list shows later.
        readExternal(main);
        TopNewPreviewActivity article = open(main, "英语单词记忆法");
        // The article names its publisher as a link whose script calls the bridge: it is called as the script would.
        WebView web = article.webView.getDXHWebView();
        // The article page's HTML is fetched with AppRun.get and searched for the bridge call with
        // three quoted arguments. The non-greedy groups stop at the first closing quote of each.
        Matcher call = Pattern.compile("androiddaoxuehao\\.viewPressPage\\('(.*?)','(.*?)','(.*?)'\\)").matcher(AppRun.get(shadowOf(web).getLastLoadedUrl()));
        // The captured arguments are then passed to the bridge object registered under the same
        // name, as the page's script would do.
        assertTrue(call.find());
        ((DXHJSBridge) shadowOf(web).getJavascriptInterface("androiddaoxuehao")).viewPressPage(call.group(1), call.group(2), call.group(3));
        PublishInfoActivity press = AppRun.next(PublishInfoActivity.class);
        // The publisher screen's list may not exist yet, so the poll checks for null first. It
        // then expects one header plus five headlines.
        AppRun.waitFor("press list", () -> press.recyclerView != null && press.recyclerView.getAdapter().getItemCount() == 1 + 5);
        assertEquals("示例科学出版社", text(press.headerView, R.id.header_tv_publish_name));
        // The description is shown with two leading full-width spaces.
        assertEquals("　　理科与英语同步练习。", text(press.headerView, R.id.header_tv_description));
        // Its rows show their reads as the feed does.
        assertEquals(headline(4).getInt("browseCount") + "阅读", text(row(press.recyclerView, R.id.title, "出版社活动公告"), R.id.tv_view_count_down));
        // Headlines on the publisher page open in the article screen too, here headline 10.
        row(press.recyclerView, R.id.title, "暑假作息建议").findViewById(R.id.layout_content).performClick();
        TopNewPreviewActivity other = AppRun.next(TopNewPreviewActivity.class);
        assertTrue(shadowOf(other.webView.getDXHWebView()).getLastLoadedUrl().endsWith("/page/headline/10"));
    }

    @Test
    public void shareArticle() throws Exception {
        MainTabActivity main = feed("13911000006");
        TopNewPreviewActivity article = open(main, "几何作图图解");
        article.findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser, and the share intent itself travels as the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("几何作图图解", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the headline's summary, a newline, then the article page's URL.
        assertEquals("三张图学会尺规作图。\nhttp://api.learnapp.example:9095/LFT-GuidanceLearn/page/headline/7", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI points at the headline's first image.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/img/headline/7-0.png"));
    }

    @Test
    public void aThreadTheServerNoLongerHasAndAnArticleWithNothingToShowSaySo() throws Exception {
        AppRun.login("13911000031");
        // Builds a header comment whose id the server does not have, so the thread's first refresh
        // fails.
        TopNewCommentDetailBean.PcommentBean gone = new TopNewCommentDetailBean.PcommentBean();
        gone.setId(99999);
        gone.setTopNewId(2);
        gone.setUserName("13911000031");
        gone.setDateTime("2024-05-01 08:00:00");
        TopNewCommentDetailBean header = new TopNewCommentDetailBean();
        header.setPcomment(gone);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopNewCommentListActivity.class)
                .putExtra(TopNewCommentListActivity.HEADER_INFO_EXTRA_KEY, header);
        // setup runs the activity through create, start and resume, which starts the failing load.
        TopNewCommentListActivity thread = Robolectric.buildActivity(TopNewCommentListActivity.class, open).setup().get();
        AppRun.waitFor("the failed refresh's message", () -> "加载失败".equals(AppRun.toast()));
        // A translation of 0 means the pull-to-refresh header was retracted after the failure.
        assertEquals(0f, thread.findViewById(R.id.listview).getTranslationY(), 0f); // the refresh header is gone

        // Started without an intent, the article screen finishes itself during create.
        assertTrue(Robolectric.buildActivity(TopNewPreviewActivity.class).create().get().isFinishing());
    }
}
