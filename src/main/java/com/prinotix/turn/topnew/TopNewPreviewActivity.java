/*
 * Shows a news item's web page with a paged comment list under it, and lets the user post comments
 * or replies and praise the item or a single comment. onCreate reads a serialized
 * TopNewDetailHeaderFooter from the intent, builds the views and loads the item URL into a
 * DXHWebView, which then serves as the list's header. When that page finishes loading, a
 * CommentPageLoader task is handed to TaskExecutor and passes its result to onCommentsLoaded,
 * which merges rows into the shared comments list on the main thread and records the next page for
 * load-more. Row clicks set the reply target fields and selectedPosition, the send button reads
 * them, and every hide of the input dialog resets them to "reply to the item".
 */
package com.prinotix.turn.topnew;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebVeiwClientListener;
import com.renrevex.webview.DXHWebView;
import com.lorvaro.wedgit.TimeUtils;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.api.HttpResult;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.TopNewCommentDetailBean;
import com.prinotix.data.dto.TopNewCommentListBean;
import com.prinotix.data.dto.TopNewDetailHeaderFooter;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.fragment.mian.TopNewFragment;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.util.AppLogger;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.view.DxhEditText;
import com.prinotix.turn.view.OnKeyEventListener;
import com.prinotix.turn.wedgit.DxhCircleImageView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * TopNew 详情预览页面，含评论列表
 */
public class TopNewPreviewActivity extends ParentActivity {

    /**
     * Intent extra key for the serialized TopNewDetailHeaderFooter. If onCreate finds no bean
     * under this key, it shows a toast and finishes.
     */
    public static final String KEY_HEADER_AND_FOOTER = "KEY_HEADER_AND_FOOTER";
    /**
     * Result extra key that onActivityResult reads for a reply added on the full comment list
     * screen; that reply is prepended to the selected row.
     */
    public static final String KEY_COMMENT_LIST_CHILDREN = "KEY_COMMENT_ITEM";
    /**
     * Result extra key for a boolean that onActivityResult reads; when true, the selected row is
     * marked praised and its count goes up by one.
     */
    public static final String KEY_COMMENT_LIST_PRAISE = "KEY_COMMENT_PRAISE";
    /**
     * Request code for opening TopNewCommentListActivity; onActivityResult only changes the list
     * for this code combined with RESULT_OK.
     */
    public static final int REQUEST_CODE_UPDATE_LISTITEM = 35;
    /**
     * Comment pages are numbered from 1, and each request asks for PAGE_SIZE rows.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    /**
     * Text placed between the replier's name and the replied-to name in reply lines;
     * getSpannableStringBuilder uses its length to find where the second name starts.
     */
    public static String divider = "回复";
    /**
     * Created in initViews and passed to CommentAdapter as its header view, so the article scrolls
     * together with the comments.
     */
    DXHWebView webView;
    /**
     * Item data from the intent; initViews, the share and praise actions, the loaders and the
     * result intent all read it, and praiseTopNew changes its count and praise flag locally.
     */
    TopNewDetailHeaderFooter headerFooter;
    TextView titleText;
    TextView shareButton;
    TextView toTopButton;
    LinearLayout fakeInputBar;
    EditText bottomInput;
    Dialog inputDialog, loadingDialog;
    LinearLayout inputDialogView;
    DxhEditText editInput;
    TextView sendButton;
    RecyclerView commentList;
    PtrClassicFrameLayout refreshLayout;
    private ListViewUtils listViewUtils;
    /**
     * Data source of CommentAdapter; the adapter reads rows from this list by position.
     * sendComment adds new comments at index 0, and onCommentsLoaded clears it for page 1 and
     * appends later pages.
     */
    ArrayList<TopNewCommentListBean.RowsBean> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * Stays -1 until the first load result arrives; after a successful load that leaves more
     * pages, it holds the next page number that onLoadMore requests.
     */
    private int loadedPage = -1;
    String replyParentId = "0";//新评论是否回复一级或二级。0：表示回复楼主，否则代表该 id 的评论
    String replyToUserId = "0";//为“0”表示回复楼主，否则为被回复用户的 id
    /**
     * Empty when the input is opened from the bottom bar; every row or reply tap fills it, and
     * sendComment treats a non-empty value as "add to the row at selectedPosition".
     */
    String replyToUserName = "";
    /**
     * Index into comments of the last row whose avatar, name, reply line or "view all" link was
     * tapped. sendComment's reply branch and onActivityResult use it to pick the row to update.
     */
    int selectedPosition = -1;
    /**
     * Set from the praise task only when the server reports success; onBackPressed checks it to
     * decide whether to return the item id as a result.
     */
    boolean praised = false;
    /**
     * Created as a field, so it is bound to the main thread's looper; it runs delayed dialog and
     * keyboard work and moves loader results onto the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_new_preview);
        Intent intent = getIntent();
        try {
            headerFooter = (TopNewDetailHeaderFooter) intent.getSerializableExtra(KEY_HEADER_AND_FOOTER);
            if (headerFooter != null) {
                initViews();
                initListView();
                if (UIUtils.isConnectInternet(this)) {
                    // The 2000 ms timer dismisses the loading dialog even if the page never
                    // finishes, so a slow page cannot hold the screen under it.
                    loadingDialog.show();
                    UIUtils.loadLFTURL(this, webView.getDXHWebView(), headerFooter.getUrl());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }, 2000);
                } else {
                    // Offline, no URL is loaded, so onPageFinished never starts the first comment
                    // fetch; comments then arrive only through pull-to-refresh.
                    UIUtils.showNetInfo(TopNewPreviewActivity.this);
                }
            } else {
                UIUtils.toast("数据异常");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.toast("加载出错");
            finish();
        }

    }

    /**
     * Binds the bottom bar, creates the loading and input dialogs, and wires the keyboard, click
     * and text listeners. It creates the web view last.
     */
    private void initViews() {
        shareButton = (TextView) bind(R.id.tv_share);
        toTopButton = (TextView) bind(R.id.tv_to_top);
        fakeInputBar = (LinearLayout) bind(R.id.layout_fake);
        bottomInput = (EditText) bind(R.id.et_input);
        ((TextView) bind(R.id.tv_praise)).setText(" " + headerFooter.getPraiseCount());
        loadingDialog = UIUtils.getLFTProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Touching outside is disabled, so this runs on a back-key cancel; cancelling the loading
        // dialog leaves the screen entirely.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        // Stays hidden until the list is scrolled down; the scroll listener and
        // scrollListToPosition switch it.
        toTopButton.setVisibility(View.GONE);

        // Inflated without a parent; setInputVisible sets it as the input dialog's content each
        // time the dialog is shown.
        inputDialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.top_new_input_dialog, null);
        editInput = (DxhEditText) inputDialogView.findViewById(R.id.et_input_real);
        sendButton = (TextView) inputDialogView.findViewById(R.id.tv_send);

