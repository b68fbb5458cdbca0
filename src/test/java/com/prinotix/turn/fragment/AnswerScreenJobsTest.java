/*
 * Drives the question answer screen from the main tab: a question is looked up, its answer
 * fragment's page loaded, and then the page's JavaScript bridge methods are called and its buttons
 * tapped. Results are read from toasts, started activities, the last JavaScript the web view
 * evaluated, and the server's own answers. The helpers imported from HomeLookupJobsTest find and
 * open the page, and AppRun handles login, polling with waitFor, taking over the next started
 * activity, delivering results and plain HTTP GETs. Tests that depend on a user's state call
 * AppRun.login before AppRun.start, and log in again after changing that user on the server.
 */
package com.prinotix.turn.fragment;

import static com.prinotix.turn.fragment.HomeLookupJobsTest.bridge;
import static com.prinotix.turn.fragment.HomeLookupJobsTest.html;
import static com.prinotix.turn.fragment.HomeLookupJobsTest.lookUp;
import static com.prinotix.turn.fragment.HomeLookupJobsTest.page;
import static com.prinotix.turn.fragment.HomeLookupJobsTest.web;
import static com.prinotix.turn.fragment.HomeLookupJobsTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.prinotix.data.MD5;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.FavoriteListActivity;
import com.prinotix.turn.ImgPreviewActivity;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.MyFeedBackActivity;
import com.prinotix.turn.MyFeedBackListActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.WeChatPayActivity;
import com.prinotix.turn.clip.ClipChoseActivity;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.pay.Payparam;
import com.prinotix.turn.radar.RadarBookActivity;
import com.prinotix.turn.radar.RadarQuestActivity;
import com.prinotix.turn.radar.RadarView;
import com.renrevex.jingshi.R;
import com.renrevex.jingshi.wxapi.WXPayEntryActivity;
import com.renrevex.paita.SnapResultActivityExt;
import com.renrevex.video.DXHVideoFullPlayerActivity;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.renrevex.webview.DXHWebBrowserVideoAcitivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Issue 7: what the answer screen (NewAnswerActivityExt / NewAnswerFragment) and its page do. */
@RunWith(RobolectricTestRunner.class)
public class AnswerScreenJobsTest {

    /** The question's page, loaded, from a fresh start of the app. */
    static NewAnswerFragment opened(MainTabActivity main, String dxh) {
        // html is called only for its effect; the markup it returns is dropped, so callers get a
        // page that html has already read.
        NewAnswerFragment page = page(lookUp(main, dxh), dxh);
        html(page);
        return page;
    }

    static int favourites(String dxh) throws Exception {
        // Asks the server for the answer's record under the logged-in user's encoded open id and
        // reads its favoritsCount field.
        return HttpRequest.getInstance().selectDXH(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded(), dxh).getInt("favoritsCount");
    }

