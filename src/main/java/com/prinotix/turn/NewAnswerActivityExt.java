/*
 * Shows question explanations in a three-page ViewPager that holds the previous, current and next
 * question. QuestIdSequence derives the neighbouring IDs from the current one. The starting ID
 * comes from the "questId" intent extra: addQuestFragments fills the shared fragments list, and
 * setupViewPager binds a fresh adapter to it and centres on the middle page. Swiping to an outer
 * page makes switchQuest rebuild the list around that page's getDXH() value, so the selected
 * question always sits in the middle. currentFragment tracks the selected page and receives
 * restart, back, click, activity-result and payment callbacks.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.renrevex.jingshi.R;
import com.prinotix.data.event.EventPay;
import com.prinotix.turn.fragment.NewAnswerFragment;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.SharePreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 答疑页面解析
 */
public class NewAnswerActivityExt extends ParentActivity {
    /**
     * Page indexes of the three fragments; MID's ordinal 1 is the page the pager is reset to.
     */
    enum POSITION {
        LEFT, MID, RIGHT
    }

    /**
     * The adapter and the page listener share this one list object, which is always ordered
     * previous, current, next.
     */
    private List<NewAnswerFragment> fragments = Collections.synchronizedList(new ArrayList<NewAnswerFragment>());
    /**
     * Stays null until onPageSelected first assigns it, which is why the restart, back and result
     * handlers check it.
     */
    private NewAnswerFragment currentFragment;
    private ViewPager viewPager;
    private NewAnswerPagerAdapter pagerAdapter;
    private Handler handler = new Handler();
    /**
     * onEvent compares this with hashCode(); while it is -1 or another instance's hash, payment
     * events are ignored here.
     */
    public static int activeHash = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_web_ext);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        initFragments();

        // Registered so onEvent receives EventPay posts on the main thread; unregistered in
        // onDestroy.
        EventBusUtils.registerIfNeeded(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentFragment != null) {
            currentFragment.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPay pay) {
        // Acts only on a successful payment and only in the instance whose hash is stored in
        // activeHash, so other open instances show no dialog.
        if (pay.isSuccess() && hashCode() == activeHash) {
            currentFragment.showPayConfirmDialog();
        }
    }

    private void initFragments() {
        // Example: questId "Q0012" gives the pages "Q0011", "Q0012" and "Q0013".
        addQuestFragments(getIntent().getStringExtra("questId"));

        setupViewPager();

    }

    /**
     * 在数据发生变化时重置一次
     */
    private void setupViewPager() {
        // This runs again on every switchQuest, so old page views are cleared before the new
        // adapter is attached.
        viewPager.removeAllViews();
        pagerAdapter = new NewAnswerPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Set before the branch so that loadCurrentAnswer, and the stopOtherMedia call
                // inside switchQuest, act relative to the page just selected.
                currentFragment = fragments.get(position);

                // On the middle page the answer loads in place; on page 0 or 2 the list is rebuilt
                // around that question, so there is always a neighbour on both sides to swipe to.
                if (position == POSITION.MID.ordinal()) {
                    loadCurrentAnswer();
                } else {
                    // 以滑到的题目为中心重新排列
                    switchQuest(fragments.get(position).getDXH());

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both neighbours are one swipe away from the middle page, and the offscreen limit of 3
        // exceeds the two neighbours, so all three pages stay alive.
        viewPager.setCurrentItem(POSITION.MID.ordinal());
        // 设置缓存数量
        viewPager.setOffscreenPageLimit(3);
    }

    private void loadCurrentAnswer() {
        //加载解析动作
        currentFragment.loadAnswer(true);
    }

    /**
     * Every page except the selected one is told to stop its media, while it is still in the list.
     */
    private void stopOtherMedia() {
        for (NewAnswerFragment f : fragments) {
            if (f != currentFragment) {
                f.stopMedia();
            }
        }
    }

    /**
     * The question ID travels as the "questId" fragment argument, which survives fragment
     * re-creation.
     */
    private void addFragment(String qid) {
        NewAnswerFragment newAnswerFragment = new NewAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("questId", qid);
        newAnswerFragment.setArguments(bundle);

        fragments.add(newAnswerFragment);
    }

    /**
     * Builds the same kind of page as addFragment but inserts it at position, shifting later pages
     * right.
     */
    private void insertFragment(String qid, int position) {
        NewAnswerFragment newAnswerFragment = new NewAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("questId", qid);
        newAnswerFragment.setArguments(bundle);

        fragments.add(position, newAnswerFragment);
    }

    /**
     * 根据题目ID推算前后相邻的ID
     */
    class QuestIdSequence {
        private String digits = "";//末尾的数字
        private String prefix = "";//ID前缀
        private long number = -1;

        /**
         * Splits id at its last non-digit character: prefix keeps everything up to it and digits
         * keeps the numeric tail. "Q0012" gives prefix "Q", digits "0012" and number 12, "0012"
         * gives an empty prefix, and null or "AB" leave number at -1.
         */
        public QuestIdSequence(String id) {
            this.digits = id;

            if (TextUtils.isEmpty(id)) {
                this.digits = "";
            } else {
                int position = -1;
                for (int i = id.length() - 1; i >= 0; i--) {
                    if (id.charAt(i) > '9' || id.charAt(i) < '0') {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    prefix = id.substring(0, position + 1);
                    digits = id.substring(position + 1);
                }
            }

            // Parsing fails and number stays -1 on an empty tail or on a tail too long for a long.
            try {
                number = Long.parseLong(digits);
            } catch (Exception e) {
                //不是数字时保持-1
            }
        }

        /**
         * Left-pads num with zeros to the width of the original digits and never truncates: with
         * digits "09", 10 gives "10" and 1 gives "01"; with "99", 100 gives "100".
         */
        private String padNumber(long num) {
            StringBuilder sb;
            sb = new StringBuilder("" + num);
            int delta = digits.length() - String.valueOf(num).length();
            if (delta > 0) {
                for (int i = 0; i < delta; i++) {
                    sb.insert(0, '0');
                }
            }

            return sb.toString();
        }

        /**
         * 前一个ID
         */
        public String getPrevId() {
            String id;
            // Without a numeric tail the ID comes back unchanged, so all three pages show the same
            // question.
            if (number == -1) {
                id = prefix + digits;
            } else {
                long prevId = number - 1;
                // Clamped at 0, so "Q0000" returns itself.
                prevId = prevId > 0 ? prevId : 0;
                id = prefix + padNumber(prevId);
            }
            return id;
        }

        public String getNextId() {
            String id;
            if (number == -1) {
                id = prefix + digits;
            } else {
                // No upper bound: "Q99" becomes "Q100".
                long nextId = number + 1;
                id = prefix + padNumber(nextId);
            }
            return id;
        }
    }

    /**
     * 添加前中后三个ID
     */
    private void addQuestFragments(String questId) {
        // The same three-page build as switchQuest, but without stopping media or rebinding the
        // pager.
        QuestIdSequence idSequence = new QuestIdSequence(questId);
        addFragment(idSequence.getPrevId());
        addFragment(questId);
        addFragment(idSequence.getNextId());
    }

    class NewAnswerPagerAdapter extends FragmentStatePagerAdapter {
        List<NewAnswerFragment> fragments = null;

        public NewAnswerPagerAdapter(FragmentManager fm, List<NewAnswerFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * 数据变化时强制刷新所有页面
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every fragment as removed whenever the data set
            // changes, so all pages are recreated instead of reused by position.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments != null ? fragments.size() : 0;
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_new_anwser);

        showGuideIfFirstTime();
    }

    /**
     * 切换题目
     */
    public void switchQuest(String qid) {
        // Must run before the clear, while the pages about to be discarded are still listed.
        stopOtherMedia();

        // Cleared in place because the adapter and the page listener hold this same list object.
        fragments.clear();

        //以新ID为中心重设
        QuestIdSequence questIdSequence = new QuestIdSequence(qid);

        addFragment(questIdSequence.getPrevId());
        addFragment(qid);
        addFragment(questIdSequence.getNextId());

        setupViewPager();
        loadCurrentAnswer();

    }

    /**
     * 处理Fragment中的点击事件
     */
    public void onclick(View v) {
        // Layout click handler forwarded to the selected page; it needs currentFragment to be set.
        currentFragment.onclick(v);
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment consumed the press; only otherwise does the activity
        // handle back.
        if (currentFragment != null) {
            boolean interrupt = currentFragment.onBackPressed();

            if (!interrupt) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the selected page and are dropped when none is selected.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showGuideIfFirstTime() {
        // The flag is written before the guide is shown, so the guide appears only once, whether
        // or not it is closed.
        boolean guideShown = SharePreUtils.SELF.getBoolean("KEY_NEWANSWER_GUIDE_SEED");
        if (!guideShown) {
            SharePreUtils.SELF.putBoolean("KEY_NEWANSWER_GUIDE_SEED", true);

            final com.shizhefei.guide.GuideHelper guide;

            guide = new com.shizhefei.guide.GuideHelper(this);
            View guideView = LayoutInflater.from(this).inflate(R.layout.newanswer_guide, null);
            // A single centred page built from the inflated layout, with no target views to
            // highlight.
            com.shizhefei.guide.GuideHelper.TipData answerGuide = new com.shizhefei.guide.GuideHelper.TipData(guideView, Gravity.CENTER, new View[0]);
            // The layout's close button dismisses the guide.
            guideView.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide.dismiss();
                }
            });
            guide.addPage(new com.shizhefei.guide.GuideHelper.TipData[]{answerGuide});
            guide.show();

        }
    }
}
