/*
 * Shows the current user's membership page and lets the user start buying a membership. On
 * creation it binds the views and paints the cached MemberInfo from DataAccessDao. It then
 * refreshes that info over the network with MemberInfoTask, which saves the result and posts
 * EventMemberInfo. A separate runnable fetches the member perks list and hands it to a weakly held
 * Handler, which adds one clickable banner image per perk. Tapping the get-member text creates an
 * order with MemberOrderTask and opens RechargePreviewActivity; a successful EventPay then shows a
 * dialog whose buttons refresh the membership state.
 */
package com.prinotix.turn.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevex.util.DensityUtils;
import com.renrevex.util.ScreenUtils;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.lorvaro.wedgit.MessageDialog;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.MemberOrderInfo;
import com.prinotix.data.dto.MemberSpecail;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.data.event.EventMemberInfo;
import com.prinotix.data.event.EventPay;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.pay.Payparam;
import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.ImageLoaderUitls;
import com.prinotix.turn.util.LoadingAsyncTask;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.util.ToastMgr;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员中心
 */
public class MemberCenterActivity extends ParentActivity {
    /**
     * The current membership refresh. Each requestMemberInfo call cancels the previous task and
     * replaces it, and a back press cancels it again.
     */
    private MemberInfoTask memberInfoTask;

    /**
     * These side layouts are visible only in the member state; showNonMemberState hides both.
     */
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;

    private ImageView crownIcon;
    private ImageView bangIcon;
    private ImageView questIcon;
    private ImageView tixingIcon;
    private ImageView userHeadImage;


    private TextView getMemberText;
    private TextView memberDateText;
    private TextView notMemberText;
    private TextView dateNameText;
    /**
     * Payment-complete dialog. At most one is kept, because showPaySuccessDialog dismisses the
     * previous one before creating another; onDestroy also dismisses it.
     */
    private MessageDialog confirmDialog;

    private LinearLayout specialPowerLayout;

    /**
     * Its background and top margin switch between the two states: an extended bitmap with a 20dp
     * margin for members, and the plain drawable with zero margin otherwise.
     */
    private RelativeLayout topBackgroundLayout = null;

    private MemberOrderTask orderTask;

    /**
     * Built in a field initializer, so the Handler binds to the looper of the thread that
     * constructs the activity. The runnable holds only the handler, never the activity.
     */
    private SpecialHandler specialHandler = new SpecialHandler(this);
    private SpecialFetchRunnable specialRunnable = new SpecialFetchRunnable(specialHandler);

    /**
     * Runs the perks request on whatever thread TaskExecutor supplies and passes the response,
     * possibly null, as message.obj.
     */
    private static class SpecialFetchRunnable implements Runnable {
        private final SpecialHandler handler;

