/*
 * Runs the personal center page. It shows the user's head and nickname and opens the account,
 * member, history, sharing, help, feedback, wallet, settings and scan screens on click. It also
 * keeps small badge dots on the member and feedback entries. The dots are gathered in a
 * BadgeGroup, and updateBadge posts an EventBadge for the personal center tab, hiding the tab
 * badge only when no dot in the group is still shown. EventBus registration is made in onCreate
 * and removed in onDestroy. A successful payment starts a background member-info fetch, whose
 * result is stored and announced with a sticky EventMemberInfo.
 */
package com.prinotix.turn.fragment.mian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.an.zxing.CaptureActivity;
import com.renrevex.util.DensityUtils;
import com.renrevex.jingshi.R;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.data.event.EventBadge;
import com.prinotix.data.event.EventMemberInfo;
import com.prinotix.data.event.EventPay;
import com.prinotix.turn.AliBaiChuanFeedback;
import com.prinotix.turn.AppConfig;
import com.prinotix.turn.FavoriteListActivity;
import com.prinotix.turn.InfoEditorActivity;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.MyHistoryActivity;
import com.prinotix.turn.SettingActivity;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.member.MemberCenterActivity;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.pay.PayBaseActivity;
import com.prinotix.turn.util.BadgeDot;
import com.prinotix.turn.util.BadgeGroup;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.SharePreUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.wedgit.DxhCircleImageView;

