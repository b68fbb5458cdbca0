/*
 * Shows one top comment as a fixed header above a paged list of its replies, and lets the user
 * praise that header comment and post replies to it. onCreate reads the header bean from the
 * intent, then builds the header view, the bottom reply dialog and the refreshable list. Refresh
 * and load-more run CommentLoadTask on TaskExecutor, which posts each parsed page to
 * onCommentsLoaded on the UI thread. The comments list, currentPage, commentId and the
 * reply-target fields are shared: background tasks read them and UI-thread callbacks write them. A
 * reply sent successfully is inserted locally and returned to the caller on back, together with
 * the praised flag.
 */
package com.prinotix.turn.topnew;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.TimeUtils;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.api.HttpResult;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.TopNewCommentDetailBean;
import com.prinotix.data.dto.TopNewCommentListBean;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.util.AppLogger;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.view.DxhEditText;
import com.prinotix.turn.view.OnKeyEventListener;
import com.prinotix.turn.wedgit.DxhCircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Needs a TopNewCommentDetailBean extra under HEADER_INFO_EXTRA_KEY; without a usable one it only
 * shows a toast and builds neither header nor list.
 */
public class TopNewCommentListActivity extends ParentActivity {

    private static final int PAGE_SIZE = 10;// 每页缺省显示的数量
    private static final int FIRST_PAGE = 1;// 第一页
    /**
     * Callers put the serializable header bean under this key; its pcomment becomes the fixed
     * header comment.
     */
    public static final String HEADER_INFO_EXTRA_KEY = "KEY_HEADER_INFO";

    TopNewCommentDetailBean headerDetail;
    TextView sendButton;
    LinearLayout fakeInputLayout;
    LinearLayout inputDialogLayout;

    EditText inputEdit;
    Dialog inputDialog;
    /**
     * Reply built locally after a successful send. It stays null until then, holds only the latest
     * reply sent, and is handed back to the caller in onBackPressed.
     */
    TopNewCommentListBean.RowsBean.ChildrenBean newChildComment;

    DxhEditText realInput;
    TextView placeholderText;

    List<TopNewCommentDetailBean.RowsBean> comments = new ArrayList<>();//评论列表
    /**
     * Page that load-more will request: -1 until the first result arrives, then set by
     * onCommentsLoaded to the page just returned, or to that page plus one while more pages
     * remain.
     */
    private int currentPage = -1;
    private int topNewId = -1;
    /**
     * Header comment's id, set in onCreate. CommentLoadTask pages replies under it and sendComment
     * posts new replies under it.
     */
    int commentId = 0; // 评论id
    /**
     * Target of the next reply. It starts as the header author, a row tap points it at that row's
     * author, and hiding the input resets it to the header author.
     */
    String replyToUserId = "0";
    String replyToUserName = "";
    int selectedIndex = -1;

    /**
     * Set once the header is praised here and returned as KEY_COMMENT_PRAISE, so the caller can
     * update its own copy.
     */
    boolean praised = false; // 点赞状态是否被改变
    String replyPrefix = "回复:";