        SpecialFetchRunnable(SpecialHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.obj = HttpRequest.getInstance().getMemberSpecail();
            handler.sendMessage(message);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a slow perks request does not keep a
     * finished activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class SpecialHandler extends Handler {
        private final WeakReference<MemberCenterActivity> activityRef;


        SpecialHandler(MemberCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MemberCenterActivity activity = activityRef.get();
            if (activity == null) return;
            MemberSpecail data = (MemberSpecail) msg.obj;
            // A null response or a failed meta status adds nothing and leaves the perks layout
            // with its inflated visibility.
            if (data != null && data.getMeta().isSuccess()) {
                List<MemberSpecail.DataBean> list = data.getData();
                // Each item appends one more banner, so the order of the list becomes the
                // on-screen order.
                for (MemberSpecail.DataBean item : list) {
                    activity.addPowerView(item);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        setTitleBarText("会员中心");
        // Views must be bound before loadMemberInfo, because applyMemberInfo writes straight into
        // them.
        bindViews();
        loadMemberInfo();
        // The cached state is painted first so the page is filled in while the network refresh
        // runs; the refresh result then overwrites it.
        requestMemberInfo();
        startSpecialFetch();
        // Registration lets onEvent receive EventPay; onDestroy unregisters.
        EventBusUtils.registerIfNeeded(this);
    }

    /**
     * Uses the MemberInfo last stored by MemberInfoTask. A null cache leaves the views as
     * inflated.
     */
    private void loadMemberInfo() {
        DataAccessDao dao = DataAccessDao.getInstance();
        MemberInfo info = dao.getMemberInfo();
        applyMemberInfo(info);
    }

    private void bindViews() {
        topBackgroundLayout = (RelativeLayout) findViewById(R.id.rl_member_top_bk);

        leftLayout = (FrameLayout) findViewById(R.id.fl_left);
        rightLayout = (FrameLayout) findViewById(R.id.fl_right);

        crownIcon = (ImageView) findViewById(R.id.iv_crown);
        tixingIcon = (ImageView) findViewById(R.id.iv_tixing);
        bangIcon = (ImageView) findViewById(R.id.iv_mem_bang);
        questIcon = (ImageView) findViewById(R.id.iv_mem_quest);
        userHeadImage=(ImageView) findViewById(R.id.userHead);

        getMemberText = (TextView) findViewById(R.id.tv_get_member);
        memberDateText = (TextView) findViewById(R.id.tv_member_date);
        notMemberText = (TextView) findViewById(R.id.tv_not_member);
        dateNameText = (TextView) findViewById(R.id.tv_date_name);
        // The header avatar and nickname come from the cached UserInfo, not from the membership
        // response.
        UserInfo userInfo= DataAccessDao.getInstance().getUserInfo();
        UIUtils.displayImage(this,userInfo.getHead(),userHeadImage);

        ((TextView) findViewById(R.id.tv_memgber_name)).setText(userInfo.getNickName());

        specialPowerLayout = (LinearLayout) findViewById(R.id.ll_specail_power);
    }

    /**
     * Builds a full-width banner for one perk. Its tag holds the perk URL, which opens in the
     * in-app browser on tap, and its image is scaled to the layout's inner width before display.
     * The layout is made visible on the first call.
     */
    public void addPowerView(MemberSpecail.DataBean data) {
        if(specialPowerLayout.getVisibility()==View.GONE){
            specialPowerLayout.setVisibility(View.VISIBLE);
        }
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        // The margin is set after setLayoutParams and still takes effect, because the view holds
        // this same params object. The 10dp margin separates stacked banners.
        layoutParams.topMargin= DensityUtils.dip2px(this,10);
        imageView.setTag(data.getUrlInfo());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the URL back from the tag, so the listener depends only on the view it is
                // attached to.
                String url= (String) v.getTag();
                DXHWebBrowserAcitivy.show(MemberCenterActivity.this,url);
            }
        });


        ImageLoaderUitls.INSTENCE.displayImage(data.getActivityImg(), imageView, new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap bitmap=source;
                if(source!=null){
                    int w= ScreenUtils.getScreenWidth(MemberCenterActivity.this);
                    int spaceW=specialPowerLayout.getPaddingLeft()+specialPowerLayout.getPaddingRight();
                    int nW=w-spaceW;
                    // Keeps the aspect ratio at the inner width. For example, a 1080px screen with
                    // 30px padding on each side gives nW 1020, and a 600x300 source gives nH =
                    // 300/600*1020 = 510.
                    int nH= (int) ((double)source.getHeight()/(double)source.getWidth()*nW);
                    bitmap = Bitmap.createScaledBitmap(source, nW, nH, false);
                    // The source is recycled only when scaling produced a new bitmap.
                    // createScaledBitmap can return the same object when the size is unchanged,
                    // and that object is the one returned.
                    if (bitmap != source) source.recycle(); // clean memory

                }
                return bitmap;
            }

            @Override
            public String key() {
                // Picasso caches transformed results under this key, so banners with the same perk
                // URL share one cached bitmap.
                return ""+data.getUrlInfo().hashCode();
            }
        });
        specialPowerLayout.addView(imageView);
    }