    @Test
    public void favouriteAndUnfavouriteReachTheServerAndTheFavouritesList() throws Exception {
        AppRun.login("13907000005");
        MainTabActivity main = AppRun.start();
        NewAnswerFragment page = opened(main, "100001");
        View store = page.getView().findViewById(R.id.btn_store);
        // the star shows before the favourite state arrives; that state is known once the page lists the answer as not stored
        AppRun.waitFor("favourite state", () -> ReflectionHelpers.<java.util.List<?>>getField(page, "unstowIds").contains("100001"));
        // Each wait needs both the button enabled again and the matching toast before the server
        // count is checked and the next click is made.
        store.performClick();
        AppRun.waitFor("stored", () -> store.isEnabled() && "已收藏".equals(AppRun.toast()));
        assertEquals(1, favourites("100001"));
        store.performClick();
        AppRun.waitFor("unstored", () -> store.isEnabled() && "已取消".equals(AppRun.toast()));
        assertEquals(0, favourites("100001"));
        // The bridge's store-as-not-understood call must raise the same count to 1 that the button
        // does.
        bridge(page).storeNotUnderstand();
        AppRun.waitFor("stored as not understood", () -> "已收藏".equals(AppRun.toast()));
        assertEquals(1, favourites("100001"));

        main.selectTab(MainTabActivity.TabPos.PERSONAL_CENTER);
        main.findViewById(R.id.lay_stow).performClick();
        FavoriteListActivity list = AppRun.next(FavoriteListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listview);
        AppRun.waitFor("favourites", () -> rows.getAdapter().getItemCount() == 1);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        View again = page(answer, "100001").getView().findViewById(R.id.btn_store);
        // The reopened answer's star is known to be in the stored state only once its background
        // was created from btn_stored.
        AppRun.waitFor("favourite state", () -> shadowOf(again.getBackground()).getCreatedFromResId() == R.drawable.btn_stored);
        again.performClick();
        AppRun.waitFor("unstored", () -> again.isEnabled() && "已取消".equals(AppRun.toast()));
        answer.onBackPressed();
        // Unstoring on the reopened answer must make back set RESULT_CHANGED; once that result is
        // delivered, the favourites list is expected to drop its only row.
        assertEquals(FavoriteListActivity.RESULT_CHANGED, shadowOf(answer).getResultCode());
        AppRun.deliver(answer, list);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void sharingShowsTheAnswersLinkAndTheEasterEggsOwn() throws Exception {
        MainTabActivity main = AppRun.start();
        NewAnswerFragment page = opened(main, "100003");
        page.getView().findViewById(R.id.btn_share).performClick();
        // The share sheet starts later than the click, so the test waits until a started activity
        // can be peeked.
        AppRun.waitFor("share sheet", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("云帆学堂", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/quest/100003"));

        // This question's share is expected to carry a different page path, and the page behind
        // the link must contain the share subject.
        NewAnswerFragment egg = opened(main, "777777");
        egg.getView().findViewById(R.id.btn_share).performClick();
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("/page/stinger/"));
        // The greedy dot-all pattern removes everything up to the last newline, leaving the link
        // on the text's last line to fetch.
        assertTrue(AppRun.get(send.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?s).*\n", "")).contains(send.getStringExtra(Intent.EXTRA_SUBJECT)));
    }

    @Test
    public void theDetailedAnswerOpensBehindTheGuardianPassword() throws Exception {
        UserInfo user = AppRun.login("13907000007");
        MainTabActivity main = AppRun.start();
        NewAnswerFragment page = opened(main, "100002");
        // With no guardian password set, validation goes straight to opening the answer in the
        // page.
        bridge(page).validateParentPwd(true);
        AppRun.idle();
        assertEquals("javascript:daoxuehaojs.openAnswer()", web(page).getLastEvaluatedJavascript());

        // The MD5 of "2468" is saved on the server and the user logged in again, so the next page
        // asks for the password.
        user.setCustodyPassword(new MD5().getMD5ofStr("2468"));
        assertTrue(DataAccessDao.getInstance().modifyJHPassword(user));
        AppRun.login("13907000007");
        page = opened(main, "100003");
        bridge(page).validateParentPwd(true);
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // String.valueOf keeps the check working when no JavaScript has been evaluated yet.
        assertFalse(String.valueOf(web(page).getLastEvaluatedJavascript()).contains("openAnswer"));
        ((EditText) dialog.findViewById(R.id.edittext)).setText("1357");
        AppRun.idle();
        // The dialog checks each edit: a wrong entry shows the warning, and the right one closes
        // the dialog and then opens the answer.
        assertEquals("密码错误!", ((TextView) dialog.findViewById(R.id.text_warn)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext)).setText("2468");
        AppRun.idle();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:daoxuehaojs.openAnswer()", web(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theNoArgumentPasswordCallAlsoAsksForTheGuardianPassword() throws Exception {
        UserInfo user = AppRun.login("13907000017");
        user.setCustodyPassword(new MD5().getMD5ofStr("2468"));
        assertTrue(DataAccessDao.getInstance().modifyJHPassword(user));
        AppRun.login("13907000017");
        MainTabActivity main = AppRun.start();
        NewAnswerFragment page = opened(main, "100001");
        // The no-argument form must show the password dialog too, once a password is set.
        bridge(page).validateParentPwd();
        AppRun.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** GETs a file the stand-in serves and checks that all of it, as on disk, arrived. */
    static void servedWhole(String url) throws Exception {
        URLConnection file = new URL(url).openConnection();
        byte[] body;
        try (InputStream in = file.getInputStream()) {
            body = in.readAllBytes();
        }
        // The declared Content-Length must match the bytes read, so a cut-off download fails here
        // before the contents are compared.
        assertEquals(file.getContentLengthLong(), body.length);
        // The local copy is named after the last path segment of the URL, for example
        // "x/y/clip.mp3" gives "clip.mp3".
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/file", url.substring(url.lastIndexOf('/') + 1))), body);
    }

    @Test
    public void anAnswersAudioPlaysInThePagePlayerAndItsVideoFullScreen() throws Exception {
        MainTabActivity main = AppRun.start();
        NewAnswerFragment page = null;
        String video = null;
        // Both questions go through the same audio-then-video steps; page and video stay set to
        // the last one for the browser call after the loop.
        for (String dxh : new String[] {"100004", "100009"}) {
            page = page(lookUp(main, dxh), dxh);
            // the page's audio and video buttons call openMediaPlayer with its data's audio and video, as below
            String html = html(page);
            assertTrue(html.contains("{type: 'audio', normal: data.audio") && html.contains("{type: 'video', normal: data.video"));
            // Keeps the object between "var data = [ " and " ][0]" and parses it, giving the
            // page's own audio, video and title values.
            JSONObject data = new JSONObject(html.replaceAll("(?s).*var data = \\[ (.*) \\]\\[0\\].*", "$1"));
            String audio = data.getString("audio"), title = data.getString("title");
            video = data.getString("video");
            servedWhole(audio);
            servedWhole(video);
            // The 65000 ms length registered for the audio is what the player must show as 1'05,
            // one minute and five seconds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(65000, 0));
            bridge(page).openMediaPlayer(new JSONObject().put("type", "audio").put("normal", audio).put("title", title).toString());
            AppRun.idle();
            View player = page.getView().findViewById(R.id.voice_palayer_view);
            assertEquals(View.VISIBLE, player.getVisibility());
            String shown = AppRun.texts(player);
            assertTrue(shown, shown.contains(title) && shown.contains("1'05"));
            // The close button must hide the in-page player, and the video call that follows must
            // open the full-screen activity playing that URI.
            player.findViewById(com.renrevex.lftvocieplayer.R.id.btnClose).performClick();
            assertEquals(View.GONE, player.getVisibility());

            bridge(page).openMediaPlayer(new JSONObject().put("type", "video").put("normal", video).put("title", title).toString());
            AppRun.idle();
            DXHVideoFullPlayerActivity full = AppRun.next(DXHVideoFullPlayerActivity.class);
            assertEquals(video, shadowOf((VideoView) full.findViewById(R.id.vv_dxh_video)).getVideoURIString());
        }

        bridge(page).onCallDXHBrowserVideo("http://api.learnapp.example:9095/LFT-GuidanceLearn/page/quest/100009", video);
        DXHWebBrowserVideoAcitivity withPage = AppRun.next(DXHWebBrowserVideoAcitivity.class);
        assertEquals(video, shadowOf((VideoView) withPage.findViewById(R.id.vv_dxh_browser_video)).getVideoURIString());
    }

    @Test
    public void aPaidVideoLessonIsOrderedAndThePaidStateHandedToThePage() throws Exception {
        AppRun.login("13907000009");
        MainTabActivity main = AppRun.start();
        NewAnswerActivityExt answer = lookUp(main, "100001");
        NewAnswerFragment page = page(answer, "100001");
        html(page);
        // onPageFinished is called by hand on the page's WebViewClient, after which the page must
        // receive the lesson info as JavaScript.
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), null);
        AppRun.waitFor("lesson info", () -> String.valueOf(web(page).getLastEvaluatedJavascript()).contains("\"knowledge\":\"有理数的加减\""));
        // With false, openAnswer is evaluated at once without a password dialog.
        bridge(page).validateParentPwd(false);
        AppRun.idle();
        assertEquals("javascript:daoxuehaojs.openAnswer()", web(page).getLastEvaluatedJavascript());
        bridge(page).createVideoOrder("100001");
        AppRun.waitFor("order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The Payparam is read from the peeked intent under "key_payparam" before AppRun.next
        // takes that activity over.
        Payparam order = (Payparam) shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getSerializableExtra("key_payparam");
        RechargePreviewActivity pay = AppRun.next(RechargePreviewActivity.class);
        assertEquals("2.00", order.getPrice());
        // The payer pays by WeChat: WeChat answers paid and the pay server is told the order is paid.
        IWXAPI.setPaidForTest(true);
        pay.findViewById(R.id.tv_confirm).performClick();
        // The method reference calls AppRun.next once, here; the wait then polls isFinishing on
        // that same activity.
        AppRun.waitFor("the pay request", AppRun.next(WeChatPayActivity.class)::isFinishing);
        IWXAPI.setPaidForTest(false);
        // Telling the pay server that this trade number is paid is what must lead to the success
        // toast and the preview screen finishing.
        AppRun.get("http://api.learnapp.example:9095/PayApp/notify?busTradeNo=" + order.getBusTradeNo());
        AppRun.next(WXPayEntryActivity.class);
        assertEquals("支付成功", AppRun.toast());
        assertTrue(pay.isFinishing());
        // Pressing the dialog's middle button must lead to the lesson info being handed to the
        // page again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mid_btn).performClick();
        AppRun.waitFor("lesson info on the page", () -> String.valueOf(web(page).getLastEvaluatedJavascript()).contains("有理数的加减"));

        bridge(page).onOpenTiXingBrowser(false, "http://api.learnapp.example:9095/LFT-GuidanceLearn/page/quest/100001");
        AppRun.idle();
        DXHWebBrowserAcitivy browser = AppRun.next(DXHWebBrowserAcitivy.class);
        browser.finish();
        // The answer activity's onRestart is called directly to stand for its return after the
        // browser closes; the page must then get "readable":true.
        ReflectionHelpers.callInstanceMethod(answer, "onRestart");
        AppRun.waitFor("paid state on the page", () -> String.valueOf(web(page).getLastEvaluatedJavascript()).contains("\"readable\":true"));
    }

    @Test
    public void reportingAnErrorListsPostsPraisesAndPreviewsComments() throws Exception {
        AppRun.login("13907000010");
        // Ten comments for s100004 are posted as one user, so the list that a second user opens
        // starts with ten comment rows plus one other item.
        ArrayList<NameValuePair> text = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // The same list is cleared and filled again for each post.
            text.clear();
            text.add(new BasicNameValuePair("content", "见解" + i));
            text.add(new BasicNameValuePair("sid", "s100004"));
            assertTrue(HttpRequest.getInstance().insertDxhComment(new ArrayList<NameValuePair>(), text).getBoolean("success"));
        }
        AppRun.login("13907000011");
        MainTabActivity main = AppRun.start();
        NewAnswerActivityExt answer = lookUp(main, "100004");
        NewAnswerFragment page = page(answer, "100004");
        html(page);
        bridge(page).iWantReport("s100004");
        AppRun.idle();
        MyFeedBackListActivity list = AppRun.next(MyFeedBackListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listview);
        AppRun.waitFor("first page", () -> rows.getAdapter().getItemCount() == 1 + 10);

        list.findViewById(R.id.tv_goto_feedback).performClick();
        MyFeedBackActivity post = AppRun.next(MyFeedBackActivity.class);
        EditText input = (EditText) post.findViewById(R.id.et_user_input);
        input.setText("王八蛋");
        // The hint counts characters typed, so three characters give "3/100字"; this input must be
        // refused on the phone before any request.
        assertEquals("3/100字", ((TextView) post.findViewById(R.id.tv_count)).getHint().toString());
        post.findViewById(R.id.tv_post).performClick();
        assertEquals("反馈信息包含敏感词！", AppRun.toast());
        GridView grid = (GridView) post.findViewById(R.id.grid_img);
        // only spaces: the server refuses it, and the picture's add cell stays
        input.setText("  ");
        post.findViewById(R.id.tv_post).performClick();
        AppRun.waitFor("refused", () -> "提交失败，请重试".equals(AppRun.toast()));
        // After a refused post the grid still holds only its add cell.
        assertEquals(1, grid.getAdapter().getCount());
        input.setText("第二步写错了");

        // With no picture yet, cell 0 is the add cell, which opens the picture chooser.
        grid.getAdapter().getView(0, null, grid).performClick();
        ClipChoseActivity chooser = AppRun.next(ClipChoseActivity.class);
        chooser.onClickAlbum(null);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mistake.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A red 120×90 JPEG written to the cache is returned as a file URI for the pick, then
        // delivered back to the post screen, which grows the grid to two cells.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppRun.deliver(chooser, post);
        AppRun.waitFor("picked image", () -> grid.getAdapter().getCount() == 2);
        // offline, the picked picture (a local file) still shows in the preview
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Kept so the active network can be restored after the offline check.
        NetworkInfo online = ((ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        // Cell 0 is now the picked picture, and its preview must stay open with no network because
        // the file is local.
        grid.getAdapter().getView(0, null, grid).performClick();
        String picked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra(ImgPreviewActivity.EXTRA_IMAGES);
        assertFalse(AppRun.next(ImgPreviewActivity.class).isFinishing());
        net.setActiveNetworkInfo(online);
        // paging through five pictures and back keeps only the pages at hand
        ImgPreviewActivity five = Robolectric.buildActivity(ImgPreviewActivity.class, new Intent(post, ImgPreviewActivity.class)
                .putExtra(ImgPreviewActivity.EXTRA_IMAGES, String.join(",", Collections.nCopies(5, picked)))).setup().get();
        // Paging forward to 4 and back to 0 without smooth scrolling must leave at most three
        // photo views held.
        for (int i : new int[] {1, 2, 3, 4, 3, 2, 1, 0}) {
            ((ViewPager) five.findViewById(R.id.viewPager)).setCurrentItem(i, false);
        }
        assertTrue(ReflectionHelpers.<java.util.List<?>>getField(five, "photoViews").size() <= 3);
        post.findViewById(R.id.tv_post).performClick();
        AppRun.waitFor("posted", () -> "提交成功！将返回评论列表".equals(AppRun.toast()));
        // One more second of looper time is given for the post screen to finish after its success
        // toast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(post.isFinishing());
        AppRun.deliver(post, list);
        // The user's own new comment is expected at adapter position 1, above the others, with the
        // first page still holding ten comments.
        AppRun.waitFor("own comment on top", () -> rows.getAdapter().getItemCount() == 1 + 10
                && rows.findViewHolderForAdapterPosition(1) != null
                && AppRun.texts(rows.findViewHolderForAdapterPosition(1).itemView).contains("第二步写错了"));

        // Scrolling far past the end must load the second page, which holds the one comment beyond
        // the first ten.
        rows.scrollBy(0, 100000);
        AppRun.waitFor("second page", () -> rows.getAdapter().getItemCount() == 1 + 11);

        rows.scrollToPosition(0);
        AppRun.waitFor("top row", () -> rows.findViewHolderForAdapterPosition(1) != null);
        View own = rows.findViewHolderForAdapterPosition(1).itemView;
        own.findViewById(R.id.img_dianzan).performClick();
        AppRun.waitFor("praised", () -> ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_count)).getText().toString().equals("1"));
        list.findViewById(R.id.tv_bypraise).performClick();
        // The scroll happens before the sorted rows arrive; the wait then needs the praised
        // comment at position 1 and the list back to a first page of ten.
        rows.scrollBy(0, 2000); // before the sorted rows arrive
        AppRun.waitFor("sorted by praise", () -> rows.findViewHolderForAdapterPosition(1) != null
                && ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_count)).getText().toString().equals("1")
                && rows.getAdapter().getItemCount() == 1 + 10);

        android.view.ViewGroup pager = (android.view.ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pager);
        pager.getChildAt(0).performClick();
        ImgPreviewActivity preview = AppRun.next(ImgPreviewActivity.class);
        // The preview must receive the image's upload URL ending in "@80p".
        assertTrue(preview.getIntent().getStringExtra(ImgPreviewActivity.EXTRA_IMAGES).matches("http://.*/upload/.*@80p"));
    }

