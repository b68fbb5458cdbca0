/*
 * Drives the app's test-paper tab under Robolectric against a live HTTP server, covering paging,
 * the details screen, the banner, the grade and subject filter and a page that is retried after it
 * fails. Helpers find the tab's list by walking the fragment manager, read the server's download
 * count directly over HTTP, and read the URL last loaded into the web screen's inner WebView. Each
 * test starts the main screen through AppRun and polls conditions with AppRun.waitFor. Each tap is
 * followed to the activity it starts with AppRun.next, so a screen is only inspected after the
 * step that opens it.
 */
package com.prinotix.turn.testmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.prinotix.data.api.okhttp.OkHttpUtils;
import com.prinotix.turn.AppRun;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.fragment.mian.TestMarketFragment;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.renrevex.webview.DXHWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12: the test-paper tab (TestMarketFragment), a paper's details, the banner and more papers by grade/subject. */
@RunWith(RobolectricTestRunner.class)
public class TestPaperJobsTest {

    /**
     * Returns the list of the first TestMarketFragment attached to the activity. It serves the
     * main screen and the more-papers screen alike, and fails the test instead of returning null
     * when no such fragment exists.
     */
    static RecyclerView paperList(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TestMarketFragment) {
                return (RecyclerView) f.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no paper list");
    }

    /**
     * Selecting tab index 1 shows the paper fragment. Waiting for a known paper title makes sure
     * the first page is bound before callers count items.
     */
    static RecyclerView paperTab(MainTabActivity main) {
        ((TabLayout) main.findViewById(R.id.tb_main_tab)).getTabAt(1).select();
        final RecyclerView list = paperList(main);
        AppRun.waitFor("papers listed", () -> AppRun.texts(list).contains("七年级数学期中测试卷"));
        return list;
    }