        //dialog
        initInputDialog();
        //输入框视图的keylistener
        OnKeyEventListener keyListener = new OnKeyEventListener() {
            @Override
            public Boolean onKey(KeyEvent event) {
                boolean result = false;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inputDialog != null && inputDialog.isShowing()) {
                        setInputVisible(false);
                        result = true;
                    }
                }

                return result;
            }
        };
        editInput.setOnKeyEventListener(keyListener);
        //底部假输入框的listener
        bottomInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputVisible(true);
            }
        });
        // Switches the send button's enabled state and background with the text. Text made only of
        // spaces still enables it, but the tv_send case in onClick rejects it after trimming.
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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


        // Must be set before initListView runs, because CommentAdapter receives it as the list
        // header.
        webView = initWebview();
    }

    /**
     * ListViewUtils drives pull-to-refresh and load-more on the RecyclerView. The adapter wraps
     * the shared comments list with the web view as its header.
     */
    public void initListView() {

        commentList = (RecyclerView) bind(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) bind(R.id.recycler_view_frame);
        listViewUtils = new ListViewUtils(this, refreshLayout, commentList);

        commentAdapter = new CommentAdapter(this, comments, R.layout.list_item_top_new_reply, webView);
        listViewUtils.setAdapter(commentAdapter);
        // Scrolling down shows the item title and the to-top button. Whenever the first attached
        // child sits exactly at top 0, both are cleared again, so returning to the top restores
        // the plain title bar.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)
                    if (toTopButton.getVisibility() != View.VISIBLE) {
                        setTitleBarText(TextUtils.isEmpty(headerFooter.getTitle()) ? "" : headerFooter.getTitle());
                        toTopButton.setVisibility(View.VISIBLE);
                    }
                if (recyclerView.getChildAt(0) != null)
                    if (recyclerView.getChildAt(0).getTop() == 0) {
                        setTitleBarText("");
                        toTopButton.setVisibility(View.GONE);
                    }
                super.onScrolled(recyclerView, dx, dy);
            }


            // Picasso requests tagged with DeviceConfig.context are paused while the list settles
            // after a fling, and resumed when it is dragged or idle. Only requests carrying that
            // tag are affected.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(DeviceConfig.context);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // 当屏幕停止滚动，加载图片
                        picasso.resumeTag(DeviceConfig.context);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 当屏幕滚动
                        picasso.resumeTag(DeviceConfig.context);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // 由于用户的操作，屏幕产生惯性滑动，停止加载图片
                        picasso.pauseTag(DeviceConfig.context);
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Refresh always reloads page 1, and onCommentsLoaded then clears the list. Load-more
        // requests loadedPage.
        listViewUtils.addListener(new ListViewUtils.OnDataListener() {
            @Override
            public void onRefresh() {
                TaskExecutor.getInstance().execute(new CommentPageLoader(FIRST_PAGE));
            }

            @Override
            public void onLoadMore() {
                // loadedPage already holds the next page to fetch, which is set in onCommentsLoaded.
                TaskExecutor.getInstance().execute(new CommentPageLoader(loadedPage));
            }
        });
    }

    /**
     * Pauses the analytics session and the web view; onResume resumes both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        webView.onPause();
    }

    /**
     * Builds the header web view with a JS bridge and wrap-content height so it sits inside the
     * list. Its onPageFinished callback is the normal start of the first comment fetch.
     */
    public DXHWebView initWebview() {

        final DXHWebView dxhWebView = new DXHWebView(this);
        dxhWebView.showProgressBar(false);
        dxhWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dxhWebView.addJavascripInterfaceObject(new DXHJSBridge(this, dxhWebView.getDXHWebView()));
        dxhWebView.addDXHWebVeiwClientListener(new DXHWebVeiwClientListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 300 ms after the page finishes, the loading dialog is dismissed and page 1 of
                // the comments is requested if the device is online; offline it only shows the
                // network notice.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (UIUtils.isConnectInternet(TopNewPreviewActivity.this)) {
                            TaskExecutor.getInstance().execute(new CommentPageLoader(FIRST_PAGE));
                        } else {
                            UIUtils.showNetInfo(TopNewPreviewActivity.this);
                        }


                    }
                }, 300);

            }

            // Load errors are not handled here; the 2000 ms timer in onCreate still dismisses the
            // loading dialog.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        return dxhWebView;
    }

    /**
     * Dispatches clicks by view id; tv_send sits inside the input dialog's layout, the other ids
     * are on the activity layout.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Position 0 brings the web view header back to the top, and the title bar and to-top
            // button are reset to match.
            case R.id.tv_to_top:
                scrollListToPosition(0);
                setTitleBarText("");
                toTopButton.setVisibility(View.GONE);
                break;
            // The share summary falls back to the title when the overview is empty; otherwise it
            // is cut to 20 characters, so a 35-character overview shares only its first 20.
            case R.id.tv_share:
                String title = this.headerFooter.getTitle();
                String shareUrl = headerFooter.getShareUrl();
                String overview = headerFooter.getOverview();
                String imgUrl = headerFooter.getImgUrl();
                if (TextUtils.isEmpty(overview))
                    overview = title;
                else
                    overview = (overview.length() > 20) ? overview.substring(0, 20) : overview;
                UIUtils.uMengShare(this, title, overview, imgUrl, shareUrl);
                break;
            // praiseTopNew raises the count locally before its request returns, so the new number
            // is shown at once; if the item is already praised, it is left unchanged.
            case R.id.tv_praise:
                praiseTopNew();
                ((TextView) v).setText(" " + headerFooter.getPraiseCount());
                break;
            // A message of only whitespace shows a toast and clears the field. Otherwise the
            // current reply target is sent, which is reply to the item unless a row tap set it.
            case R.id.tv_send:
                String message = editInput.getText().toString();
                if (TextUtils.isEmpty(message.trim())) {
                    UIUtils.toast("说点什么吧");
                    editInput.setText("");
                    break;
                }
                if (UIUtils.isConnectInternet(this)) {
                    sendComment(message, replyParentId, replyToUserId, replyToUserName);
                } else
                    UIUtils.showNetInfo(this);
                break;
            default:
                break;
        }
    }

    /**
     * Positions above 0 count as scrolled away from the top and show the title and to-top button;
     * position 0 clears them. Callers that also set selectedPosition pass a comments index here.
     */
    private void scrollListToPosition(int position) {
        commentList.scrollToPosition(position);
        if (position > 0) {

            setTitleBarText(TextUtils.isEmpty(headerFooter.getTitle()) ? "" : headerFooter.getTitle());
            toTopButton.setVisibility(View.VISIBLE);
        } else {
            setTitleBarText("");
            toTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the user's id, name and avatar before hiding the input. setInputVisible(false) resets
     * the reply fields, which is why the reply target arrives as parameters captured earlier by
     * onClick. The request goes to TaskExecutor, and the list is updated in runOnUiThread.
     */
    private void sendComment(final String message, final String parentId, final String commentedUserId,
                             final String commentedUserName) {
        final String userId = DataAccessDao.getInstance().getUserInfo().getOpenId();
        final int topNewId = headerFooter.getTopnewid();
        final String nickName = DataAccessDao.getInstance().getUserInfo().getNickName();
        final String userHead = DataAccessDao.getInstance().getUserInfo().getHead();
        setInputVisible(false);

        TaskExecutor.getInstance().execute(new Runnable() {
            // Starts as a failure; it becomes a success only when the response's success flag is
            // true, and only then is the new comment id read. A null response or an exception
            // keeps it a failure, possibly with no message.
            final HttpResult httpResult = new HttpResult();

            {
                httpResult.success = false;
            }

            @Override
            public void run() {
                try {
                    JSONObject result = HttpRequest.getInstance().userComment(userId, topNewId, message, parentId,
                            nickName, commentedUserId, commentedUserName);
                    if (result != null) {
                        httpResult.message = result.getString("message");
                        boolean success = result.getBoolean("success");
                        if (success) {
                            httpResult.success = success;
                            httpResult.id = result.getInt("id");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty name means the input was opened from a row or one of its
                        // replies, so the new reply goes into that row's children. An empty name
                        // means a new top-level comment.
                        boolean replyToReply = !TextUtils.isEmpty(commentedUserName);//为回复2级comment
                        if (httpResult.success) {
                            if (replyToReply) {//回复二级评论
                                TopNewCommentListBean.RowsBean parentComment = comments.get(selectedPosition);
                                TopNewCommentListBean.RowsBean.ChildrenBean commentChildBean = new TopNewCommentListBean
                                        .RowsBean.ChildrenBean();
                                commentChildBean.setContent(message);
                                commentChildBean.setUserName(nickName);
                                commentChildBean.setUserId(userId);
                                commentChildBean.setId(httpResult.id);
                                commentChildBean.setCommentedUserId(commentedUserId);
                                commentChildBean.setCommentedUserName(commentedUserName);
                                if (parentComment.getChildren() == null)
                                    parentComment.setChildren(new ArrayList<TopNewCommentListBean.RowsBean.ChildrenBean>());
                                // Inserted at index 0 and counted, so the next bind shows it as
                                // the row's first reply line.
                                parentComment.getChildren().add(0, commentChildBean);
                                parentComment.setChildrenCount(parentComment.getChildrenCount() + 1);
                                listViewUtils.notifyItemChangedWithoutHeader();
                                scrollListToPosition(selectedPosition);
                            } else {//新增一级评论
                                // Builds the new top-level row locally from the returned id. It
                                // starts with zero replies and zero praise, an isPraise value
                                // other than 1 so it shows unpraised, and a date string that
                                // bindViewHolder shows as is instead of formatting.
                                TopNewCommentListBean.RowsBean comment = new TopNewCommentListBean.RowsBean();
                                comment.setChildrenCount(0);
                                comment.setId(httpResult.id);
                                comment.setContent(message);
                                comment.setPraiseCount(0);
                                comment.setIsPraise(2);
                                comment.setDateTime("刚刚");
                                comment.setUserId(userId);
                                comment.setId(httpResult.id);
                                comment.setHead(userHead);
                                comment.setSource("");
                                comment.setUserName(nickName);
                                // Prepended so the newest comment comes first, then the list
                                // scrolls to position 1.
                                comments.add(0, comment);
                                listViewUtils.notifyItemChangedWithoutHeader();
                                scrollListToPosition(1);
                            }
                        } else {
                            // Uses the server message when present; a network error or an unparsed
                            // response falls back to the generic failure text.
                            if (TextUtils.isEmpty(httpResult.message))
                                UIUtils.toast("评论失败，请重试");
                            else
                                UIUtils.toast(httpResult.message);
                        }

                    }
                });
            }
        });
    }

    /**
     * Does nothing when the item is already praised (isPraise == 1). Otherwise the count and flag
     * change locally at once, so repeated taps cannot raise the count again, while the request
     * runs on TaskExecutor and sets praised only if the server reports success.
     */
    private void praiseTopNew() {
        if (headerFooter.getIsPraise() != 1) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = HttpRequest.getInstance().userPraise(DataAccessDao.getInstance().
                                getUserInfo().getOpenId(), headerFooter.getTopnewid());
                        if (result != null) {
                            AppLogger.log("userPraise", result.get("success") + "");
                            boolean success = result.getBoolean("success");
                            if (success)
                                praised = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            headerFooter.setPraiseCount(headerFooter.getPraiseCount() + 1);
            headerFooter.setIsPraise(1);
        }
    }

    /**
     * After a successful praise, returns RESULT_OK with the item id under "PRAISED_TOP_NEW_ID" so
     * the opener can update its copy; without one, no result is set.
     */
    @Override
    public void onBackPressed() {
        if (praised) {
            Intent intent = new Intent(this, TopNewFragment.class);
            intent.putExtra("PRAISED_TOP_NEW_ID", headerFooter.getTopnewid());
            this.setResult(RESULT_OK, intent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Clears focus from the bottom bar before resuming, so returning to the screen does not leave
     * that field focused.
     */
    @Override
    protected void onResume() {
        if (bottomInput != null)
            bottomInput.clearFocus();
        super.onResume();
        MobclickAgent.onResume(this);
        webView.onResume();
    }

    /**
     * Loader tasks call this, and it posts the work to the main-thread handler before touching the
     * list. Example with maxpage 3: page 1 sets loadedPage to 1, then to 2 with load-more on; page
     * 2 sets it to 3; page 3 leaves 3 < 3 false and turns load-more off. A failed load turns
     * load-more off and shows a toast only for page 1.
     */
    public void onCommentsLoaded(final TopNewCommentListBean data, final int page) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedPage = page;
                listViewUtils.refreshComplete();
                if (data != null && data.isSuccess()) {
                    if (page == FIRST_PAGE)
                        comments.clear();
                    else
                        listViewUtils.loadMoreComplete(true);
                    // Matching rows are found with RowsBean's equals through contains and indexOf.
                    // A row already present is replaced in place with the fresh copy, and a new
                    // row is appended. This matters when a later page repeats rows that shifted
                    // after new comments.
                    for (TopNewCommentListBean.RowsBean rowsBean : data.getRows()) {
                        if (!comments.contains(rowsBean))
                            comments.add(rowsBean);
                        else {//该评论可能点赞了或子评论数量有变化，重新替换该对象
                            int i = comments.indexOf(rowsBean);
                            comments.set(i, rowsBean);
                        }
                    }
                    // A single row triggers a full data-set refresh; otherwise ListViewUtils
                    // refreshes the items apart from the header.
                    if (comments.size() == 1)
                        listViewUtils.notifyDataSetChanged();
                    else
                        listViewUtils.notifyItemChangedWithoutHeader();
                    if (loadedPage < data.getMaxpage()) {
                        loadedPage = page + 1;
                        listViewUtils.setLoadMoreEnable(true);
                    } else {
                        listViewUtils.setLoadMoreEnable(false);
                    }
                } else {//获取评论失败
                    listViewUtils.loadMoreComplete(true);
                    listViewUtils.setLoadMoreEnable(false);
                    if (page == FIRST_PAGE)
                        UIUtils.toast("加载评论失败");
                }
            }
        });
    }

    /**
     * Full-width dialog anchored to the bottom with no decor padding. Every dismissal passes
     * through setInputVisible(false), which resets the reply target. That call dismisses only a
     * dialog that is showing, so the listener does not loop.
     */
    private void initInputDialog() {
        inputDialog = new Dialog(this, R.style.top_new_input_dialog);
        Window window = inputDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setInputVisible(false);
            }
        });
    }

    /**
     * Showing clears the text, sets the default hint and asks for the keyboard now and again after
     * 100 ms. Reply callers therefore set their own hint and target after this call, or the reset
     * would overwrite them. Hiding restores the bottom bar, hides the keyboard and resets the
     * target to "0", "0" and "" (reply to the item).
     */
    private void setInputVisible(boolean visible) {
        if (visible) {
            if (inputDialog != null) {
                inputDialog.show();
                inputDialog.setContentView(inputDialogView);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showSoftInput(editInput);
                    }
                }, 100);
            }
            fakeInputBar.setVisibility(View.GONE);
            editInput.setText("");
            editInput.setHint("我要评论...");
            UIUtils.showSoftInput(editInput);
        } else {
            if (inputDialog != null)
                if (inputDialog.isShowing())
                    inputDialog.dismiss();
            fakeInputBar.setVisibility(View.VISIBLE);
            editInput.clearFocus();
            replyParentId = "0";
            replyToUserId = "0";
            replyToUserName = "";
            UIUtils.hideSoftInput(this);
        }
    }

    /**
     * Removes the client listener before destroying the web view.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.addDXHWebVeiwClientListener(null);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Binds comment rows with the web view as the header. Child views are looked up on every bind,
     * and each bind fills in fresh click listeners that capture the row and its position.
     */
    class CommentAdapter extends BaseRecyclerAdapter {
        /**
         * @param context    上下文
         * @param layoutRes  布局的id
         * @param dataSource 数据的来源
         * @param headerView 有机会添加头部
         */
        public CommentAdapter(Context context, List dataSource, int layoutRes, View headerView) {
            super(context, dataSource, layoutRes, headerView);
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader) {
            return new CommentViewHolder(view, isHeader);
        }

        @Override
        protected void bindViewHolder(final List datas, RecyclerView.ViewHolder viewHolder, final int position) {
            // The same position indexes datas here, and it is later stored in selectedPosition and
            // used with comments.get, so the two must stay the same list.
            final TopNewCommentListBean.RowsBean item = (TopNewCommentListBean.RowsBean) datas.get(position);
            final CommentViewHolder holder = (CommentViewHolder) viewHolder;
            View view = viewHolder.itemView;
            holder.img_userhead = (DxhCircleImageView) view.findViewById(R.id.img_userhead);
            holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_reply_count = (TextView) view.findViewById(R.id.tv_reply_count);
            holder.img_dianzan_count = (TextView) view.findViewById(R.id.img_dianzan_count);
            holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);

            holder.tv_first_comment = (TextView) view.findViewById(R.id.tv_first_comment);
            holder.tv_second_comment = (TextView) view.findViewById(R.id.tv_second_comment);
            holder.tv_view_all_comment = (TextView) view.findViewById(R.id.tv_view_all_comment);

            holder.layout_reply_list = (LinearLayout) view.findViewById(R.id.layout_reply_list);
            // Recycled holders may carry state from another row, so the reply area and all three
            // reply lines are reset before the row's own counts decide what to show.
            if (item.getChildrenCount() > 0)//二级评论显示
                holder.layout_reply_list.setVisibility(View.VISIBLE);
            else
                holder.layout_reply_list.setVisibility(View.GONE);
            holder.tv_first_comment.setVisibility(View.GONE);
            holder.tv_second_comment.setVisibility(View.GONE);
            holder.tv_view_all_comment.setVisibility(View.GONE);

            // The first reply line needs a positive reply count and at least one loaded child. A
            // reply to the row's author reads "name:content" with the name coloured. Otherwise it
            // reads "name, divider, target:content" with both names coloured.
            if (item.getChildrenCount() > 0 && item.getChildren().size() >= 1) {//有子评论
                holder.tv_first_comment.setVisibility(View.VISIBLE);
                TopNewCommentListBean.RowsBean.ChildrenBean childBean0 = item.getChildren().get(0);
                SpannableStringBuilder spannableText;
                if (childBean0.getCommentedUserId().equals(item.getUserId())) {//回复楼主
                    String content0 = UIUtils.hideUserPhoneNo(childBean0.getUserName()) + ":" + childBean0.getContent();
                    spannableText = getSpannableStringBuilder(TopNewPreviewActivity.this,
                            content0, childBean0.getUserName(), R.color.blue_bg);
                } else {//有回复
                    String content0 = UIUtils.hideUserPhoneNo(childBean0.getUserName()) + divider +
                            UIUtils.hideUserPhoneNo(childBean0.getCommentedUserName()) +
                            ":" + childBean0.getContent();
                    spannableText = getSpannableStringBuilder(TopNewPreviewActivity.this,
                            content0, childBean0.getUserName(), childBean0.getCommentedUserName(), divider, R.color.blue_bg);
                }
                holder.tv_first_comment.setText(spannableText);
                // Tapping a reply line opens the input aimed at that reply's author, with the
                // row's id as parent, so sendComment adds the answer into this row at
                // selectedPosition. The hint and target are set after setInputVisible(true), which
                // would otherwise clear them.
                holder.tv_first_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        scrollListToPosition(position);
                        if (position == 0)//显示完区域才点击有效，且如果在第0项中的子回复点了输入框会错位，需要再次滚动一次
                            scrollListToPosition(position + 1);
                        setInputVisible(true);
                        editInput.setHint("回复 " + UIUtils.hideUserPhoneNo(item.getChildren().get(0).getUserName()) + ":");
                        replyParentId = "" + item.getId();
                        replyToUserId = item.getChildren().get(0).getUserId();
                        replyToUserName = item.getChildren().get(0).getUserName();
                    }
                });
            }
            // Same rules as the first line, applied to the child at index 1; it needs at least two
            // loaded children.
            if (item.getChildrenCount() >= 1 && item.getChildren().size() >= 2) {//有子评论
                holder.tv_second_comment.setVisibility(View.VISIBLE);
                TopNewCommentListBean.RowsBean.ChildrenBean childBean1 = item.getChildren().get(1);
                SpannableStringBuilder spannableText1;
                if (childBean1.getCommentedUserId().equals(item.getUserId())) {//回复楼主
                    String content1 = UIUtils.hideUserPhoneNo(childBean1.getUserName()) + ":" + childBean1.getContent();
                    spannableText1 = getSpannableStringBuilder(TopNewPreviewActivity.this,
                            content1, childBean1.getUserName(), R.color.blue_bg);
                } else {//有回复
                    String content1 = UIUtils.hideUserPhoneNo(childBean1.getUserName()) + divider +
                            UIUtils.hideUserPhoneNo(childBean1.getCommentedUserName()) + ":" + childBean1.getContent();
                    spannableText1 = getSpannableStringBuilder(TopNewPreviewActivity.this,
                            content1, childBean1.getUserName(), childBean1.getCommentedUserName(), divider, R.color.blue_bg);
                }
                holder.tv_second_comment.setText(spannableText1);
                holder.tv_second_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        scrollListToPosition(position);
                        if (position == 0)//显示完区域才点击有效，且如果在第0项中的子回复点了输入框会错位，需要再次滚动一次
                            scrollListToPosition(position + 1);
                        setInputVisible(true);
                        editInput.setHint("回复 " + UIUtils.hideUserPhoneNo(item.getChildren().get(1).getUserName()) + ":");
                        replyParentId = "" + item.getId();
                        replyToUserId = item.getChildren().get(1).getUserId();
                        replyToUserName = item.getChildren().get(1).getUserName();
                    }
                });
            }
            holder.layout_reply_list.setVisibility(View.GONE);
            if (item.getChildrenCount() > 0)//二级评论显示
                holder.layout_reply_list.setVisibility(View.VISIBLE);

            // With three or more replies, a "view all" link opens TopNewCommentListActivity with a
            // PcommentBean copy of this row. A RESULT_OK return for REQUEST_CODE_UPDATE_LISTITEM
            // then updates the row at selectedPosition.
            if (item.getChildrenCount() >= 3) {//有更多子评论
                holder.tv_view_all_comment.setVisibility(View.VISIBLE);
                holder.tv_view_all_comment.setText("查看全部" + item.getChildrenCount() + "条回复");
                holder.tv_view_all_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        Intent intent = new Intent(TopNewPreviewActivity.this, TopNewCommentListActivity.class);
                        TopNewCommentDetailBean headerInfo = new TopNewCommentDetailBean();
                        TopNewCommentDetailBean.PcommentBean headers = new TopNewCommentDetailBean.PcommentBean();
                        headers.setIsPraise(item.getIsPraise());
                        headers.setContent(item.getContent());
                        headers.setChildrenCount(item.getChildrenCount());
                        headers.setDateTime(item.getDateTime());
                        headers.setHead(item.getHead());
                        headers.setUserName(item.getUserName());
                        headers.setUserId(item.getUserId());
                        headers.setId(item.getId());
                        headers.setPraiseCount(item.getPraiseCount());
                        headers.setTopNewId(headerFooter.getTopnewid());
                        headerInfo.setPcomment(headers);
                        intent.putExtra("KEY_HEADER_INFO", headerInfo);
                        UIUtils.startLFTActivityForResult(TopNewPreviewActivity.this, intent, REQUEST_CODE_UPDATE_LISTITEM);
                    }
                });
            }

            //赞
            int praiseCount = item.getPraiseCount();
            // Counts of 0 or less show nothing, counts below 10000 show as is, and counts below
            // 10,000,000 show in ten-thousands with integer division: 25,300 gives "2万+". Larger
            // counts show fixed text.
            String praiseString = praiseCount <= 0 ? "" :
                    (praiseCount < 10000 ? "" + praiseCount :
                            ((praiseCount < 10000000) ? (praiseCount / 10000 + "万+") : "数不清"));
            holder.img_dianzan_count.setText(" " + praiseString);
            //点赞状态
            if (item.getIsPraise() == 1)
                holder.img_dianzan_count.setTextColor(TopNewPreviewActivity.this.getResources().getColor(R.color.dxh_red));
            else
                holder.img_dianzan_count.setTextColor(TopNewPreviewActivity.this.getResources().getColor(R.color.grey));
            // Both icons take their bounds from the pressed-state drawable's minimum size, so they
            // fill the same box and the text does not shift when the state changes.
            Drawable dianzanDownDrawable = TopNewPreviewActivity.this.getResources().getDrawable(R.drawable.top_new_dianzan_down);
            dianzanDownDrawable.setBounds(0, 0, dianzanDownDrawable.getMinimumWidth(), dianzanDownDrawable.getMinimumHeight());
            Drawable dianzanDrawable = TopNewPreviewActivity.this.getResources().getDrawable(R.drawable.top_new_dianzan);
            dianzanDrawable.setBounds(0, 0, dianzanDownDrawable.getMinimumWidth(), dianzanDownDrawable.getMinimumHeight());
            if (item.getIsPraise() == 1)
                holder.img_dianzan_count.setCompoundDrawables(dianzanDownDrawable, null, null, null);
            else
                holder.img_dianzan_count.setCompoundDrawables(dianzanDrawable, null, null, null);
            // Needs a network connection and does nothing if the row is already praised. The row's
            // flag and count change locally with a full redraw before the request; the response is
            // only logged, so the local change stays whatever the server returns.
            holder.img_dianzan_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UIUtils.isConnectInternet(TopNewPreviewActivity.this)) {
                        UIUtils.showNetInfo(TopNewPreviewActivity.this);
                        return;
                    }
                    if (item.getIsPraise() == 1)
                        return;
                    item.setIsPraise(1);
                    item.setPraiseCount(item.getPraiseCount() + 1);
                    notifyDataSetChanged();

                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject result = HttpRequest.getInstance().userCommentPraise(DataAccessDao.getInstance().
                                        getUserInfo().getOpenId(), headerFooter.getTopnewid(), "" + item.getId());
                                if (result != null) {
                                    AppLogger.log("userCommentPraise", result.getBoolean("success") + "");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // The user name goes through UIUtils.hideUserPhoneNo before display, just as it does
            // in the reply lines and hints.
            String userName = item.getUserName();
            holder.tv_nickname.setText(UIUtils.hideUserPhoneNo(userName));
            // The avatar is requested only when the row has a head URL.
            if (!TextUtils.isEmpty(item.getHead())) {
                UIUtils.displayImage(TopNewPreviewActivity.this, item.getHead(), holder.img_userhead);
            }

            String time;
            // Rows built by sendComment carry the "just now" text as their date and are shown as
            // is; server dates are formatted as short relative times.
            if (item.getDateTime().startsWith("刚刚"))
                time = item.getDateTime();
            else
                time = TimeUtils.formatRelativeTimeShort(item.getDateTime());

            holder.tv_time.setText(time);
            holder.tv_comment.setText(item.getContent());

            // INVISIBLE keeps the view's space in the layout, so rows with and without replies
            // keep the same layout.
            if (item.getChildrenCount() > 0) {
                holder.tv_reply_count.setVisibility(View.VISIBLE);
                holder.tv_reply_count.setText(item.getChildrenCount() + "条回复");
            } else
                holder.tv_reply_count.setVisibility(View.INVISIBLE);


            // Tapping the avatar or the name opens a reply to the row's own author.
            holder.img_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickUserNameOrHead(position, item);
                }
            });

            holder.tv_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickUserNameOrHead(position, item);
                }
            });
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int viewType) {
            return null;
        }

        /**
         * Every row reports view type 0, so all rows share one layout.
         */
        @Override
        protected int getChildItemViewType(int position) {
            return 0;
        }

        /**
         * Runs on the UI thread: it selects and scrolls to the row, scrolling once more to
         * position 1 when the row is 0. It then opens the input, so the hint and target set after
         * it are not cleared. The reply goes to the row's author under the row's id.
         */
        private void clickUserNameOrHead(final int clickedPosition, final TopNewCommentListBean.RowsBean item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectedPosition = clickedPosition;
                    scrollListToPosition(clickedPosition);
                    if (clickedPosition == 0)//显示完区域才点击有效
                        scrollListToPosition(clickedPosition + 1);
                    setInputVisible(true);
                    editInput.requestFocus();
                    editInput.setHint("回复 " + UIUtils.hideUserPhoneNo(item.getUserName()) + ":");
                    UIUtils.showSoftInput(bottomInput);
                    replyParentId = "" + item.getId();
                    replyToUserId = item.getUserId();
                    replyToUserName = item.getUserName();
                }
            });
        }
    }

    /**
     * Its fields are filled by bindViewHolder on each bind rather than in the constructor.
     */
    class CommentViewHolder extends BaseRecyclerViewHolder {
        DxhCircleImageView img_userhead;
        TextView tv_nickname, tv_time, tv_reply_count, tv_comment;
        TextView img_dianzan_count;
        TextView tv_first_comment, tv_second_comment, tv_view_all_comment;
        LinearLayout layout_reply_list;

        /**
         * @param viewItem   所有子view的父view
         * @param isHeadView 头部需要的无限循环
         */
        public CommentViewHolder(View viewItem, boolean isHeadView) {
            super(viewItem, isHeadView);
        }
    }


    /**
     * Colours [0, userName.length) with colorId and the commentedUserName range that starts after
     * userName plus divider with blue_bg. With a 2-character name, a 2-character divider and a
     * 3-character target, the spans are 0 to 2 and 4 to 7. Content must begin with the name, then
     * the divider, then the target for these ranges to fall on the names.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context,
                                                                   String content, String userName, String commentedUserName, String divider, int colorId) {
        SpannableStringBuilder spannableText = new SpannableStringBuilder(content);
        spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),
                0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int start = userName.length() + divider.length();
        int end = start + commentedUserName.length();
        spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableText;
    }

    /**
     * Colours only the first userName.length characters, which must be the leading name in
     * content. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would take the
     * colour too.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context,
                                                                   String content, String userName, int colorId) {
        SpannableStringBuilder spannableText = new SpannableStringBuilder(content);
        spannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),
                0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableText;
    }

    /**
     * Applies changes made on the full comment list screen to the row at selectedPosition: a
     * returned reply is prepended and counted, and a praise marks the row and adds one. The list
     * is then redrawn in full. The local praised shadows the field, so the item-level praised flag
     * is not changed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPDATE_LISTITEM) {
            TopNewCommentListBean.RowsBean.ChildrenBean commentChildBean = (TopNewCommentListBean.RowsBean.ChildrenBean)
                    data.getSerializableExtra(KEY_COMMENT_LIST_CHILDREN);
            boolean praised = data.getBooleanExtra(KEY_COMMENT_LIST_PRAISE, false);
            if (commentChildBean != null) {
                comments.get(selectedPosition).getChildren().add(0, commentChildBean);
                comments.get(selectedPosition).setChildrenCount(comments.get(selectedPosition).getChildrenCount() + 1);
            }
            if (praised) {
                comments.get(selectedPosition).setIsPraise(1);
                comments.get(selectedPosition).setPraiseCount(comments.get(selectedPosition).getPraiseCount() + 1);
            }
            listViewUtils.notifyDataSetChanged();
        }
    }

    /**
     * A task handed to TaskExecutor that fetches one page of PAGE_SIZE comments. It passes the
     * result to onCommentsLoaded in every case: null on a null response or any exception, which
     * onCommentsLoaded treats as a failed load.
     */
    class CommentPageLoader implements Runnable {

        private int mPage;

        public CommentPageLoader(int page) {
            mPage = page;
        }

        @Override
        public void run() {
            TopNewCommentListBean commentListBean = null;
            try {
                // The comment list request uses the encoded open id, while the send and praise
                // calls pass getOpenId.
                String openId = DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded();
                JSONObject result = HttpRequest.getInstance().getComment(openId, headerFooter.getTopnewid(),
                        PAGE_SIZE, mPage);
                if (result != null) {
                    // The JSON is parsed with fastjson into the bean. A parse error or a null
                    // response leaves the bean null, and onCommentsLoaded treats that as a failed load.
                    commentListBean = JSON.parseObject(result.toString(), TopNewCommentListBean.class);
                }
            } catch (Exception e) {
                commentListBean = null;
                e.printStackTrace();
            }
            onCommentsLoaded(commentListBean, mPage);
        }
    }
}