    @Test
    public void theRadarScanStopsWhenItsScreenCloses() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RadarQuestActivity.class)
                .putExtra(RadarQuestActivity.KEY_URL, "http://radar.example/statistic/v2/web/selectQuestKnowInfoByDxhId?sid=s100002&dxh=100002");
        ActivityController<RadarQuestActivity> radar = Robolectric.buildActivity(RadarQuestActivity.class, open).setup();
        RadarView scan = (RadarView) radar.get().findViewById(R.id.radarview);
        ShadowLooper clock = shadowOf(Looper.getMainLooper());
        // 700 ms of looper time must turn the scan past 0 degrees.
        clock.idleFor(Duration.ofMillis(700));
        assertTrue(scan.getCurrentDegrees() > 0);
        radar.pause().stop().destroy();
        int start = scan.getCurrentDegrees();
        clock.idleFor(Duration.ofMillis(100));
        // After the screen is paused, stopped and destroyed, a further 100 ms must leave the angle
        // where it was.
        assertEquals(start, scan.getCurrentDegrees());
    }

    @Test
    public void radarPagesAndLinksInsideThePageOpen() throws Exception {
        MainTabActivity main = AppRun.start();
        NewAnswerActivityExt answer = lookUp(main, "100002");
        NewAnswerFragment page = page(answer, "100002");
        html(page);
        DXHJSBridge js = bridge(page);
        // Each radar call must start its activity with KEY_URL for this question and sid, and the
        // page fetched from that URL must hold the expected text.
        js.openRadar("100002", "s100002", "", "", "", "");
        AppRun.idle();
        RadarQuestActivity radar = AppRun.next(RadarQuestActivity.class);
        String url = radar.getIntent().getStringExtra(RadarQuestActivity.KEY_URL);
        assertTrue(url, url.startsWith("http://radar.example/statistic/v2/web/selectQuestKnowInfoByDxhId?sid=s100002&dxh=100002"));
        assertTrue(AppRun.get(url).contains("一元一次方程"));
        js.openRadarBook("100002", "s100002", "", "", "", "");
        AppRun.idle();
        RadarBookActivity book = AppRun.next(RadarBookActivity.class);
        url = book.getIntent().getStringExtra(RadarBookActivity.KEY_URL);
        assertTrue(AppRun.get(url).contains("数学七年级上册"));

        // showUrl loads the URL into the same page's web view rather than starting an activity.
        js.showUrl("http://api.learnapp.example:9095/LFT-GuidanceLearn/page/quest/100002");
        AppRun.idle();
        assertEquals("http://api.learnapp.example:9095/LFT-GuidanceLearn/page/quest/100002", web(page).getLastLoadedUrl());
        // These bridge calls each start a new answer screen for the given question, whose page
        // must hold that question's text.
        js.fromPromotionToNewAnswer("100003");
        AppRun.idle();
        assertTrue(html(page(AppRun.next(NewAnswerActivityExt.class), "100003")).contains("She ___"));
        js.openDXH("100004");
        assertTrue(html(page(AppRun.next(NewAnswerActivityExt.class), "100004")).contains("120 千米"));
        // openSID must pass the sid to the snap result screen as KEY_SNAP_SID.
        js.openSID("s100001");
        SnapResultActivityExt snap = AppRun.next(SnapResultActivityExt.class);
        assertEquals("s100001", snap.getIntent().getStringExtra("KEY_SNAP_SID"));
    }
}
