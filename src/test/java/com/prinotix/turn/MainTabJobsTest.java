/*
 * Drives the main tab screen of a logged-in user from the launcher. It checks the four tab titles,
 * clicks each tab from the last to the first and waits for each page to show a known text. It then
 * looks up one code on the first tab and calls the answer page's script bridge. Finally it backs
 * out of the app until an AppStatistics log line with a nonzero count appears.
 */
package com.prinotix.turn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.prinotix.turn.fragment.NewAnswerFragment;
import com.prinotix.turn.fragment.adapter.MainFragmentAdapter;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Issue 6: the main tabs from the launcher, and the exit report. */
@RunWith(RobolectricTestRunner.class)
public class MainTabJobsTest {

    @Test
    public void switchesTheFourTabsAndReportsOnExit() throws Exception {
        AppRun.login("13906000001");
        MainTabActivity main = AppRun.start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tb_main_tab);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_tab);
        assertEquals("启明导学 | 导学卷 | 启明头条 | 我 | ", AppRun.texts(tabs));
        assertEquals(0, pager.getCurrentItem());

        String[] firstScreens = {"拍照搜题", "七年级数学期中测试卷", "出版社活动公告", "13906000001"};
        // Going from the last tab down to the first makes every click a change of page, and leaves
        // the pager on tab 0, whose input field the code look-up below needs.
        for (int i = 3; i >= 0; i--) {
            ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            final View page = ((MainFragmentAdapter) pager.getAdapter()).getItem(i).getView();
            final String expected = firstScreens[i];
            AppRun.waitFor("tab " + i + " showing " + expected, () -> AppRun.texts(page).contains(expected));
            assertEquals(i, pager.getCurrentItem());
        }

        // An answer read from the first tab is logged; leaving the app reports the log to the server.
        ((EditText) main.findViewById(R.id.dxh_input)).setText("100001");
        main.findViewById(R.id.btn_confirm).performClick();
        NewAnswerActivityExt answer = AppRun.next(NewAnswerActivityExt.class);
        DXHWebView shown = null;
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewAnswerFragment && "100001".equals(((NewAnswerFragment) f).getDXH())) {
                shown = (DXHWebView) f.getView().findViewById(R.id.list_web);
            }
        }
        final DXHWebView web = shown;
        AppRun.waitFor("answer page", () -> shadowOf(web.getDXHWebView()).getLastLoadDataWithBaseURL() != null);
        ((DXHJSBridge) shadowOf(web.getDXHWebView()).getJavascriptInterface("androiddaoxuehao")).validateParentPwd(false);
        AppRun.idle();
        answer.finish();

        // The first back press leaves the screen open; only the second finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The pattern needs a digit 1 to 9 right after "count":, so "count":0 fails and "count":3
        // matches; (?s) lets .* run across line breaks in the message.
        AppRun.waitFor("log reported", () -> ShadowLog.getLogsForTag("AppStatistics").stream()
                .anyMatch(log -> log.msg.matches("(?s).*\"count\":[1-9].*")));
    }
}
