/*
 * Drives the main question-entry page: the user types, speaks or scans a question id and is sent
 * to the answer screen with it. onCreateView finds the views, fills the head image, starts push
 * setup, shows the promotion entry and loads the title, so initViews must run before the other
 * steps. Background work such as the title lookup and push setup runs on TaskExecutor, and the
 * title text comes back through the handler. Clicks arrive through the ActivityCallbacks onClick
 * and results of launched screens through onActivityResult. The EventBus registration made in
 * onCreateView is removed in onDestroy.
 */
package com.prinotix.turn.fragment.mian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.reg.OCRCaptureActivity;
import com.lorvaro.wedgit.UIUtils;
import com.iflytek.cloud.SpeechError;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.data.event.EventFindNewPromotion;
import com.prinotix.turn.LoginActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.PersonalCenterSingleActivity;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.util.AppLogger;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.JpushUtils;
import com.prinotix.turn.util.GifImageLoader;
import com.prinotix.turn.util.PromotionManager;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.util.VoiceRecognizer;
import com.prinotix.turn.view.GifMovieView;
import com.prinotix.turn.wedgit.DxhCircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainFragment extends Fragment implements ActivityCallbacks {

    /**
     * Custom result code: when the screen started with REQUEST_USER_HEAD returns it,
     * onActivityResult finishes the host activity.
     */
    public static final int RESULT_FINISH = 11090;
    /**
     * Request codes for screens started from here; onActivityResult acts only on REQUEST_USER_HEAD
     * and REQUEST_OCR.
     */
    public static final int REQUEST_LOGIN = 11091;
    public static final int REQUEST_CAPTURE = 11092;
    public static final int REQUEST_OCR = 11093;
    private static final int REQUEST_USER_HEAD = 11080;
    private static final int REQUEST_ANSWER = 11081;

    private Activity activity;
    private EditText inputView = null;

    private View rootView;
    private UserInfo userInfo;
    private DxhCircleImageView userHeadView = null;

     TextView titleView;

    GifMovieView promotionIcon;
    TextView promotionText;
    LinearLayout promotionLayout;

    /**
     * Handler message code that carries a title string. Because it is a final field with a
     * constant value, it can be used as a case label in handleMessage.
     */
    private final int messageWhatPublish = 4099;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here. Every later call that needs a Context or starts a screen uses this
        // field, so it is null until onCreate has run.
        activity = getActivity();

        MobclickAgent.setDebugMode(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.activity_hall_fragment, null);
        initViews();
        // refreshUserHead also loads the userInfo field, which initPushIfOnline's background task
        // and checkLogin read, so it must run before them.
        refreshUserHead();
        initPushIfOnline();
        refreshPromotion();

        loadPublishName();
        // Registered only after the views exist, because the promotion event handler touches
        // promotionLayout.
        EventBusUtils.registerIfNeeded(this);
        new PromotionManager(activity).fetchPromotion();
        return rootView;
    }

    /**
     * Lets any thread hand a string to the handler, which then acts on it on the handler's own
     * thread according to messageWhat.
     */
    private void postMessage(int messageWhat,String str){
        Message m = handler.obtainMessage();
        m.obj = str;
        m.what = messageWhat;
        handler.sendMessage(m);
    }

    /**
     * Sets the title from the cached publish name. If none is cached, it fetches the name once in
     * the background and caches it, so later calls are served from the cache.
     */
    private void loadPublishName() {
        // 先从缓存查
        String publishName = DataAccessDao.getInstance().getPublishName();
        // getPublishName must not return null here. An empty string means nothing is cached, and
        // the method falls through to the fetch.
        if (publishName.length() > 0) {
            postMessage(messageWhatPublish,publishName);
            return;
        }
        // 若没有异步去服务端拉去
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject joPublishName
                            = HttpRequest.getInstance().selectUserPressLabel(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded());
                    // No response leaves the title unchanged and caches nothing.
                    if (joPublishName == null) {
                        return;
                    }
                    // getString throws if press_label is missing; the catch below then only prints
                    // the trace.
                    String publishName = joPublishName.getString("press_label");
                    if (publishName != null && publishName.length() > 0) {
                        DataAccessDao.getInstance().setPublishName(publishName);
                        // Posted rather than set directly because this code runs on a worker
                        // thread.
                        postMessage(messageWhatPublish,publishName);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the promotion entry only when PromotionManager returns a stored promotion, then lets
     * GifImageLoader fill in the icon and text.
     */
    public void refreshPromotion() {
        // 有活动时显示活动入口
        boolean hasPromotion = new PromotionManager(activity).loadPromotion() != null;
        promotionLayout.setVisibility(hasPromotion ? View.VISIBLE : View.GONE);
        GifImageLoader.getInstance(activity).loadPromotion(promotionIcon, null, promotionText, null);
    }

    //需要在初始化页面的时候初始化极光推送
    private void initPushIfOnline() {
        // Push setup is skipped when offline; it runs again only the next time the view is
        // created.
        if (!UIUtils.isConnectInternet(activity)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; see initJPush.
                initJPush();
            }
        });
    }

    /**
     * Reloads userInfo and shows the default head at once, then loads the stored head URL over it
     * when there is one.
     */
    public void refreshUserHead() {
        userInfo = DataAccessDao.getInstance().getUserInfo();
        String url = "";
        try {
            url = userInfo.getHead();
        } catch (Exception e) {
            AppLogger.error(e.toString());
        }
        userHeadView.setTag(url);
        userHeadView.setImageResource(R.drawable.img_default_head);
        if (!TextUtils.isEmpty(url)) {
            UIUtils.displayImage(activity, url, userHeadView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFindNewPromotion(EventFindNewPromotion event) {
        // Only events flagged as new refresh the entry; all other events are ignored.
        if (event.isHasNew()) {
            //如果有新通知
            refreshPromotion();
        }
    }

    private TextView promotionBadge = null;

    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.hall_tv_title);
        promotionBadge = (TextView) rootView.findViewById(R.id.tv_promotion_new);
        promotionIcon = (GifMovieView) rootView.findViewById(R.id.img_promotion_icon);
        promotionText = (TextView) rootView.findViewById(R.id.tv_promotion_new);
        promotionLayout = (LinearLayout) rootView.findViewById(R.id.layout_promition);

        userHeadView = (DxhCircleImageView) rootView.findViewById(R.id.userHead);
        userHeadView.setVisibility(View.INVISIBLE);


        inputView = (EditText) rootView.findViewById(R.id.dxh_input);
        // Multi-line mode with one visible line. The IME is not told the field is multi-line, so
        // it offers the Send action set just below instead of a newline key.
        inputView.setSingleLine(false);
        inputView.setMaxLines(1);
        inputView.setRawInputType(inputView.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputView.setFocusableInTouchMode(true);
        // Focused at once so the field is ready for typing when the page opens.
        inputView.requestFocus();

        inputView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key arrives with a KeyEvent, once on key-down and once on
                // key-up; only key-down submits. IME actions may pass a null event, hence the null
                // check.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent
                        .KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    startAnswer(inputView.getText().toString().trim());
                }
                // Returns true for every action, so the editor never falls back to its default
                // handling, even for actions other than Send.
                return true;
            }
        });

        TextView goButton = (TextView) rootView.findViewById(R.id.btn_confirm);
        goButton.setText("GO");//给按钮设置文字
    }

    /**
     * Returns true when the cached user has a non-empty openId. Otherwise it opens LoginActivity
     * and returns false, so callers should continue only on true. It reads the userInfo field
     * loaded by refreshUserHead.
     */
    public boolean checkLogin(Activity act) {
        boolean hasLogin = true;
        if (userInfo.getOpenId() == null || userInfo.getOpenId().length() == 0) {
            Intent it = new Intent();
            it.setClass(act, LoginActivity.class);
            UIUtils.startLFTActivity(activity, it);
            hasLogin = false;
        }
        return hasLogin;
    }

    @Override
    public void onClick(View v) {
        // Called through ActivityCallbacks. It returns early while the fragment has no activity or
        // view, since every case needs them.
        if (activity == null || rootView == null) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_camera:
                intent = new Intent(activity, SnapResultActivityExt.class);
                UIUtils.startLFTActivity(activity, intent);
                break;
            case R.id.userHead:
                // The personal center opens only for a logged-in user; otherwise checkLogin has
                // already sent the user to the login screen.
                if (checkLogin(activity)) {
                    intent = new Intent(activity, PersonalCenterSingleActivity.class);
                    UIUtils.startLFTActivityForResult(activity, intent, REQUEST_USER_HEAD);
                    AnalyticsTracker.getInstance(activity).trackEvent("main_click_userhead");
                }
                break;
            case R.id.layout_promition:
                PromotionManager manager = new PromotionManager(activity);
                manager.openPromotion();
                break;
            case R.id.btn_ocr://OCRCaptureActivity
                intent = new Intent(activity, OCRCaptureActivity.class);
                // The OCR screen receives the app's main color and a label. Its recognised code
                // comes back through onActivityResult under REQUEST_OCR.
                intent.putExtra("KEY_MAIN_COLOR", getResources().getColor(R.color.main_color));
                intent.putExtra("KEY_MAIN_TEXT", "示例助手");
                UIUtils.startLFTActivityForResult(activity, intent, REQUEST_OCR);
                AnalyticsTracker.getInstance(activity).trackEvent("common_scan_dxh");
                break;
            case R.id.tv_startIflyTec://语音输入
                AnalyticsTracker.getInstance(activity).trackEvent("newanswer_voice_input_dxh");
                VoiceRecognizer.getInstance(activity).showDialog(new VoiceRecognizer.RecognizerCallback() {
                    @Override
                    public void onResult(final String result) {
                        // The recognizer callback may arrive off the main thread, so the result is
                        // handled on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result made only of digits is treated as a question id and
                                // submitted at once when online. Any other text goes into the
                                // input box for the user to edit.
                                if (TextUtils.isDigitsOnly(result)) {
                                    if (UIUtils.isConnectInternet(activity)) {
                                        if (inputView != null) {
                                            startAnswer(result);
                                        }
                                    } else {
                                        UIUtils.showNetInfo(activity);
                                    }
                                } else {
                                    inputView.setText(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final SpeechError error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Recognition errors are only logged; the input is left unchanged.
                                AppLogger.error(error.getPlainDescription(true));
                            }
                        });
                    }
                });
                break;
            case R.id.btn_confirm:

                AnalyticsTracker.getInstance(activity).trackEvent("newanswer_input_dxh");
                if (inputView != null)
                    startAnswer(inputView.getText().toString().trim());
                break;
            case R.id.btn_camera_img:
                // Runs the camera button's own click handling, so both buttons open the same
                // screen.
                rootView.findViewById(R.id.btn_camera).performClick();//模拟点击事件
                break;
        }
    }

    @Override
    public void release() {
    }

    /**
     * Hides the soft keyboard, opens the answer screen with the question id and this class's name
     * as the caller, then clears the input.
     */
    public void startAnswer(String strQuest) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        //转换页面
        Intent intent = new Intent(activity, NewAnswerActivityExt.class);
        intent.putExtra("questId", strQuest);
        intent.putExtra("from", MainFragment.class.getName());
        UIUtils.startLFTActivityForResult(activity, intent, REQUEST_ANSWER);
        // Cleared only after the text has been put into the intent, so the next question starts
        // from an empty field.
        inputView.setText("");
        // Build.VERSION.SDK is a string, so it is parsed here. The slide animation applies only on
        // API levels above ECLAIR (5).
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > Build.VERSION_CODES.ECLAIR) {
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Runs on a TaskExecutor thread. After starting push and setting the alias and tags, it binds
     * the registration id to the user's openId. If there is no id yet, nothing is bound.
     */
    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(activity);
        JPushInterface.resumePush(activity);
        JpushUtils.INSTANCE.setAliasAndTags(activity);
        String jpushDeviceId = JPushInterface.getRegistrationID(activity);
        if (jpushDeviceId == null || jpushDeviceId.length() <= 0) {
            return;
        }
        UIUtils.bindJpushDeviceId(userInfo.getOpenId(), jpushDeviceId, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the head each time the page resumes, so changes to the stored user appear when
        // the page comes back.
        refreshUserHead();

        // The GIF animation resumes with the page and is paused again in onPause.
        promotionIcon.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        promotionIcon.setPaused(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before onCreateView has found promotionIcon, hence the null
        // check. A page that is not visible stops its GIF.
        if (promotionIcon != null) {
            promotionIcon.setPaused(!isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shared recognizer and drops the EventBus subscription made in onCreateView.
        VoiceRecognizer.getInstance(activity).release();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_FINISH from the personal center closes the whole host activity.
        if (requestCode == REQUEST_USER_HEAD && resultCode == RESULT_FINISH) {
            activity.finish();
        }

        if (requestCode == REQUEST_OCR && resultCode == Activity.RESULT_OK) {
            // The scanned code arrives in the bc_dxh_reg extra and is submitted as the question
            // id.
            String code = data.getStringExtra("bc_dxh_reg");
            startAnswer(code);
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * fragment. Code 1 rounds and shows a head bitmap, and messageWhatPublish sets the title.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    bitmap = UIUtils.toRoundBitmap(bitmap);
                    userHeadView.setImageBitmap(bitmap);//头像的切换
                    break;
                case messageWhatPublish:
                    titleView.setText((String) msg.obj);
                    break;
            }
        }
    };
}