    RelativeLayout headerItemView;// 顶部固定显示的评论信息
    RecyclerView recyclerView;
    PtrClassicFrameLayout refreshLayout;
    private ListViewUtils listUtils;// 下拉刷新，加载更多
    private RecyclerCommentAdapter adapter;
    Dialog loadingDialog;
    /**
     * Praise count view inside headerItemView, found when the header is first inflated and reused
     * by every later bindHeader call.
     */
    TextView praiseView = null;
    /**
     * Created with the activity on the main thread, so the runnables it delays (dismissing the
     * loading dialog, showing the keyboard) run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_new_comment_list);

        // The keyboard stays hidden on entry; it only appears once the fake input opens the reply
        // dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitleBarText("详情");

        Intent intentExtra = getIntent();
        // Any exception while reading the extra, such as a missing bean making getPcomment fail,
        // is caught and shown as a toast. The activity then stays open with no list.
        try {
            headerDetail = (TopNewCommentDetailBean) intentExtra.getSerializableExtra(HEADER_INFO_EXTRA_KEY);
            topNewId = headerDetail.getPcomment().getTopNewId();
            // A topNewId of 0 or below is treated as bad data and nothing is built.
            if (topNewId > 0) {
                commentId = headerDetail.getPcomment().getId();
                replyToUserId = headerDetail.getPcomment().getUserId();
                replyToUserName = headerDetail.getPcomment().getUserName();
                // bindHeader must run before setupList, because the adapter is constructed with
                // headerItemView as its head view.
                bindHeader(headerDetail);
                setupInputDialog();
                setupList();
                // Dismisses the loading dialog after 2000 ms even if the first page has not
                // arrived, so a slow request does not keep the screen blocked. onCommentsLoaded
                // dismisses it sooner when a result comes in.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 2000);
            } else {
                UIUtils.toast("数据异常");
            }
        } catch (Exception err) {
            err.printStackTrace();
            UIUtils.toast("加载出错");
        }
    }

    /**
     * Builds a bottom-anchored reply dialog around an inflated input layout and wires the page's
     * fake input to open it. The real input and the send button live in the dialog's layout, not
     * in the activity's content view.
     */
    public void setupInputDialog() {

        inputDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.top_new_input_dialog, null);
        sendButton = (TextView) inputDialogLayout.findViewById(R.id.tv_send);
        realInput = (DxhEditText) inputDialogLayout.findViewById(R.id.et_input_real);
        OnKeyEventListener keyEventListener = new OnKeyEventListener() {
            @Override
            public Boolean onKey(KeyEvent event) {
                boolean ret = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Back pressed while the dialog shows closes it through setInputVisible(false) and
                // consumes the key, so the activity is not left. Otherwise false lets the key pass
                // on.
                if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (inputDialog != null && inputDialog.isShowing()) {
                        setInputVisible(false);
                        return true;
                    }
                }
                return ret;
            }
        };

        realInput.setOnKeyEventListener(keyEventListener);

        inputDialog = new Dialog(this, R.style.top_new_input_dialog);
        Window window = inputDialog.getWindow();
        // Zero decor padding, full width and bottom gravity make the dialog sit flush along the
        // bottom edge as an input bar.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        // Every dismissal, including ones the dialog makes itself, goes through
        // setInputVisible(false). This brings the fake input back and resets the reply target.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setInputVisible(false);
            }
        });

        // The on-page edit text is only a trigger: tapping it opens the dialog that holds the real
        // input.
        inputEdit = (EditText) findViewById(R.id.et_input);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputVisible(true);
            }
        });

        fakeInputLayout = (LinearLayout) findViewById(R.id.layout_input_fake);
        realInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button follows the text: it is enabled with the active background only
                // while realInput is non-empty, and clearing the text disables it again.
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(true);
                    sendButton.setBackgroundResource(R.drawable.top_new_send_button_enable);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setBackgroundResource(R.drawable.rect_green_disable_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Creates the loading dialog, the list helper and the adapter, wires refresh and load-more to
     * CommentLoadTask, and starts the first load when a network is available.
     */
    public void setupList() {
        // 初始化列表
        loadingDialog = UIUtils.getLFTProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog closes the whole activity, since no list has been shown
        // yet at that point.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        listUtils = new ListViewUtils(this, refreshLayout, recyclerView);
        // The adapter shares the comments list by reference, so changes made to comments followed
        // by a notify are exactly what the list shows.
        adapter = new RecyclerCommentAdapter(this, comments, R.layout.list_item_top_new_comment_list, headerItemView);
        listUtils.setAdapter(adapter);
        listUtils.addListener(new ListViewUtils.OnDataListener() {
            @Override
            public void onRefresh() {
                // Refresh always requests page 1, which onCommentsLoaded treats as a reset that
                // clears the list first.
                TaskExecutor.getInstance().execute(new CommentLoadTask(FIRST_PAGE));
            }

            @Override
            public void onLoadMore() {
                // Load-more requests currentPage, which onCommentsLoaded has already advanced past
                // the last page received.
                TaskExecutor.getInstance().execute(new CommentLoadTask(currentPage));
            }
        });

        // When offline, only the network notice is shown and nothing is loaded; a later pull to
        // refresh can still start loading.
        if (UIUtils.isConnectInternet(this)) {
            loadingDialog.show();
            listUtils.autoRefresh(true);
        } else {
            UIUtils.showNetInfo(this);
        }

    }

    /**
     * Inflates the header view once, then on every call refreshes the praise icon, colour, count
     * and content from the bean. A bean without pcomment leaves the view unchanged. praiseComment
     * calls it again to show the new praise state.
     */
    private void bindHeader(TopNewCommentDetailBean bean) {

        if (bean.getPcomment() != null) {
            // Only the first call builds the view and attaches the click listener, so repeated
            // calls do not add more listeners.
            if (headerItemView == null) {
                headerItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_item_top_new_comment_list, null);
                headerItemView.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout divider = (LinearLayout) headerItemView.findViewById(R.id.layout_divider);
                divider.setVisibility(View.VISIBLE);
                TextView nickName = (TextView) headerItemView.findViewById(R.id.tv_nickname);
                nickName.setText(UIUtils.hideUserPhoneNo(bean.getPcomment().getUserName()));
                DxhCircleImageView avatar = (DxhCircleImageView) headerItemView.findViewById(R.id.img_userhead);
                UIUtils.displayImage(this, bean.getPcomment().getHead(), avatar);
                TextView time = (TextView) headerItemView.findViewById(R.id.tv_time);
                time.setText(TimeUtils.formatRelativeTimeShort(bean.getPcomment().getDateTime()));
                praiseView = (TextView) headerItemView.findViewById(R.id.img_dianzan_count);
                praiseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UIUtils.isConnectInternet(TopNewCommentListActivity.this)) {
                            praiseComment();
                        } else {
                            UIUtils.showNetInfo(TopNewCommentListActivity.this);
                        }
                    }
                });
            }
            // Bounds are set because setCompoundDrawables draws a drawable only at the bounds it
            // carries, unlike the WithIntrinsicBounds variant.
            Drawable praisedDrawable = getResources().getDrawable(R.drawable.top_new_dianzan_down);
            praisedDrawable.setBounds(0, 0, praisedDrawable.getMinimumWidth(), praisedDrawable.getMinimumHeight());
            Drawable unpraisedDrawable = getResources().getDrawable(R.drawable.top_new_dianzan);
            unpraisedDrawable.setBounds(0, 0, praisedDrawable.getMinimumWidth(), praisedDrawable.getMinimumHeight());
            // An isPraise of 1 means praised: filled icon and red text. Any other value gets the
            // plain icon and grey text.
            if (bean.getPcomment().getIsPraise() == 1) {
                praiseView.setCompoundDrawables(praisedDrawable, null, null, null);//只放左边
            } else {
                praiseView.setCompoundDrawables(unpraisedDrawable, null, null, null);//只放左边
            }
            if (bean.getPcomment().getIsPraise() == 1) {
                praiseView.setTextColor(getResources().getColor(R.color.dxh_red));
            } else {
                praiseView.setTextColor(getResources().getColor(R.color.grey));
            }
            // A count of 0 or less shows just a space, so no "0" appears; a count of 5 shows " 5".
            String countText = (" " + (bean.getPcomment().getPraiseCount() > 0 ? bean.getPcomment().getPraiseCount() : ""));
            praiseView.setText(countText);
            TextView content = (TextView) headerItemView.findViewById(R.id.tv_reply_content);
            content.setText(bean.getPcomment().getContent());
        }
    }

    /**
     * Updates the header right away, then sends the praise on the executor. The response is only
     * logged, so the local praised state and count stay as they are whatever the server answers.
     */
    private void praiseComment() {
        if (headerDetail.getPcomment().getIsPraise() != 1) {// 防止反复重复点赞
            praised = true;
            headerDetail.getPcomment().setIsPraise(1);
            // For example, a count of 3 becomes 4, and bindHeader then shows " 4" in red with the
            // filled icon.
            int newCount = headerDetail.getPcomment().getPraiseCount() + 1;
            headerDetail.getPcomment().setPraiseCount(newCount);
            bindHeader(headerDetail);

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the worker thread; an exception here is only printed.
                        JSONObject response = HttpRequest.getInstance().userCommentPraise(DataAccessDao.getInstance().getUserInfo().getOpenId(),
                                topNewId, ("" + headerDetail.getPcomment().getId()));
                        if (response != null) {
                            AppLogger.log("userCommentPraise", ("" + response.getBoolean("success")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Dispatches clicks by view id. Send reads the dialog's real input and posts it under the
     * header comment's id to the current reply target; empty text and no network only show a
     * notice.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.img_dianzan_count) {
            // 点赞由顶部评论自身的点击事件处理
        } else if (v.getId() == R.id.tv_send) {
            String content = realInput.getText().toString();
            // Normally unreachable from the button, since the text watcher keeps send disabled
            // while the text is empty.
            if (TextUtils.isEmpty(content)) {
                UIUtils.toast("说点什么吧");
            } else {
                if (UIUtils.isConnectInternet(this)) {
                    sendComment(content, ("" + headerDetail.getPcomment().getId()), replyToUserId, replyToUserName);
                } else {
                    UIUtils.showNetInfo(this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the latest local reply (null if none was sent) and the praise flag with
        // RESULT_OK before closing.
        Intent intent = new Intent(this, TopNewPreviewActivity.class);
        intent.putExtra("KEY_COMMENT_ITEM", newChildComment);
        intent.putExtra("KEY_COMMENT_PRAISE", praised);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Runs on the UI thread. Page 1 clears the list and later pages append to it. A row already
     * present by equals is replaced in place, so overlapping pages do not produce duplicates.
     */
    public void onCommentsLoaded(TopNewCommentDetailBean listData, int page) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Records the page just returned; the check below moves it one page ahead only while more
        // pages remain.
        currentPage = page;
        listUtils.refreshComplete();
        // Load-more is switched on here first, so a failure that turned it off is undone by the
        // next result.
        listUtils.setLoadMoreEnable(true);
        if (listData != null && listData.isSuccess()) {
            if (page == FIRST_PAGE) {
                comments.clear();
            } else {
                listUtils.loadMoreComplete(true);
            }
            for (TopNewCommentDetailBean.RowsBean subCom : listData.getRows()) {
                if (!comments.contains(subCom)) {
                    comments.add(subCom);
                } else {
                    int index = comments.indexOf(subCom);
                    comments.set(index, subCom);
                }
            }
            listUtils.notifyItemChangedWithoutHeader();
            // For example, page 2 with maxpage 3 sets currentPage to 3 and keeps load-more on;
            // page 3 with maxpage 3 leaves it at 3 and turns load-more off.
            if (currentPage < listData.getMaxpage()) {
                currentPage = page + 1;
                listUtils.setLoadMoreEnable(true);
            } else {
                listUtils.setLoadMoreEnable(false);
            }
        } else {
            // A null or unsuccessful bean ends the load-more indicator, turns load-more off and
            // shows a toast.
            listUtils.loadMoreComplete(true);
            listUtils.setLoadMoreEnable(false);
            UIUtils.toast("查询失败");
        }
    }

    /**
     * Showing opens the dialog, hides the fake input and clears the text and hint. Hiding closes
     * the dialog, brings back the fake input, resets the reply target to the header author and
     * hides the keyboard.
     */
    private void setInputVisible(boolean show) {
        if (show) {
            if (inputDialog != null) {
                inputDialog.show();
                inputDialog.setContentView(inputDialogLayout);
                // The keyboard is requested 100 ms later, after the dialog window is up, so
                // realInput can take focus.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showSoftInput(realInput);
                    }
                }, 100);
            }
            fakeInputLayout.setVisibility(View.GONE);
            // Clearing the text also disables send through the text watcher. The hint is reset
            // too, so callers that want a custom hint must set it after this call.
            realInput.setText("");
            realInput.setHint("我要评论...");

        } else {
            // dismiss() fires the dismiss listener, which calls back into this branch; the
            // isShowing check stops that second pass from dismissing again.
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
            fakeInputLayout.setVisibility(View.VISIBLE);
            realInput.clearFocus();
            // Because of this reset, a reply target chosen by tapping a row lasts only while the
            // dialog stays open.
            replyToUserId = headerDetail.getPcomment().getUserId();
            replyToUserName = headerDetail.getPcomment().getUserName();
            UIUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the Umeng MobclickAgent for page-session statistics, paired
        // with onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        if (inputEdit != null) {
            // Clears focus from the fake input so it is not left focused when the screen returns.
            inputEdit.clearFocus();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Fetches one page of replies on the executor thread and reports the result on the UI thread.
     * page is fixed at construction, so onCommentsLoaded learns which page came back.
     */
    class CommentLoadTask implements Runnable {
        private int page;
        /**
         * Empty means no failure on this thread. It is set in run() before the posting below reads
         * it.
         */
        String errorMessage = "";

        public CommentLoadTask(int page) {
            this.page = page;
        }

        @Override
        public void run() {

            try {
                UserInfo userInfo = DataAccessDao.getInstance().getUserInfo();
                // Requests PAGE_SIZE rows (10) of the given page of replies under commentId, using
                // the encoded open id.
                JSONObject response = HttpRequest.getInstance().getOneComment(userInfo.getOpenIdEncoded(), PAGE_SIZE, page, commentId);
                if (response != null) {
                    // fastjson parses the JSONObject's string form into the detail bean.
                    final TopNewCommentDetailBean bean = JSON.parseObject(response.toString(), TopNewCommentDetailBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An unsuccessful reply is toasted here, as the failures below are, and
                            // ends the refresh or load-more indicator.
                            if (bean.isSuccess()) {
                                onCommentsLoaded(bean, page);
                            } else {
                                UIUtils.toast("加载失败");
                                listUtils.refreshComplete();
                                listUtils.loadMoreComplete(true);
                            }
                        }
                    });
                } else {
                    errorMessage = "数据异常";
                }
            } catch (Exception err) {
                err.printStackTrace();
                errorMessage = "加载出错";
            }
            // Failures found on this thread (null response or exception) are toasted here, and the
            // refresh or load-more indicator ends so the page can be asked for again.
            if (!TextUtils.isEmpty(errorMessage)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.toast(errorMessage);
                        listUtils.refreshComplete();
                        listUtils.loadMoreComplete(true);
                    }
                });
            }
        }
    }

    /**
     * Closes the input at once, posts the reply on the executor, and on success inserts it at the
     * top of the list without reloading. The request goes under commentId, the header comment's
     * id. On failure it shows the server's message, or a generic one if there is none.
     */
    private void sendComment(final String content, final String relatedCommentId, final String commentedUserId, final String commentedUserName) {

        UIUtils.hideSoftInput(this);
        setInputVisible(false);
        inputEdit.setText("");
        inputEdit.setHint("我要评论...");

        // 手动只刷新一条评论，无需刷新整个列表
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Starts as failed. Only a response whose success is true sets success and id, so
                // a null response, a missing field or an exception all lead to the failure branch.
                final HttpResult result = new HttpResult();
                result.success = false;
                String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
                String userName = DataAccessDao.getInstance().getUserInfo().getNickName();
                try {

                    JSONObject response = HttpRequest.getInstance().userComment(openId, topNewId, content, ("" + commentId), userName,
                            commentedUserId, commentedUserName);
                    if (response != null) {
                        // The message is read before success is checked, so a server explanation
                        // is available to show on failure.
                        result.message = response.getString("message");
                        boolean success = response.getBoolean("success");
                        if (success) {
                            result.success = success;
                            result.id = response.getInt("id");
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            // 此时本地刷新即可
                            String userId = DataAccessDao.getInstance().getUserInfo().getOpenId();
                            String userName = DataAccessDao.getInstance().getUserInfo().getNickName();
                            String avatar = DataAccessDao.getInstance().getUserInfo().getHead();

                            // The same reply is built twice: newChildComment for the caller and
                            // newRowBean for this list. Both take their id from the server
                            // response.
                            newChildComment = new TopNewCommentListBean.RowsBean.ChildrenBean();
                            newChildComment.setUserId(userId);
                            newChildComment.setUserName(userName);
                            newChildComment.setCommentedUserId(commentedUserId);
                            newChildComment.setCommentedUserName(commentedUserName);
                            newChildComment.setContent(content);
                            newChildComment.setId(result.id);

                            TopNewCommentDetailBean.RowsBean newRowBean = new TopNewCommentDetailBean.RowsBean();
                            newRowBean.setUserId(userId);
                            newRowBean.setUserName(userName);
                            newRowBean.setCommentedSource("");
                            newRowBean.setContent(content);
                            newRowBean.setId(result.id);
                            newRowBean.setCommentedUserName(commentedUserName);
                            newRowBean.setHead(avatar);
                            // "刚刚" is the marker that the row binders show as-is instead of
                            // parsing it as a timestamp.
                            newRowBean.setDateTime("刚刚");
                            newRowBean.setCommentedUserId(commentedUserId);
                            // Inserted at index 0 so the newest reply comes first; a later refresh
                            // replaces the list with the server's order.
                            comments.add(0, newRowBean);
                            // 滚动到该列表顶部
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(1);
                        } else {
                            if (TextUtils.isEmpty(result.message)) {
                                UIUtils.toast("评论失败，请重试");
                            } else {
                                UIUtils.toast(result.message);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * ListView-style adapter over the same comments list, binding rows with the same rules as
     * RecyclerCommentAdapter.
     */
    class CommentAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;

        public CommentAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CommentViewHolder holder;
            // View-holder pattern: the child lookups happen once per inflated view, which is then
            // reused through its tag.
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = inflater.inflate(R.layout.list_item_top_new_comment_list, null);
                holder.avatarView = (DxhCircleImageView) convertView.findViewById(R.id.img_userhead);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.praiseView = (TextView) convertView.findViewById(R.id.img_dianzan_count);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_reply_content);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            final TopNewCommentDetailBean.RowsBean row = comments.get(position);

            holder.praiseView.setVisibility(View.GONE);
            // The "刚刚" marker is shown as-is; any other value is formatted as a short relative
            // time.
            String timeText = row.getDateTime().equals("刚刚") ? row.getDateTime() : TimeUtils.formatRelativeTimeShort(row.getDateTime());
            holder.timeView.setText(timeText);

            if (!TextUtils.isEmpty(row.getHead())) {
                UIUtils.displayImage(TopNewCommentListActivity.this, row.getHead(), holder.avatarView);
            }
            holder.nicknameView.setText(TextUtils.isEmpty(row.getUserName()) ? "用户" : UIUtils.hideUserPhoneNo(row.getUserName()));
            String content = TextUtils.isEmpty(row.getContent()) ? "" : row.getContent();
            holder.contentView.setText(content);

            // Rows replying to someone other than the header author get a "回复name:" prefix. The
            // blue span starts after the two-character prefix and runs for the raw commented
            // name's length; for a three-letter name it covers indexes 2 to 5.
            if (!row.getCommentedUserId().equals(headerDetail.getPcomment().getUserId())) {
                String replyTo = "回复" + UIUtils.hideUserPhoneNo(row.getCommentedUserName()) + ":";
                String appendContent = replyTo + row.getContent();
                SpannableStringBuilder builder = new SpannableStringBuilder(appendContent);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_bg));
                builder.setSpan(blueSpan, 2, (row.getCommentedUserName()).length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
            }

            // Tapping a row makes its author the reply target. The hint is set after
            // setInputVisible(true), because that call resets the hint.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyToUserName = row.getUserName();
                    replyToUserId = row.getUserId();
                    setInputVisible(true);
                    realInput.setHint("回复 " + UIUtils.hideUserPhoneNo(row.getUserName()) + ":");
                }
            });
            return convertView;
        }

        private class CommentViewHolder {
            public DxhCircleImageView avatarView;
            public TextView nicknameView;
            public TextView timeView;
            public TextView praiseView;
            public TextView contentView;

        }
    }

    /**
     * Holder whose view fields are filled in by bindViewHolder on every bind, not in the
     * constructor; showHeader is passed to the base holder.
     */
    class RecyclerCommentViewHolder extends BaseRecyclerViewHolder {
        public RecyclerCommentViewHolder(View convertView, boolean showHeader) {
            super(convertView, showHeader);
        }

        public DxhCircleImageView avatarView;
        public TextView nicknameView;
        public TextView timeView;
        public TextView praiseView;
        public TextView contentView;
    }


    /**
     * Adapter the list actually uses. BaseRecyclerAdapter receives the items and head view, and
     * this class supplies the holder, a single view type and the row binding.
     */
    class RecyclerCommentAdapter extends BaseRecyclerAdapter {
        public RecyclerCommentAdapter(Context context, List items, int layoutResourceId, View headView) {
            super(context, items, layoutResourceId, headView);
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View view, boolean showHeader) {
            return new RecyclerCommentViewHolder(view, showHeader);
        }

        @Override
        protected int getChildItemViewType(int position) {
            // All reply rows share view type 0.
            return 0;
        }

        @Override
        protected void bindViewHolder(List items, RecyclerView.ViewHolder viewHolder, int position) {
            RecyclerCommentViewHolder holder = (RecyclerCommentViewHolder) viewHolder;

            final TopNewCommentDetailBean.RowsBean row = (TopNewCommentDetailBean.RowsBean) items.get(position);
            View convertView = holder.itemView;

            // Child views are looked up again on every bind, since the holder's constructor does
            // not fill them.
            holder.avatarView = (DxhCircleImageView) convertView.findViewById(R.id.img_userhead);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.praiseView = (TextView) convertView.findViewById(R.id.img_dianzan_count);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_reply_content);

            holder.praiseView.setVisibility(View.GONE);
            // Same time rule as CommentAdapter: the "刚刚" marker passes through and other values
            // are formatted.
            String timeText = row.getDateTime().equals("刚刚") ? row.getDateTime() : TimeUtils.formatRelativeTimeShort(row.getDateTime());
            holder.timeView.setText(timeText);

            if (!TextUtils.isEmpty(row.getHead())) {
                UIUtils.displayImage(TopNewCommentListActivity.this, row.getHead(), holder.avatarView);
            }
            holder.nicknameView.setText(TextUtils.isEmpty(row.getUserName()) ? "用户" : UIUtils.hideUserPhoneNo(row.getUserName()));
            String content = TextUtils.isEmpty(row.getContent()) ? "" : row.getContent();
            holder.contentView.setText(content);

            // Same reply prefix and span as in CommentAdapter; the span runs over the raw
            // commented name's length, starting after "回复".
            if (!row.getCommentedUserId().equals(headerDetail.getPcomment().getUserId())) {
                String replyTo = "回复" + UIUtils.hideUserPhoneNo(row.getCommentedUserName()) + ":";
                String appendContent = replyTo + row.getContent();
                SpannableStringBuilder builder = new SpannableStringBuilder(appendContent);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_bg));
                builder.setSpan(blueSpan, 2, (row.getCommentedUserName()).length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
            }

            // Same as the list adapter: the row's author becomes the reply target, and the hint is
            // set after the dialog opens because opening it resets the hint.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyToUserName = row.getUserName();
                    replyToUserId = row.getUserId();
                    setInputVisible(true);
                    realInput.setHint("回复 " + UIUtils.hideUserPhoneNo(row.getUserName()) + ":");
                }
            });
        }
    }
}
