/*
 * Hosts the app's four main pages in a ViewPager paired with a TabLayout. init builds the fragment
 * and title lists in matching order and hands them to the adapter. It then replaces each tab's
 * view with the adapter's custom view and wraps the tab icon in a BadgeDot. A page-change listener
 * keeps currentFragment pointing at the visible page, and clicks and activity results are
 * forwarded to that page. EventBus subscribers let other code show badge dots, switch pages or
 * open the update dialog.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.renrevex.jingshi.R;
import com.prinotix.data.dto.UpdateInfo;
import com.prinotix.data.event.EventBadge;
import com.prinotix.data.event.EventTabPos;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.app.StatisticsReporter;
import com.prinotix.turn.fragment.adapter.MainFragmentAdapter;
import com.prinotix.turn.fragment.mian.MainFragment;
import com.prinotix.turn.fragment.mian.PersonalCenterFragment;
import com.prinotix.turn.fragment.mian.TestMarketFragment;
import com.prinotix.turn.fragment.mian.TopNewFragment;
import com.prinotix.turn.update.UpdateDialogActivity;
import com.prinotix.turn.util.BackPressGuard;
import com.prinotix.turn.util.BadgeDot;
import com.prinotix.turn.util.EventBusUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity extends ParentActivity {
    /**
     * Ordinals must follow the order in which init adds the fragments, because selectTab uses them
     * directly as page indexes (MAIN is 0, PERSONAL_CENTER is 3).
     */
    public enum TabPos {
        MAIN, TEST_MARKET, TOP_NEW, PERSONAL_CENTER
    }

    /**
     * The page that receives forwarded clicks and activity results. Every selected fragment is
     * cast to ActivityCallbacks, so a page that does not implement it throws when it is selected.
     */
    private ActivityCallbacks currentFragment;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private MainFragmentAdapter pagerAdapter;
    private List<BadgeDot> tabIcons = new ArrayList<BadgeDot>();
    private List<String> tabTitles = new ArrayList<String>();

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        viewPager = (ViewPager) bind(R.id.vp_main_tab);
        tabLayout = (TabLayout) bind(R.id.tb_main_tab);

        // Registering also delivers any sticky EventBadge or UpdateInfo that was posted earlier.
        EventBusUtils.registerIfNeeded(this);
        // 统计：开始定位，退出时（reportAll）上报
        StatisticsReporter.getInstance().init(getApplicationContext());

        init();
    }

    private void init() {
        tabTitles.add("启明导学");
        tabTitles.add("导学卷");
        tabTitles.add("启明头条");
        tabTitles.add("我");
        fragments.add(new MainFragment());
        fragments.add(new TestMarketFragment());
        fragments.add(new TopNewFragment());
        fragments.add(new PersonalCenterFragment());

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(3)));
        pagerAdapter = new MainFragmentAdapter(this, getSupportFragmentManager(), fragments, tabTitles);

        viewPager.setAdapter(pagerAdapter);
        currentFragment = (ActivityCallbacks) fragments.get(0);
        // The limit equals the page count (4), so no page is torn down when the user moves away
        // from it.
        viewPager.setOffscreenPageLimit(fragments.size());
        //TabLayout与ViewPager的关联
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // Custom tab views are set after both tab-building calls above, because those calls
        // recreate the tabs from the adapter. tabIcons index i therefore matches tab i.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.getTabView(i);
            BadgeDot badgeDot = BadgeDot.create(this, (ImageView) tabView.findViewById(R.id.iv_tabimg));
            tabIcons.add(badgeDot);
            tab.setCustomView(tabView);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = (ActivityCallbacks) fragments.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The current item is already 0 after setAdapter, and setting it again fires no callback.
        // Moving to page 1 and back makes the selection callbacks run for page 0.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    public void selectTab(TabPos tabPos) {
        viewPager.setCurrentItem(tabPos.ordinal());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // When the guard refuses, the press is swallowed. Statistics are reported and the activity
        // closes only when the guard allows exit.
        if (!BackPressGuard.canExit()) {
            return;
        }
        StatisticsReporter.getInstance().reportAll();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBadgeEvent(EventBadge eventBadge) {
        // Removing the sticky copy stops it from being redelivered on the next registration.
        EventBusUtils.removeStickyEvent(EventBadge.class);
        // The personal-center tab never shows a badge. Any other position indexes tabIcons
        // directly.
        if (eventBadge.getPos() == TabPos.PERSONAL_CENTER.ordinal()) return;
        tabIcons.get(eventBadge.getPos()).setShown(eventBadge.isShow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(EventTabPos eventTabPos) {
        viewPager.setCurrentItem(eventTabPos.getPos());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UpdateInfo updateInfo) {
        // Cleared first so that a later registration does not launch the update dialog again.
        EventBusUtils.removeStickyEvent(UpdateInfo.class);
        Intent intent = new Intent(this, UpdateDialogActivity.class);
        intent.putExtra("key-update-info", updateInfo);
        startActivity(intent);
    }

    /**
     * Does nothing until a current page has been set.
     */
    public void onClick(View v) {
        if (currentFragment != null) {
            currentFragment.onClick(v);
        }

    }

    /**
     * Results go only to the visible page, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