    /** The server's own count of downloads of a paper (read past the app's cache). */
    static int serverDownloads(String grade, String subject) throws Exception {
        // Asks for page 1 with 10 rows of the given grade and subject, and only the first row's
        // count is read.
        String url = "http://api.learnapp.example:9095/LFT-GuidanceLearn/paper/v2.0/getUserPaper?page=1&rows=10&grade=" + grade + "&subject=" + subject;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the scanner return the whole body as one token. The count is
            // taken from the first element of rows.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("rows").getJSONObject(0).getIntValue("downloadCount");
        }
    }

    static String loadedUrl(DXHWebBrowserAcitivy web) {
        return shadowOf(((DXHWebView) web.findViewById(R.id.wv_dxh)).getDXHWebView()).getLastLoadedUrl();
    }

    @Test
    public void papersPageAndOneOpensWithItsDetailsAndIsDownloaded() throws Exception {
        MainTabActivity main = AppRun.start();
        final RecyclerView list = paperTab(main);
        // Eleven items: one row ahead of the papers (it holds the banner, as the banner test
        // shows) plus the ten papers of page 1.
        assertEquals(1 + 10, list.getAdapter().getItemCount());

        // Scrolling far past the end reaches the bottom and triggers load-more. The second page
        // holds a single paper, so the count becomes 1 + 11.
        list.scrollBy(0, 100000);
        AppRun.waitFor("second page", () -> list.getAdapter().getItemCount() == 1 + 11);
        // The new row is only laid out on a later frame, so the test waits for its holder before
        // clicking it.
        list.scrollToPosition(11);
        AppRun.waitFor("last paper shown", () -> list.findViewHolderForAdapterPosition(11) != null);
        list.findViewHolderForAdapterPosition(11).itemView.performClick();

        TestMarketTestInfoActivity info = AppRun.next(TestMarketTestInfoActivity.class);
        String details = AppRun.texts(info.getWindow().getDecorView());
        // The assertion message is the full screen text, so a failure shows what was actually
        // displayed.
        assertTrue(details, details.contains("九年级奥数第1讲测试卷") && details.contains("九年级") && details.contains("示例编号 200011"));
        ImageView flag = (ImageView) info.findViewById(R.id.iv_test_market_flag);
        // The flag is identified by the drawable resource it was created from.
        assertEquals(R.drawable.testmarket_flag_math_oly, shadowOf(flag.getDrawable()).getCreatedFromResId());

        info.findViewById(R.id.btn_download).performClick();
        DXHWebBrowserAcitivy web = AppRun.next(DXHWebBrowserAcitivy.class);
        // The download button opens the web screen on the paper's page, whose id matches the
        // number shown in the details.
        assertTrue(loadedUrl(web), loadedUrl(web).endsWith("/page/paper/200011"));
        // serverDownloads throws checked exceptions, so the polled condition rethrows them
        // unchecked. The count for grade 9, subject 10 must reach exactly 1 after this one
        // download.
        AppRun.waitFor("download counted", () -> {
            try {
                return serverDownloads("9", "10") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void bannerTurnsItsPagesAndATapOpensItsPage() {
        MainTabActivity main = AppRun.start();
        RecyclerView list = paperTab(main);
        // The banner is the first child of the list's first row.
        final ConvenientBanner banner = (ConvenientBanner) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        final ViewPager pager = banner.getViewPager();
        // Both banner pages must exist as pager children before their images can be checked.
        AppRun.waitFor("banner pages", () -> pager.getAdapter() != null && pager.getChildCount() == 2);
        // Picasso hands loaded images to the main thread in batches, 200 ms (of the test's clock) after the first
        AppRun.waitFor("banner images", () -> {
            // Each poll advances the main looper by 50 ms, so the batched image delivery comes due
            // after a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null;
        });
        assertEquals(2, pager.getAdapter().getCount());

        // Five seconds of looper time with no input lets the banner move on its own from page 0 to
        // page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(1).performClick();

        DXHWebBrowserAcitivy web = AppRun.next(DXHWebBrowserAcitivy.class);
        assertTrue(loadedUrl(web), loadedUrl(web).endsWith("/page/banner2"));
    }

    @Test
    public void morePapersByGradeAndSubject() {
        MainTabActivity main = AppRun.start();
        RecyclerView tabList = paperTab(main);
        // The more button is not inside the list but in the view two levels above it.
        View more = ((View) tabList.getParent().getParent()).findViewById(R.id.btn_right);
        more.performClick();

        final TestMarketMoreActivity activity = AppRun.next(TestMarketMoreActivity.class);
        final RadioGroup grades = (RadioGroup) activity.findViewById(R.id.rg_grade);
        // The grade buttons are filled in asynchronously, so the test waits for all three.
        AppRun.waitFor("grades", () -> grades.getChildCount() == 3);
        assertEquals("七年级 | 八年级 | 九年级 | ", AppRun.texts(grades));
        ((RadioButton) grades.getChildAt(1)).performClick();
        // Checking the second grade leaves the subject group showing that grade's five subjects.
        // The fifth subject is then checked.
        RadioGroup subjects = (RadioGroup) activity.findViewById(R.id.rg_subject);
        assertEquals("英语 | 物理 | 生物 | 政治 | 地理 | ", AppRun.texts(subjects));
        ((RadioButton) subjects.getChildAt(4)).performClick();
        // Idling runs the work posted by the subject click before the filtered list is read.
        AppRun.idle();

        final RecyclerView list = paperList(activity);
        AppRun.waitFor("papers of the grade and subject", () -> AppRun.texts(list).contains("八年级地理期中测试卷"));
        // The filter leaves exactly one paper, and its holder must exist at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(list.findViewHolderForAdapterPosition(0));

        // another grade while the first grade's last subject is checked
        ((RadioButton) grades.getChildAt(2)).performClick();
        // The third grade has only two subjects, so the group must be rebuilt even though the
        // fifth button of the old grade was checked.
        assertEquals("化学 | 奥数 | ", AppRun.texts(subjects));
        ((RadioButton) subjects.getChildAt(1)).performClick();
        AppRun.waitFor("papers of the other grade", () -> AppRun.texts(paperList(activity)).contains("九年级奥数第 1 讲测试卷"));
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() {
        // Started offline, the first page comes with the refresh made once online.
        AppRun.login("13912000031");
        // The active network info is saved so it can be restored after the offline start.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection when it starts.
        shadowOf(network).setActiveNetworkInfo(null);
        MainTabActivity main = AppRun.start();
        // 100 ms of looper time lets the start-up load run while there is no connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The network is restored first, and only then is a pull-to-refresh forced on the list's
        // parent frame. That refresh brings the first page, which paperTab then waits for.
        shadowOf(network).setActiveNetworkInfo(online);
        ((PtrFrameLayout) paperList(main).getParent()).autoRefresh(true);
        RecyclerView list = paperTab(main);

        // The second page's request fails once; the next load-more asks for it again.
        OkHttpClient client = ReflectionHelpers.getField(OkHttpUtils.getInstance(), "mOkHttpClient");
        // The client is swapped through reflection for a copy whose interceptor throws for any URL
        // containing "page=2&". Only second-page loads fail this way.
        ReflectionHelpers.setField(OkHttpUtils.getInstance(), "mOkHttpClient", client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains("page=2&")) throw new IOException("connection dropped");
            return chain.proceed(chain.request());
        }).build());
        // The footer is located by its loading text before the scroll that makes it show.
        View footer = AppRun.withText((View) list.getParent(), "加载中...");
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The footer hides once the failed request has been handled.
        AppRun.waitFor("the failed page", () -> footer.getVisibility() == View.GONE);
        // The original client is put back before the retry, so the next page-2 request succeeds.
        ReflectionHelpers.setField(OkHttpUtils.getInstance(), "mOkHttpClient", client);
        // Scrolling up a little and then to the end again triggers a second load-more for the same
        // page.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        AppRun.waitFor("second page", () -> list.getAdapter().getItemCount() == 1 + 11);
    }
}
