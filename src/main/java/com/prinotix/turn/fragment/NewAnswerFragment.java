/*
 * Shows the answer page for a code typed in, scanned or passed in the arguments, inside a web view
 * hosted by NewAnswerActivityExt. The page is fetched by an AsyncTask and merged into an HTML
 * template read from assets. A single main-thread Handler is the hub: bridge callbacks and
 * TaskExecutor runnables send it message codes, and it updates the favourite button, opens other
 * activities, plays media or starts a video order. State shared across these paths includes dxh,
 * the static sid, answerType, collected, and the pageLoaded/pendingInfo pair that holds play info
 * back until the page has finished loading. onCreate must read the arguments, then onCreateView
 * must load the templates and run init and initWebView before localShow can run.
 */
package com.prinotix.turn.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrevex.jingshi.R;
import com.renrevex.lftvocieplayer.controller.PlayerController;
import com.renrevex.lftvocieplayer.data.bean.VoiceParams;
import com.renrevex.lftvocieplayer.view.DefalutPlayerView;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.paita.widget.VersionUtil;
import com.renrevex.reg.OCRCaptureActivity;
import com.renrevex.video.DXHVideoFullPlayerActivity;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.renrevex.webview.DXHWebVeiwClientListener;
import com.renrevex.webview.DXHWebView;
import com.lorvaro.wedgit.CustomEditDialog;
import com.lorvaro.wedgit.MessageDialog;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.MD5;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.api.HttpResult;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.MemberInfo;
import com.prinotix.data.dto.QuestInfo;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.FavoriteListActivity;
import com.prinotix.turn.MyFeedBackListActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.app.StatisticsReporter;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.pay.Payparam;
import com.prinotix.turn.radar.RadarBookActivity;
import com.prinotix.turn.radar.RadarQuestActivity;
import com.prinotix.turn.util.AppLogger;
import com.prinotix.turn.util.HtmlUtil;
import com.prinotix.turn.util.TaskExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class NewAnswerFragment extends Fragment {

    /**
     * Request code for the feedback list opened on ACTION_FEEDBACK.
     */
    public final static int REQUEST_CODE_GO_TO_REPORT = 0x100;

    /**
     * Compared with the first element of the array carried by ACTION_UPDATE_PLAYINFO; only
     * TIXING_PAYED counts as paid, and any other value sets notPayed.
     */
    public static final String TIXING_NO_PAYED = "nopaye";
    public static final String TIXING_PAYED = "payed";

    public static final int REQUESTCODE_GET_QRCODE = 0x9878;
    /**
     * Used to launch the OCR scanner and to recognise its result in onActivityResult.
     */
    public static final int REQUESTCODE_GET_OCRCODE = 0x9879;

    /**
     * Handler codes sent by this class's own background work; they share one switch with the
     * ACTION_ bridge codes (30865 to 30877), so the two sets must not overlap.
     */
    private static final int MSG_STORED = 13;
    private static final int MSG_UNSTORED = 14;
    private static final int MSG_STORE_STATE_ON = 15;
    private static final int MSG_PROCESS_FAIL = 16;
    private static final int MSG_STORE_STATE_OFF = 17;
    private static final int MSG_OPEN_ANSWER = 18;
    private static final int MSG_SHOW_SHARE = 19;
    private static final int MSG_QUERY_FAIL = 25;

    /**
     * Current code; set from the arguments, replaced by openDxh and by an OCR result, and sent
     * with every request.
     */
    private String dxh;
    private ArrayList<String> unstowIds = new ArrayList<>(); //在答案详情中被取消收藏的答案
    private ArrayList<String> newAddedIds = new ArrayList<>(); //在答案详情中新收藏的答案
    /**
     * Mirrors the button state; onclick sends stow action 0 (remove) when true and 1 (add) when
     * false.
     */
    private boolean collected = false;

    public final static String KEY_DXH = "questId";

    private NewAnswerActivityExt activity;
    private View rootView;

    TextView titleView;
    EditText dxhInput = null;
    TextView goButton = null;
    ImageButton storeButton = null;
    ImageButton shareButton = null;

    /**
     * Loaded in onCreateView and reloaded in showJhDialog; its openId keys the local favourite
     * lookups and stow requests.
     */
    UserInfo userInfo;

    /**
     * Both templates contain a "[context]" placeholder that doInBackground replaces with the
     * server JSON.
     */
    String questTemplate = "";
    String errorTemplate = "";
    String shareUrl = "";
    String shareTitle = "";
    String shareContent = "";
    String pageDirectory = "versions/v2.1/dest/page/";

    public static final String SID_FOR_FEEDBACK = "sid-for-feedback";
    /**
     * Static, so one value is shared by every instance of this fragment; it is set from the server
     * "sids", the local QuestInfo record or an ACTION_STORE_QUEST payload, and is read by
     * stowQuest, openAnswer and feedback.
     */
    private static String sid = "-1";
    private String logId = "";

    /**
     * 0 after localShow resets it, 1 once a template answer or the older-platform page is loaded,
     * -1 after the server reported an error and fallback content was shown; the share button acts
     * only on 1 and -1.
     */
    private int answerType = 0;
    /**
     * Set by loadAnswer; if that ran before the view existed, onCreateView shows the answer as
     * soon as the view is ready.
     */
    private boolean answerLoaded = false;
    /**
     * Server "type" of the last load, reset to -1 at the start of each request.
     */
    private int dxhType = -1;


    MessageDialog confirmDialog;

    public PlayerController mController;

    CustomEditDialog passwordDialog;

    private SwipeRefreshLayout refreshLayout;
    private DXHWebView webView;
    LinearLayout mainLayout;



    /**
     * Server type values: DXH (0) means template content, URL (3) means the reply carries a url
     * that is loaded directly.
     */
    enum DxhType {
        DXH(0), URL(3);

        int value;

        DxhType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 表示是否支付完成
     */
    private boolean notPayed = false;

    /**
     * Play-info JSON that arrived before the page finished loading; onPageFinished sends it to the
     * page, and localShow empties it.
     */
    private String pendingInfo = "";

    /**
     * Set false by onPageStarted and true by onPageFinished; it decides whether play info goes to
     * the page now or waits in pendingInfo.
     */
    private boolean pageLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NewAnswerActivityExt, or this cast throws.
        activity = (NewAnswerActivityExt) getActivity();
        // Reads the same key as KEY_DXH; the fragment must be created with arguments, or this call
        // throws.
        dxh = getArguments().getString("questId");
    }

    public String getDXH() {
        return dxh;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        questTemplate = getFromAssets(pageDirectory + "quest.html");
        errorTemplate = getFromAssets(pageDirectory + "error.html");

        userInfo = DataAccessDao.getInstance().getUserInfo();

        rootView = inflater.inflate(R.layout.answer_web_fragment, null);
        init(rootView);

        initWebView();

        // Covers the case where loadAnswer(true) ran while webView was still null.
        if(answerLoaded)
        {
            localShow(dxh);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
    }

    /**
     * JSbridge 接受消息处理
     *
     * @param data
     */
    private void handleBridgeMessage(final String data) {
        // Parses the bridge payload. "audio" needs a connection and hands the whole payload,
        // parsed as VoiceParams, to the player; "video" needs a non-empty "normal" url. Any
        // exception here, including one from a payload with no "type", is logged and the message
        // is dropped.
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject != null) {
                String type = jsonObject.getString("type");
                if (type.equalsIgnoreCase("audio")) {
                    //播放音频
                    if (UIUtils.isConnectInternet(activity)) {
                        VoiceParams voiceParams = JSON.parseObject(data, VoiceParams.class);
                        mController.setVoiceParams(voiceParams);
                    } else {
                        UIUtils.showNetInfo(activity);
                    }
                } else if (type.equalsIgnoreCase("video")) {
                    //播放视频
                    String videoUrl = jsonObject.getString("normal");
                    if (videoUrl != null && videoUrl.length() > 0) {
                        String videoTitle = jsonObject.getString("title");
                        playVideo(videoUrl, videoTitle);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.e(e.toString());
        }
    }


    /**
     * 更新收藏状态
     *
     * @param state
     */
    private void updateStoreButton(boolean state) {
        // Keeps unstowIds and newAddedIds exclusive for the current code: storing then unstoring
        // leaves dxh only in unstowIds. returnResult reports both lists. Before init the button is
        // null, and nothing changes, including collected.
        if (storeButton != null) {
            // Re-enables the button that onclick disabled while the stow request was running.
            storeButton.setEnabled(true);
            collected = state;
            if (state) {
                storeButton.setBackgroundResource(R.drawable.btn_stored);
                if (unstowIds.contains(dxh)) {
                    unstowIds.remove(dxh);
                }
                if (!newAddedIds.contains(dxh)) {
                    newAddedIds.add(dxh);
                }

            } else {
                storeButton.setBackgroundResource(R.drawable.btn_store01);
                if (newAddedIds.contains(dxh)) {
                    newAddedIds.remove(dxh);
                }
                if (!unstowIds.contains(dxh)) {
                    unstowIds.add(dxh);
                }
            }
        }
    }

    /**
     * The dialog is given the stored custody password to check against; isSetList is the VIP flag
     * from ACTION_VIEW_ANSWER and only selects the warning text shown.
     */
    public void showJhDialog(boolean isSetList) {
        userInfo = DataAccessDao.getInstance().getUserInfo();
        passwordDialog = new CustomEditDialog(activity, userInfo.getCustodyPassword());
        passwordDialog.setCancelable(true);
        passwordDialog.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });
        passwordDialog.setOnNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        passwordDialog.setListener(new CustomEditDialog.PassVerifyListener() {

            @Override
            public void callback(boolean result) {
                // Goes through the handler so that openAnswer runs from the main-thread queue.
                handler.sendEmptyMessage(MSG_OPEN_ANSWER);
                passwordDialog.dismiss();
            }
        });
        passwordDialog.showWarnText(isSetList);
        passwordDialog.show();
    }

    /**
     * Asks the page's script to reveal the answer, then records an analytics event and a
     * statistics entry made from the logId, dxh and sid of the last load.
     */
    public void openAnswer() {
        webView.evaluateJavascript("daoxuehaojs.openAnswer()");
        AnalyticsTracker.getInstance(activity).trackEvent("newanswer_get_detail_answer_success");
        StatisticsReporter.getInstance().addLog(logId, dxh, sid);
    }

    /**
     * Must run before initWebView and localShow, which use the views and the player controller set
     * up here.
     */
    public void init(View rootView) {
        mainLayout = (LinearLayout) rootView.findViewById(R.id.layout_main);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_ly);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light, android.R.color.holo_blue_light,
                android.R.color.holo_blue_light);

        titleView = (TextView) rootView.findViewById(R.id.text_title);
        storeButton = (ImageButton) rootView.findViewById(R.id.btn_store);
        shareButton = (ImageButton) rootView.findViewById(R.id.btn_share);
        goButton = (TextView) rootView.findViewById(R.id.btn_go);
        dxhInput = (EditText) rootView.findViewById(R.id.et_go);


        final SpannableString spanString = new SpannableString("输入云帆学堂号");
        // The hint text is set to 21 dip; the final argument true makes the size
        // device-independent.
        spanString.setSpan(new AbsoluteSizeSpan(21, true), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dxhInput.setHint(new SpannedString(spanString));
        dxhInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        dxhInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and a hardware Enter key trigger openDxh; returning
                // true consumes every editor action, including those that are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    openDxh();
                }
                return true;
            }
        });

        titleView.setText(dxh);
        // A pull only dismisses the spinner and never reloads; hideRefreshing also disables
        // pulling once a load ends.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });


        DefalutPlayerView playerView = (DefalutPlayerView) rootView.findViewById(R.id.voice_palayer_view);
        // One controller per created view; it is paused and resumed with the fragment and released
        // in onBackPressed.
        mController = new PlayerController(playerView);
    }

    private void setDxhInput(String message) {
        dxhInput.setText(message);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. The bridge sends whole Message objects here, so msg.obj types depend
     * on the code: a String, a Boolean, a HashMap or a Bundle.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STORED:
                    UIUtils.toast("已收藏");
                    // Shakes the button to confirm the store before its icon changes.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_shake);
                    storeButton.startAnimation(shakeAnimation);
                    updateStoreButton(true);
                    break;
                case MSG_SHOW_SHARE:
                    rootView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);//显示答案 分享按钮
                    break;
                case MSG_UNSTORED:
                    UIUtils.toast("已取消");
                    updateStoreButton(false);
                    break;
                case MSG_PROCESS_FAIL:
                    UIUtils.toast("处理失败");
                    break;
                case MSG_QUERY_FAIL:
                    break;
                case MSG_STORE_STATE_ON:
                    storeButton.setVisibility(View.VISIBLE);
                    updateStoreButton(true);
                    break;
                case MSG_OPEN_ANSWER:
                    openAnswer();
                    break;
                case MSG_STORE_STATE_OFF:
                    storeButton.setVisibility(View.VISIBLE);
                    updateStoreButton(false);
                    break;
                // The page asks for the favourite state; checkFavorite runs in the background and
                // may later replace the sid taken from the payload with the one from the local
                // record.
                case ACTION_STORE_QUEST:
                    checkFavorite();
                    sid = (String) msg.obj;
                    break;
                case ACTION_STOW_QUEST:
                    // Action 2 is non-zero, so a success shows MSG_STORED just as the button's
                    // action 1 does.
                    stowQuest(2);
                    break;
                case ACTION_LOAD_BACKUP_ANSWER:
                    String message = (String) msg.obj;
                    webView.loadUrl(message);
                    break;
                case ACTION_VOICE_VIDEO:

                    String dataInfo = (String) msg.obj;
                    handleBridgeMessage(dataInfo);
                    break;
                case ACTION_BUTTON_CLICK: //button 点击
                    // Opens a fresh NewAnswerActivityExt for the clicked code instead of reusing
                    // this page.
                    String clickDxh = (String) msg.obj;
                    Intent quest = new Intent(activity, NewAnswerActivityExt.class);
                    quest.putExtra(KEY_DXH, clickDxh);
                    activity.startActivity(quest);
                    break;
                case ACTION_FEEDBACK: //报告纠错
                    Intent reportQuestIntent = new Intent(activity, MyFeedBackListActivity.class);
                    // This local variable shadows the static sid field; a null payload shows a
                    // toast instead of opening feedback.
                    String sid = (String) msg.obj;
                    if (sid != null) {
                        reportQuestIntent.putExtra(SID_FOR_FEEDBACK, sid);
                        startActivityForResult(reportQuestIntent, REQUEST_CODE_GO_TO_REPORT);
                        AnalyticsTracker.getInstance(activity).trackEvent("new_answer_enter_myfeedback");
                    } else {
                        UIUtils.toast("无法获取ID");
                    }
                    break;
                case ACTION_VIEW_ANSWER: //查看详细答案
                    // The answer sits behind the password dialog only when a custody password is
                    // stored and differs from the MD5 of an empty string; a user whose stored
                    // value equals that hash opens the answer at once.
                    Boolean vipStatus = (Boolean) msg.obj;
                    AnalyticsTracker.getInstance(activity).trackEvent("newanswer_get_detail_answer");
                    String custodyPassword = DataAccessDao.getInstance().getUserInfo().getCustodyPassword();
                    if (!TextUtils.isEmpty(custodyPassword) && !custodyPassword.equals(new MD5().getMD5ofStr(""))) {
                        showJhDialog(vipStatus);
                    } else {
                        openAnswer();
                    }
                    break;
                case ACTION_QUEST_BOOK_DETAIL: //习题册答案详情
                    Intent intentBook = new Intent(activity, RadarBookActivity.class);
                    // The payload is cast to a String map, and the target activity's static helper
                    // builds the URL from it.
                    intentBook.putExtra(RadarBookActivity.KEY_URL, RadarBookActivity.getRadarBookUrlByDxh((HashMap<String, String>) msg.obj));
                    UIUtils.startLFTActivityCheckNet(activity, intentBook);
                    break;
                case ACTION_QUEST_DETAIL:  //习题答案详情

                    Intent intent = new Intent(activity, RadarQuestActivity.class);
                    intent.putExtra(RadarQuestActivity.KEY_URL, RadarQuestActivity.getRadarUrlByDxh((HashMap<String, String>) msg.obj));
                    UIUtils.startLFTActivityCheckNet(activity, intent);
                    break;
                case ACTION_CREATE_VIDEO_ORDER://创建视频订单并支付
                    String str = (String) msg.obj;
                    createVideoOrder(str);
                    break;
                case ACTION_UPDATE_PLAYINFO:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // Expects at least two elements, the payment flag and then a url; a
                        // shorter or missing array is ignored. For example, {"nopaye", url} sets
                        // notPayed, so a later onRestart reloads the play info, while {"payed",
                        // url} clears it.
                        String[] array = (String[]) bundle.getCharSequenceArray("KEY_BUNDLE_STRING_ARRAY");
                        if (array != null && array.length > 1) {
                            if (array[0].equals(TIXING_PAYED)) {
                                //视频已支付
                                notPayed = false;
                            } else {
                                //视频未支付
                                notPayed = true;
                            }
                            String url = array[1];
                            Intent mIntent = new Intent(NewAnswerFragment.this.getActivity(), DXHWebBrowserAcitivy.class);
                            mIntent.putExtra("key_dxh_Browser_path", url);
                            UIUtils.startLFTActivity(NewAnswerFragment.this.getActivity(), mIntent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };


    public void localShow(String dxh) {
        // Drops any play info held for the previous page and closes the audio still playing from
        // it.
        pendingInfo = "";
        shareButton.setVisibility(View.VISIBLE);
        mController.onClose();

        AnalyticsTracker.getInstance(activity).trackEvent("newanswer_input_dxh");
        rootView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);

        answerType = 0;

        // Platforms older than Jelly Bean load a server page directly, with the code and encoded
        // openId substituted, and set answerType to 1 at once; newer ones use LoadAnswerTask. In
        // both cases the purchase state is then fetched without a progress dialog.
        if (VersionUtil.isOlderThanJellyBean()) {
            answerType = 1;
            String userId = "" + userInfo.getOpenIdEncoded();
            String url = "http://quest.example:9095/LFT-GuidanceLearn/questinfo/v2.0/dest/android/quest?dxh={dxh}&userId={userId}".replace("{dxh}", dxh);
            url = url.replace("{userId}", userId);
            webView.loadUrl(url);
        } else {
            new LoadAnswerTask(activity).execute(dxh, userInfo.getOpenIdEncoded());
        }
        //获取当前视频购买状态
        invalidateVideoPurchaseState(false);

        titleView.setText(dxh);
        setDxhInput(dxh);
        UIUtils.hideSoftInput(activity);
    }

    /**
     * Appends CRLF after every line, including the last, so a two-line file "a\nb" becomes
     * "a\r\nb\r\n"; any failure returns null instead of partial text.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line + "\r\n";
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 加载答案
     */
    class LoadAnswerTask extends AsyncTask<String, String, AnswerResult> {

        String type;

        /**
         * Default message, replaced by a more specific one in doInBackground; it is only shown
         * when the result has no html and no url.
         */
        String errorInfo = "数据出错";

        Context context;

        public LoadAnswerTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {//子线程执行之前执行
            // The spinner is posted with a 10 ms delay, as is its removal in onPostExecute.
            showRoundProcessDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(AnswerResult result) {//子线程执行之后执行

            hideRefreshing();

            final String html = result.getContent();

            // Share stays visible for template answers (0) and fallback content (-2) and is hidden
            // for other types; a url result then makes it INVISIBLE.
            if (result.getType() == DxhType.DXH.getValue() || result.getType() == -2) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            // A non-empty url takes priority and is loaded directly. Otherwise the html is loaded
            // with the assets base, and missing html gives an empty page plus the error toast.
            if (!TextUtils.isEmpty(result.getUrl())) {

                //从答案库中获取来源为网络的 获取答案
                shareButton.setVisibility(View.INVISIBLE);
                webView.loadUrl(result.getUrl());
            } else {
                webView.setVisibility(View.VISIBLE);
                if (html == null) {
                    webView.loadDataWithBaseURL("file:///android_asset", "<html></html>", "text/html", "utf-8", "");
                    UIUtils.toast(errorInfo);
                } else {
                    webView.loadDataWithBaseURL("file:///android_asset", html, "text/html", "utf-8", "");
                }
            }

        }

        @Override
        protected AnswerResult doInBackground(String... args) {
            //向服务器获取答案信息
            String dxh = args[0];
            String resourceUrl = "";
            String builtHtml = null;
            AnswerResult answerResult = new AnswerResult();
            // Reset before the request so a failure leaves -1 rather than the previous code's
            // type.
            dxhType = -1;
            HttpRequest httpRequest = HttpRequest.getInstance();
            org.json.JSONObject json;
            try {
                // A non-zero errorcode switches to fallback content: obtainStinger's reply
                // supplies the share url, title and text, and is embedded in the error template
                // with type -2.
                json = httpRequest.openQuestion(dxh);

                if (json != null) {
                    int errCode = json.getInt("errorcode");
                    if (errCode != 0) {
                        answerType = -1;

                        json = httpRequest.obtainStinger();

                        if (json != null) {
                            handler.sendEmptyMessage(MSG_SHOW_SHARE);
                            shareUrl = json.getString("shareUrl");
                            shareTitle = json.getString("title");
                            shareContent = json.getString("content");
                            // Builds the share text by stripping tags, removing newlines, decoding
                            // HTML entities and then keeping at most 30 characters plus "......".
                            // A 45-character text keeps its first 30; a 10-character text keeps
                            // all 10.
                            shareContent = HtmlUtil.stripTags(shareContent);
                            shareContent = shareContent.replaceAll("\\n", "");
                            shareContent = StringEscapeUtils.unescapeHtml(shareContent);// 进行HTML解码

                            int length = shareContent.length() > 30 ? 30 : shareContent.length();
                            shareContent = shareContent.substring(0, length) + "......";


                            // String.replace substitutes every literal "[context]" in the
                            // template, with no regex handling.
                            builtHtml = errorTemplate.replace("[context]", json.toString());
                            answerResult.setType(-2);
                        } else {
                            errorInfo = "获取彩蛋信息失败";
                        }

                    } else {
                        // With errorcode 0, type 3 yields only a url. Any other type builds the
                        // template page: the favourite check is queued, sid and logid are kept for
                        // stowing and openAnswer, and dxh is added to the JSON so the page knows
                        // its code.
                        int type = json.getInt("type");
                        dxhType = type;
                        answerResult.setType(type);
                        if (type == DxhType.URL.getValue()) {
                            resourceUrl = json.getString("url");
                        } else {
                            answerType = 1;
                            // Only submits a runnable to TaskExecutor, so calling it from this
                            // background thread just queues the lookup.
                            checkFavorite();
                            sid = json.getString("sids");
                            json.put("dxh", dxh);

                            builtHtml = questTemplate.replace("[context]", json.toString());

                            logId = json.getString("logid");

                        }
                    }
                } else {
                    // A null reply leaves builtHtml null, so onPostExecute shows the empty page
                    // with this message.
                    errorInfo = "获取辅导信息失败";
                }
            } catch (Exception e) {

                e.printStackTrace();
                // Any parse or key error lands here; html built before the failure is still
                // returned, and the toast only appears if none was built.
                errorInfo = "解析数据失败";
            }
            // Both fields are always set; url is "" unless the server type was URL.
            answerResult.setContent(builtHtml);
            answerResult.setUrl(resourceUrl);
            return answerResult;
        }
    }

    /**
     * Holds the task's result: type stays -1 when no valid reply arrived, is -2 for fallback
     * content, and otherwise carries the server type.
     */
    class AnswerResult {

        int type = -1;
        public String content;
        public String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


    /**
     * Looks up the local record by dxh and the user's openId on a TaskExecutor thread and takes
     * sid from it. A count above 0 turns the button on, 0 turns it off, and a negative count or a
     * missing record sends MSG_QUERY_FAIL, which the handler ignores, so the button stays as it
     * was.
     */
    private void checkFavorite() {
        TaskExecutor.getInstance().execute(
                new Runnable() {

                    @Override
                    public void run() {

                        QuestInfo query = new QuestInfo();
                        query.setDxh(dxh);
                        UserInfo uInfo = new UserInfo();
                        uInfo.setOpenId(userInfo.getOpenId());
                        QuestInfo questInfo = DataAccessDao.getInstance().getQuestInfo(query, uInfo);
                        if (questInfo == null) {
                            handler.sendEmptyMessage(MSG_QUERY_FAIL);
                        } else {
                            sid = questInfo.getSid();
                            int count = questInfo.getFavoritsCount();
                            if (count > 0) {
                                handler.sendEmptyMessage(MSG_STORE_STATE_ON);
                            } else if (count == 0) {
                                handler.sendEmptyMessage(MSG_STORE_STATE_OFF);
                            } else {
                                handler.sendEmptyMessage(MSG_QUERY_FAIL);
                            }
                        }
                    }
                });

    }


    //JSBridge 消息类型
    private static final int ACTION_LOAD_BACKUP_ANSWER = 30865;  //加载备用辅导
    /**
     * These codes arrive as msg.what in Messages that the bridge builds; the handler switch reads
     * each payload by its code.
     */
    private static final int ACTION_QUEST_DETAIL = 30866; //习题详情
    private static final int ACTION_QUEST_BOOK_DETAIL = 30867;   //习题册详情
    private static final int ACTION_VIEW_ANSWER = 30868;   //查看详细答案
    private static final int ACTION_FEEDBACK = 30869;   //报告纠错
    private static final int ACTION_STORE_QUEST = 30870;    //查询收藏状态
    private static final int ACTION_VOICE_VIDEO = 30871;   //语音，视频 跳转
    private static final int ACTION_BUTTON_CLICK = 30872;   //自定义按钮 查看回到详情 跳转,新开面页
    private static final int ACTION_STOW_QUEST = 30873;   //收藏辅导
    private static final int ACTION_CREATE_VIDEO_ORDER = 30876; //创建订单并在网页中打开支付
    private static final int ACTION_UPDATE_PLAYINFO = 30877; //版权视频信息的更新

    /**
     * Needs rootView, so it runs after inflation. The bridge callback forwards each Message
     * unchanged to the handler, and the client listener keeps pageLoaded current.
     */
    public void initWebView() {
        webView = (DXHWebView) rootView.findViewById(R.id.list_web);
        webView.addJavascripInterfaceObject(new DXHJSBridge(activity, webView.getDXHWebView(), new DXHJSBridge.JsBridgeCallBack() {

            @Override
            public void aciton(Message msg) {
                handler.sendMessage(msg);
            }
        }));
        webView.addDXHWebVeiwClientListener(new DXHWebVeiwClientListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // Sending does not clear pendingInfo, so each later page finish sends it again
                // until localShow empties it.
                if (pendingInfo.length() > 0) {
                    showPendingInfo(pendingInfo);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoaded = false;
            }
        });
        webView.showProgressBar(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onResume();
        }
        if (mController != null) mController.onResume();
    }


    /**
     * 视频未支付时刷新播放信息
     */
    public void onRestart() {
        // The flag is cleared before refreshing, so a second call without a new unpaid state does
        // nothing.
        if (notPayed) {
            notPayed = false;
            refreshAnswer();
        }
    }

    /**
     * 全屏播放视频
     *
     * @param url
     * @param title
     */
    private void playVideo(final String url, String title) {
        // A null title becomes an empty name; the two extra keys are the ones
        // DXHVideoFullPlayerActivity reads.
        String name = "";
        if (title != null) {
            name = title;
        }
        String KEY_TITLE = "key_dxh_Browser_KEY_TITLE_DXHVideoFullPlayerActivity";
        String KEY_VIDEO_PATH = "key_dxh_Browser_VIDEO_URL_DXHVideoFullPlayerActivity";
        Intent intent = new Intent();
        intent.setClass(activity, DXHVideoFullPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, url);
        intent.putExtra(KEY_TITLE, name);
        startActivity(intent);
    }

    /**
     * Action 0 removes the favourite, and any other value adds it (1 from the button, 2 from the
     * page). dxh and sid are copied into qInfo on the calling thread before the request, and the
     * outcome comes back as a handler message.
     */
    private void stowQuest(final int action) {
        try {
            final QuestInfo qInfo = new QuestInfo();
            qInfo.setDxh(dxh);
            qInfo.setUserId(userInfo.getOpenId());
            qInfo.setSid(sid);

            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    boolean res = DataAccessDao.getInstance().stowQuestByAction(qInfo, action);
                    if (res) {
                        if (action == 0) {
                            handler.sendEmptyMessage(MSG_UNSTORED);
                        } else {
                            handler.sendEmptyMessage(MSG_STORED);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_PROCESS_FAIL);
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a result only when the launching intent's "from" equals FavoriteListActivity's class
     * name; that screen then gets the unstored and newly added code lists with RESULT_CHANGED.
     */
    private void returnResult() {

        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                String from = intent.getStringExtra("from");
                if (from != null) {
                    Intent data = new Intent();
                    data.putExtra(KEY_DXH, dxh);
                    if (from.equalsIgnoreCase(FavoriteListActivity.class.getName())) {
                        data.putStringArrayListExtra("unstowids", unstowIds);
                        data.putStringArrayListExtra("newAdded", newAddedIds);
                        activity.setResult(FavoriteListActivity.RESULT_CHANGED, data);
                    }
                }
            }
        }
    }

    /**
     * Hides the store button until the new code's favourite state arrives, takes the trimmed input
     * as dxh, and lets the host switch pages; exceptions are only printed.
     */
    public void openDxh() {
        try {
            UIUtils.hideSoftInput(activity);
            storeButton.setVisibility(View.GONE);
            dxh = dxhInput.getText().toString().trim();
            activity.switchQuest(dxh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the web view consumed Back by going back in its history. Otherwise it
     * releases the player, sets the activity result and returns false so the host handles Back
     * itself.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.getVisibility() == View.VISIBLE) {

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        if (mController != null) mController.release();

        returnResult();

        return false;
    }

    /**
     * Dispatches clicks by view id and does nothing once activity is null.
     */
    public void onclick(View v) {
        if (activity != null) {
            switch (v.getId()) {
                case R.id.btn_back:
                    activity.onBackPressed();
                    break;

                case R.id.btn_share:
                    if (UIUtils.isConnectInternet(activity)) {
                        // Sharing depends on the kind of load: 1 fetches a share url from the
                        // server, -1 uses the fallback content's share data, and 0 does nothing.
                        if (1 == answerType) {
                            shareQuest(dxh);
                        } else if (-1 == answerType) {
                            UIUtils.uMengShare(getActivity(), shareTitle, shareContent, R.drawable.dxh_logo, shareUrl);
                        }
                    } else {
                        UIUtils.showNetInfo(activity);
                    }

                    break;
                case R.id.btn_store:
                    if (UIUtils.isConnectInternet(activity)) {
                        // Disabled so repeated taps don't send several stow requests before
                        // updateStoreButton re-enables it.
                        v.setEnabled(false);
                        if (collected) {
                            stowQuest(0);
                        } else {
                            stowQuest(1);
                        }
                    } else {
                        UIUtils.showNetInfo(activity);
                    }

                    break;
                case R.id.btn_ocr_new:   //扫描识别
                    Intent ocrIntent = new Intent(activity, OCRCaptureActivity.class);
                    // Launched from the activity with the app's main colour and label so the
                    // scanner screen can match them.
                    ocrIntent.putExtra("KEY_MAIN_COLOR", getResources().getColor(R.color.main_color));
                    ocrIntent.putExtra("KEY_MAIN_TEXT", "云帆学堂号");
                    activity.startActivityForResult(ocrIntent, REQUESTCODE_GET_OCRCODE);
                    AnalyticsTracker.getInstance(activity).trackEvent("common_scan_dxh");
                    break;
                case R.id.btn_go:
                    openDxh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 创建订单
     *
     * @param dxh
     */
    private void createVideoOrder(final String dxh) {
        // An empty code is only logged. Otherwise a progress dialog covers the background order
        // request, and a successful reply fills Payparam from the "result" fields.
        if (TextUtils.isEmpty(dxh)) {
            AppLogger.e("createDXKVideoOrder：参数异常");
        } else {
            final Dialog progressDialog = UIUtils.getLFTProgressDialog(activity);
            progressDialog.show();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final HttpResult httpResult = new HttpResult();
                    HttpRequest httpRequest = HttpRequest.getInstance();
                    org.json.JSONObject json = httpRequest.dxhkeOrder(dxh);
                    Payparam payparam = new Payparam();
                    if (json != null) {
                        try {
                            boolean success = json.getBoolean("success");
                            if (success) {
                                org.json.JSONObject result = json.getJSONObject("result");
                                payparam.setPrice(result.getString("price"));
                                payparam.setUserId(result.getString("userId"));
                                payparam.setBusTradeNo(result.getString("id"));
                                payparam.setPayProjectName(result.getString("project"));
                                payparam.setBody(result.getString("body"));
                                payparam.setSubject(result.getString("subject"));
                                httpResult.success = true;
                            } else {
                                //产生订单出错
                                String message = json.getString("message");
                                // The server's own message is shown to the user when success is
                                // false.
                                httpResult.message = message;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.e("createDXKVideoOrder：解析数据失败");
                            httpResult.message = "生成订单失败";
                        }
                    } else {
                        AppLogger.e("createDXKVideoOrder：生成订单失败");
                        httpResult.message = "生成订单失败";
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final Payparam finalPayparam = payparam;
                    // Posted so the dialog is dismissed and the recharge screen opened on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (httpResult.success) {
                                openRecharge(finalPayparam);
                            } else {
                                UIUtils.toast(httpResult.message);
                            }
                        }
                    });
                }
            });

        }
    }

    private void openRecharge(Payparam payparam) {
        //记录当前Fragment 所在Activity 的hashcode
        NewAnswerActivityExt.activeHash = activity.hashCode();
        Intent intent = new Intent(activity, RechargePreviewActivity.class);
        intent.putExtra("key_payparam", payparam);
        startActivity(intent);
    }

    /**
     * 视频支付完成后的确认对话框
     */
    public void showPayConfirmDialog() {
        MessageDialog confirmDialog = UIUtils.getConfirmDialog(activity, "支付完成");
        // Not cancelable, so the user must press a button, and both buttons re-query the purchase
        // state with a progress dialog.
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invalidateVideoPurchaseState(true);
            }
        });
        confirmDialog.setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invalidateVideoPurchaseState(true);
            }
        });
        confirmDialog.show();
    }

    /**
     * 更新答案
     */
    private void refreshAnswer() {
        // Two independent background jobs: one fetches the video status for the page and hides the
        // spinner when done, the other refreshes member info and stores it only on a successful
        // reply.
        showRoundProcessDialog();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = HttpRequest.getInstance();
                final org.json.JSONObject json = httpRequest.getDXHKeStatus(dxh);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null) {
                            //去掉空白字符和换行
                            String data = json.toString().replaceAll("\\s", "");
                            data = data.replaceAll("\r\n", "");
                            String temp = "window.daoxuehaojs.getQuestionTypePlayInfo('" + data + "')";
                            webView.evaluateJavascript(temp);
                        } else {
                            AppLogger.e("getDXHKeStatus：查询失败");
                        }
                        hideRefreshing();
                    }
                });
            }
        });
        //同时更新当前会员信息
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = HttpRequest.getInstance();
                MemberInfo memberInfo = httpRequest.getUserVip();
                if (memberInfo != null && memberInfo.isSuccess()) {
                    DataAccessDao.getInstance().updateMemberInfo(memberInfo);
                }
            }
        });
    }

    /**
     * 查询视频购买状态
     */
    public void invalidateVideoPurchaseState(final boolean progress) {
        //此处直接从网络获取 用户状态
        final Dialog progressDialog = UIUtils.getLFTProgressDialog(activity);
        // The dialog is always created but only shown when progress is true; showing and
        // dismissing it both go through the handler.
        if (progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                }
            });
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = HttpRequest.getInstance();
                final org.json.JSONObject json = httpRequest.questKnowledge(dxh);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null) {
                            //去掉空白字符和换行
                            String data = json.toString().replaceAll("\\s", "");
                            data = data.replaceAll("\r\n", "");
                            // If the page is still loading, the data waits in pendingInfo, and
                            // onPageFinished sends it on.
                            if (pageLoaded) {
                                showPendingInfo(data);
                            } else {
                                pendingInfo = data;
                            }
                        } else {
                            AppLogger.e("invalidateVideoPurchaseState：查询失败");
                        }
                        if (progress) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void showPendingInfo(String data) {
        // The data is inserted between single quotes in the script call, which is why callers
        // strip whitespace first.
        webView.evaluateJavascript("window.daoxuehaojs.getQuestionTypePlayInfo('" + data + "')");
    }

    /**
     * Shares only when the reply has success true; a null reply, a false flag or an exception ends
     * silently. The share dialog is posted to the main thread.
     */
    private void shareQuest(final String dxh) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest httpRequest = HttpRequest.getInstance();
                    org.json.JSONObject json = httpRequest.questShare(dxh);
                    if (json != null) {
                        if (json.getBoolean("success")) {
                            final String url = json.getString("url");
                            //此处需要返回到主线程中
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.uMengShare(activity, "云帆学堂", "我在云帆学堂找到了辅导专家，你也来看看吧~", R.drawable.dxh_logo, url);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the scanned code into dxh and the input field, then clicks Go, so openDxh reads it
        // back from the input.
        if (activity.RESULT_OK == resultCode && requestCode == REQUESTCODE_GET_OCRCODE) {
            //ocr获取的数据
            dxh = data.getStringExtra("bc_dxh_reg");
            setDxhInput(dxh);
            goButton.performClick();
        }
    }

    /**
     * Only the first call with true takes effect; false leaves the flag unset so a later call can
     * still load. If the view isn't created yet, onCreateView does the showing.
     */
    public void loadAnswer(boolean load) {
        if (!answerLoaded) {
            answerLoaded = load;
            if (webView != null && dxh != null)
                localShow(dxh);
        }
    }

    public void stopMedia() {
        // Closes the player without releasing it, unlike onBackPressed.
        if (mController != null) mController.onClose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view on API 11 and later, matching onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onPause();
        }
        if (mController != null) mController.onPause();
    }

    private void hideRefreshing() {
        // The 10 ms delay queues this after any pending spinner post, and disabling the layout
        // blocks further pulls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        }, 10);

    }

    public void showRoundProcessDialog() {

        // Turns on the swipe layout's spinner rather than opening a dialog, with the same 10 ms
        // delay as hideRefreshing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 10);
    }
}