    private void startSpecialFetch() {
        TaskExecutor.getInstance().execute(specialRunnable);
    }

    /**
     * Cancels any earlier order task before starting a new one, so repeated taps leave a single
     * request running. The fixed argument is passed through as the id for createVipOrder.
     */
    private void requestVipOrder() {
        LoadingAsyncTask.cancelRunning(orderTask);
        orderTask = new MemberOrderTask(this);
        orderTask.setupDialogDismiss();
        orderTask.execute("10000");
    }

    private void requestMemberInfo() {
        LoadingAsyncTask.cancelRunning(memberInfoTask);
        memberInfoTask = new MemberInfoTask(this);
        memberInfoTask.setupDialogDismiss();
        memberInfoTask.execute("");
    }

    /**
     * Handles the back button and the get-member text; any other view id has no effect.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_get_member:
                requestVipOrder();
                break;
        }
    }

    /**
     * Switches the page to the member look: side layouts and crown visible, light icon set, and
     * the expiry date shown in place of the get-member prompt. The background is built from
     * member_top_bk through BitmapUtils.extendBitmap, using the member_power_content_top dimension
     * and the blue_bg colour.
     */
    private void showVipState(String expireDate) {
        rightLayout.setVisibility(View.VISIBLE);
        leftLayout.setVisibility(View.VISIBLE);
        Bitmap background = BitmapUtils.extendBitmap(this, BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.member_top_bk)),
                getResources().getDimensionPixelSize(R.dimen.member_power_content_top), R.color.blue_bg);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(background);
        topBackgroundLayout.setBackgroundDrawable(bitmapDrawable);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBackgroundLayout.getLayoutParams();
        // The member state uses a 20dp top margin and showNonMemberState resets it to 0. Both
        // methods must set it for a state switch to look right.
        params.topMargin = DensityUtils.dip2px(this, 20);
        topBackgroundLayout.setLayoutParams(params);
        crownIcon.setVisibility(View.VISIBLE);
        tixingIcon.setBackgroundResource(R.drawable.member_tx_light);
        bangIcon.setBackgroundResource(R.drawable.member_bang_light);
        questIcon.setBackgroundResource(R.drawable.member_quest_light);
        getMemberText.setVisibility(View.GONE);
        memberDateText.setVisibility(View.VISIBLE);
        memberDateText.setText(expireDate);
        notMemberText.setVisibility(View.GONE);
        dateNameText.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showVipState for every view that method touches, so calling either one after the
     * other fully swaps the look.
     */
    private void showNonMemberState() {
        rightLayout.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);

        topBackgroundLayout.setBackgroundResource(R.drawable.member_top_bk);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBackgroundLayout.getLayoutParams();
        params.topMargin = 0;
        topBackgroundLayout.setLayoutParams(params);

        crownIcon.setVisibility(View.GONE);
        tixingIcon.setBackgroundResource(R.drawable.member_tx_dark);
        bangIcon.setBackgroundResource(R.drawable.member_bang_dark);
        questIcon.setBackgroundResource(R.drawable.member_quest_dark);

        getMemberText.setVisibility(View.VISIBLE);
        memberDateText.setVisibility(View.GONE);
        notMemberText.setVisibility(View.VISIBLE);
        dateNameText.setVisibility(View.GONE);
    }

    public void showPaySuccessDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = com.lorvaro.wedgit.UIUtils.getConfirmDialog(this, "支付完成");
        // The dialog is not cancelable, so it closes only through a button. Both buttons refresh
        // membership to pick up the new expiry.
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMemberInfo();
            }
        });
        confirmDialog.setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMemberInfo();
            }
        });
        confirmDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPay eventPay) {
        if (eventPay.isSuccess()) {
            showPaySuccessDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventPay from reaching a destroyed activity, and dismissing the open
        // dialog keeps its window from outliving the activity.
        EventBusUtils.unregister(this);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Creates a VIP order over the network and, on success, hands it to the payment screen.
     */
    class MemberOrderTask extends LoadingAsyncTask<String, Integer, MemberOrderInfo> {
        public MemberOrderTask(Context _context) {
            super(_context);
        }

        @Override
        protected MemberOrderInfo doTask(String... params) {
            String id = params[0];
            return HttpRequest.getInstance().createVipOrder(id);
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onNoNetwork() {
        }

        @Override
        protected void onResult(MemberOrderInfo result) {
            // A null result means the request gave nothing back; a non-success result shows the
            // server's message instead.
            if (result == null) {
                com.prinotix.turn.util.ToastMgr.builder.show("获取订单失败");
                return;
            }
            if (!result.isSuccess()) {
                com.prinotix.turn.util.ToastMgr.builder.show(result.getMessage());
                return;
            }
            // Copies the order into a Payparam, turning the price and trade number into strings.
            // The pay type is not set here, and RechargePreviewActivity reads it to decide which
            // channels to show.
            Payparam payparam = new Payparam();
            payparam.setPayProjectName(result.getProjectName());
            payparam.setPrice("" + result.getPrice());
            payparam.setSubject(result.getSubject());
            payparam.setBody(result.getBody());
            payparam.setBusTradeNo("" + result.getBusTradeNo());
            Intent intent = new Intent(MemberCenterActivity.this, RechargePreviewActivity.class);
            intent.putExtra(RechargePreviewActivity.EXTRA_PAYPARAM, payparam);
            UIUtils.startLFTActivityNewTask(MemberCenterActivity.this, intent);
        }
    }


    /**
     * Fetches the user's VIP status. On success it applies the status to the views, stores it as
     * the cache that loadMemberInfo reads, and posts EventMemberInfo for other subscribers.
     */
    class MemberInfoTask extends LoadingAsyncTask<String, Integer, MemberInfo> {
        public MemberInfoTask(Context _context) {
            super(_context);
        }

        @Override
        protected MemberInfo doTask(String... params) {
            return HttpRequest.getInstance().getUserVip();
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onNoNetwork() {
        }

        @Override
        protected void onResult(MemberInfo result) {
            if (result == null) {
                com.prinotix.turn.util.ToastMgr.builder.show("获取会员信息失败");
                return;
            }
            if (!result.isSuccess()) {
                com.prinotix.turn.util.ToastMgr.builder.show(result.getMessage());
                return;
            }
            applyMemberInfo(result);
            DataAccessDao.getInstance().updateMemberInfo(result);
            EventBusUtils.post(new EventMemberInfo());
        }


    }

    /**
     * Only two cases change the views. isvip 1 shows the member state with the expiry date. isvip
     * 0 with a non-empty expiry time shows the non-member state, relabelled as expired with a
     * renew button. Any other combination leaves the views as they were.
     */
    private void applyMemberInfo(MemberInfo result) {
        if (result != null) {
            if (result.getIsvip() == 1) {
                showVipState(result.getExpireTime());
            } else if (result.getIsvip() == 0 && result.getExpireTime().length() > 0) {
                showNonMemberState();
                notMemberText.setText("您的会员已经过期！");
                getMemberText.setText("续费");
            }
        }
    }

    /**
     * Cancels both network tasks so their results do not touch a closing activity. When this is
     * the only activity in its task, it first starts the back-to-main action so that closing does
     * not leave the task empty.
     */
    @Override
    public void onBackPressed() {
        LoadingAsyncTask.cancelRunning(orderTask);
        LoadingAsyncTask.cancelRunning(memberInfoTask);

        if(isTaskRoot()) {
            Intent intent = new Intent("com.renrevex.jingshi.action.BACKTOMAIN");
            com.lorvaro.wedgit.UIUtils.startLFTActivity(getApplicationContext(), intent);
        }
        super.onBackPressed();
    }
}