import java.net.URLEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalCenterFragment extends Fragment implements ActivityCallbacks {

    /**
     * Loaded in onCreate and reloaded in onResume; refreshUserHead and the nickname read this
     * copy.
     */
    private UserInfo userInfo;
    private Activity activity;
    private View rootView;

    private DxhCircleImageView userHeadView = null;

    private TextView memberDateView;
    private TextView nicknameView;

    private ImageView crownView;
    
    /**
     * Created only while the member section has not been seen, so it can be null; the lay_member
     * click checks for that.
     */
    private BadgeDot memberBadge;
    private BadgeDot feedbackBadge;
    /**
     * Holds every badge dot created here, so updateBadge can ask whether any of them is still
     * shown.
     */
    private BadgeGroup badgeManager;

    int redColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        userInfo = DataAccessDao.getInstance().getUserInfo();
        redColor = getResources().getColor(R.color.dxh_red);
        // Registered before the view is created and unregistered in onDestroy, so events can
        // arrive while no view exists yet.
        EventBusUtils.registerIfNeeded(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_franment_personal_center, null);
        initViews();
        // refreshUserHead reads userInfo, which onCreate has already loaded.
        refreshUserHead();
        return rootView;
    }

    public void initViews() {
        badgeManager = new BadgeGroup();
        userHeadView = (DxhCircleImageView) rootView.findViewById(R.id.userHead);
        crownView = (ImageView) rootView.findViewById(R.id.iv_crown);
        memberDateView = (TextView) rootView.findViewById(R.id.tv_member_date);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_username);

        ImageView feedbackImage = (ImageView) rootView.findViewById(R.id.img_feedback);
        // The feedback dot's state is set later, from the unread count fetched in onResume.
        feedbackBadge = BadgeDot.create(activity, feedbackImage);
        badgeManager.add(feedbackBadge);

        // The member dot shows until markMemberSaw is stored on the first tap of the member entry.
        // updateBadge(true) also marks the personal center tab.
        if (!SharePreUtils.SELF.getOper().isMemberSaw()) {
            // 未查过 会员小紫点
            memberBadge = BadgeDot.create(activity, rootView.findViewById(R.id.img_member));
            memberBadge.setShown(true);
            badgeManager.add(memberBadge);
            updateBadge(true);
        }

        rootView.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        TextView btnRight = (TextView) rootView.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_scan_layout);
        btnRight.setVisibility(View.VISIBLE);

        // The member layout and the date view are hidden in every case.
        hideMemberViews();
    }

    private void hideMemberViews() {
        RelativeLayout memberLayout = (RelativeLayout) rootView.findViewById(R.id.lay_member);
        memberLayout.setVisibility(View.GONE);
        memberDateView.setVisibility(View.GONE);
    }

    /**
     * Shows the default head at once, then loads the stored head URL over it when one exists.
     */
    public void refreshUserHead() {
        String url = userInfo.getHead();
        userHeadView.setTag(url);
        userHeadView.setImageResource(R.drawable.img_default_head);
        System.out.println(url);
        if (!TextUtils.isEmpty(url)) {
            UIUtils.displayImage(activity, url, userHeadView);
        }
    }

    @Override
    public void onClick(View v) {
        // Called through ActivityCallbacks; nothing happens while the fragment has no activity.
        if (activity == null) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.lay_userinfo:
                AnalyticsTracker.getInstance(activity).trackEvent("personal_click_head");
                intent = new Intent(activity, InfoEditorActivity.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.userHead:
                AnalyticsTracker.getInstance(activity).trackEvent("personal_click_head");
                intent = new Intent(activity, InfoEditorActivity.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.lay_member:
                intent = new Intent(activity, MemberCenterActivity.class);
                UIUtils.startLFTActivity(activity, intent);
                // Only when the dot was created: the seen flag is stored so the dot is not created
                // again, and the tab badge is cleared if no other dot remains.
                if (memberBadge != null) {
                    // 消掉会员的小紫点
                    SharePreUtils.SELF.getOper().markMemberSaw();
                    memberBadge.setShown(false);
                    updateBadge(false);
                }
                break;
            case R.id.lay_stow:
                AnalyticsTracker.getInstance(activity).trackEvent("personal_view_favorites");
                intent = new Intent(activity, FavoriteListActivity.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.lay_history://浏览历史
                AnalyticsTracker.getInstance(activity).trackEvent("personal_history");
                UIUtils.startLFTActivity(activity, MyHistoryActivity.class);
                break;
            case R.id.lay_share://分享邀请好友
                AnalyticsTracker.getInstance(activity).trackEvent("personal_invite");

                if (!UIUtils.isConnectInternet(activity)) {
                    UIUtils.showNetInfo(activity);
                    break;
                }
                String nickName = DataAccessDao.getInstance().getUserInfo().getNickName();
                if (UIUtils.isMobileNO(nickName)) {//手机号中间打码
                    // Keeps the first three characters and everything from index 7 on. For an
                    // 11-digit number such as 12345678901, the text becomes 123****8901.
                    nickName = nickName.substring(0, nickName.length() - nickName.substring(3).length()) + "****" + nickName.substring(7);
                }
                String msg = "我是 NAME\r\n推荐你使用示例助手".replace("NAME", nickName);
                // The invite URL carries the full nickname, URL-encoded, while the message text
                // uses the masked one.
                String encodedNickName = URLEncoder.encode(DataAccessDao.getInstance().getUserInfo().getNickName());
                String url = AppConfig.INVITE_PAGE_URL.replace("NAME", encodedNickName);
                UIUtils.uMengShare(activity, "", msg, R.drawable.dxh_logo, url);
                break;
            case R.id.lay_usual_question:
                AnalyticsTracker.getInstance(activity).trackEvent("personal_usual_question");
                intent = new Intent(activity, DXHWebBrowserAcitivy.class);
                // The current time is added as a query value, so each opening of the help page
                // uses a different URL.
                Long lcTime = System.currentTimeMillis();
                intent.putExtra("key_dxh_Browser_path", AppConfig.HELP_PAGE_URL + "?time=" + lcTime);
                if (UIUtils.isConnectInternet(activity)) {
                    UIUtils.startLFTActivity(activity, intent);
                } else {
                    UIUtils.showNetInfo(activity);
                }
                break;
            case R.id.lay_feedback:
                intent = new Intent(activity, AliBaiChuanFeedback.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.lay_daobi:
                intent = new Intent(activity, RechargePreviewActivity.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.lay_setting:
                AnalyticsTracker.getInstance(activity).trackEvent("personal_setting");
                intent = new Intent(activity, SettingActivity.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.btn_right:
                AnalyticsTracker.getInstance(activity).trackEvent("personal_scan");
                intent = new Intent(activity, CaptureActivity.class);
                intent.putExtra("KEY_MAIN_COLOR", getResources().getColor(R.color.main_color));
                UIUtils.startLFTActivity(activity, intent);
                break;
        }
    }

    @Override
    public void release() {
    }

    /**
     * Showing always posts an EventBadge for the personal center tab; hiding posts one only when
     * no dot in badgeManager is still shown. Example: if the feedback count drops to zero while
     * the member dot is up, no hide event is sent and the tab keeps its badge.
     */
    private void updateBadge(boolean show) {

        if (!show) {

            if (!badgeManager.anyShown()) {
                EventBusUtils.post(new EventBadge(MainTabActivity.TabPos.PERSONAL_CENTER.ordinal(), show));
            }

        } else {

            EventBusUtils.post(new EventBadge(MainTabActivity.TabPos.PERSONAL_CENTER.ordinal(), show));
        }
    }

    /**
     * Converts the dp value to pixels with DensityUtils and applies it as the nickname's top
     * margin in its RelativeLayout.
     */
    private void setNicknameTopMargin(int dp) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nicknameView.getLayoutParams();
        lp.topMargin = DensityUtils.dip2px(activity, dp);
        nicknameView.setLayoutParams(lp);
    }

    private void refreshMemberInfo() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMemberInfo event) {
        refreshMemberInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPay event) {
        if (event.isSuccess()) {
            // Only a successful payment whose project is named dxh-user-vip triggers a member-info
            // refresh.
            if (PayBaseActivity.PROJECT_NAME.equals("dxh-user-vip")) {
                // 异步请求最新会员信息
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The network call runs on a worker thread. The stored info is replaced
                        // and announced only when the response reports success.
                        MemberInfo memberInfo = HttpRequest.getInstance().getUserVip();
                        if (memberInfo != null && memberInfo.isSuccess()) {
                            DataAccessDao.getInstance().updateMemberInfo(memberInfo);
                            // Posted sticky, so a subscriber that registers later still receives
                            // the latest one.
                            EventBusUtils.postSticky(new EventMemberInfo());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        userInfo = DataAccessDao.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getHead())) {
            UIUtils.displayImage(activity, userInfo.getHead(), userHeadView);
        }
        refreshMemberInfo();
        nicknameView.setText(userInfo.getNickName());
        // The unread-count callback may arrive off the main thread, so its result is handed to the
        // handler, which updates the feedback dot. On an error the dot is left as it was.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int unReadCount) {
                Message msg = Message.obtain();
                msg.obj = unReadCount > 0;
                handler.sendMessage(msg);
            }
            @Override
            public void onError(int i, String s) {

            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the unread flag as a boxed Boolean in msg.obj. It sets the feedback dot and then
     * updates the tab badge, so a zero count hides the tab badge only if the member dot is not
     * shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean shown = (boolean) msg.obj;
            feedbackBadge.setShown(shown);
            updateBadge(shown);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are not passed on to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
