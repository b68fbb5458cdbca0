/*
 * Shows a user's two kinds of history in one RecyclerView: question records, paged by page number,
 * and photo logs, paged by a long value passed as a timestamp. Radio tabs swap the list's adapter.
 * Loads run on TaskExecutor worker threads that call HttpRequest and parse the reply with
 * fastjson; UI-thread callbacks then merge the rows into dxhRecords or photoLogs and decide
 * whether load-more stays on. Edit mode, toggled from the right header button, shows checkboxes
 * and bottom buttons; delete and clear send keys to the server and, on success, remove rows
 * locally and leave edit mode. initView must run before switchHistoryType, which uses the helper,
 * adapters and dialog it creates.
 */
package com.prinotix.turn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.lorvaro.wedgit.MessageDialog;
import com.lorvaro.wedgit.TimeUtils;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.api.HttpResult;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.HistoryRecordBean;
import com.prinotix.data.dto.PhotoHistoryResultBean;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查题记录界面;
 */
public class MyHistoryActivity extends ParentActivity {
    RecyclerView recyclerView;
    PtrClassicFrameLayout refreshLayout;
    private ListViewUtils listHelper; // 数据加载帮助类
    private DxhAdapter dxhAdapter;
    private PhotoAdapter photoAdapter;
    Button confirmDelButton;
    Button clearAllButton;
    TextView rightButton;
    MessageDialog actionSheet;
    /**
     * While true, taps toggle an item's check instead of opening it, refresh and load-more do
     * nothing, and row checkboxes are shown.
     */
    private boolean editMode = false;

    /**
     * A reply with at least this many rows counts as a full page and keeps load-more enabled;
     * fewer rows end paging for that tab.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 0;
    ArrayList<HistoryRecordBean.RowsBean> dxhRecords = new ArrayList<HistoryRecordBean.RowsBean>();//查题记录
    ArrayList<PhotoHistoryResultBean.ResultBean.LogsBean> photoLogs = new ArrayList<PhotoHistoryResultBean.ResultBean.LogsBean>();
    RadioButton dxhTagButton;
    RadioButton photoTagButton;
    /**
     * Carries the outcome from deleteDxhHistory's worker thread to its UI step: empty means the
     * deletion is treated as done, and the UI step resets it to empty afterwards.
     */
    String errorMessage = "";
    LinearLayout bottomButtons;
    Dialog progressDialog;
    /**
     * Decides which list, adapter, loading task and delete or clear path the shared listeners and
     * buttons use.
     */
    HISTORYTYPE historyType = HISTORYTYPE.TYPE_DXH;

    /**
     * 当前加载的页面
     */
    private int dxhNextPage = -1;
    /**
     * Both start at -1 and change only when a full page arrives; load-more passes them to the
     * tasks as they stand. Example: page 0 returning 10 rows sets dxhNextPage to 1.
     */
    private long photoNextTimestamp = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        // Must come first, because switchHistoryType needs listHelper, both adapters and
        // progressDialog, which are all created in initView.
        initView();
        switchHistoryType(HISTORYTYPE.TYPE_DXH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the call in onResume so the analytics library sees each period the screen is
        // visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void initView() {
        progressDialog = UIUtils.getLFTProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog, for example with Back, closes the whole screen instead of
        // leaving it with an empty list.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (null != dialogInterface) {
                    dialogInterface.dismiss();
                    MyHistoryActivity.this.finish();
                }
            }
        });
        confirmDelButton = (Button) bind(R.id.btn_confirm_del);
        clearAllButton = (Button) bind(R.id.btn_clear_all);
        rightButton = (TextView) bind(R.id.btn_right);
        setButtonStyle(true, rightButton, R.drawable.del_favor);
        dxhTagButton = (RadioButton) bind(R.id.tv_dxh_tag);
        photoTagButton = (RadioButton) bind(R.id.tv_photo_tag);
        bottomButtons = (LinearLayout) bind(R.id.layout_bottom_btns);
        recyclerView = (RecyclerView) bind(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) bind(R.id.recycler_view_frame);
        listHelper = new ListViewUtils(this,
                refreshLayout, recyclerView);
        // Both adapters use one row layout and hold the activity's own lists, so rows update by
        // changing dxhRecords or photoLogs and then notifying the helper.
        dxhAdapter = new DxhAdapter(this, dxhRecords, R.layout.favorite_listitems, null);
        photoAdapter = new PhotoAdapter(this, photoLogs, R.layout.favorite_listitems, null);
        // The question-record adapter is attached first, matching the TYPE_DXH default of
        // historyType.
        listHelper.setAdapter(dxhAdapter);
        listHelper.addListener(new ListViewUtils.OnDataListener() {//设置监听
            @Override
            public void onRefresh() {
                // In edit mode a pull only stops the spinner, so a reload cannot replace rows
                // while items are checked.
                if (editMode) {
                    listHelper.refreshComplete();
                } else {
                    // Refresh always asks for the first page; the photo task gets FIRST_PAGE (0),
                    // which its callback also treats as the first page and clears the list for.
                    if (historyType.equals(HISTORYTYPE.TYPE_DXH)) {
                        TaskExecutor.getInstance().execute(new DxhHistoryTask(FIRST_PAGE));
                    } else {
                        TaskExecutor.getInstance().execute(new PhotoHistoryTask(FIRST_PAGE));
                    }
                }
            }

            @Override
            public void onLoadMore() {
                if (editMode) {//只能查看不能加载;
                    listHelper.loadMoreComplete(true);
                    listHelper.setLoadMoreEnable(false);
                } else {
                    listHelper.setLoadMoreEnable(true);
                    if (historyType.equals(HISTORYTYPE.TYPE_DXH)) {
                        // Uses the value saved by the last full page; until one arrives this is
                        // still -1.
                        TaskExecutor.getInstance().execute(new DxhHistoryTask(dxhNextPage));
                    } else {
                        TaskExecutor.getInstance().execute(new PhotoHistoryTask(photoNextTimestamp));
                    }
                }
            }
        });
        dxhAdapter.addItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {//添加点击事件
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, List<?> data, int position) {
                HistoryRecordBean.RowsBean item = (HistoryRecordBean.RowsBean) data.get(position);
                if (item != null) {
                    if (editMode) {
                        // Flips the bean's flag and redraws, so the checkbox picks up the new
                        // state in bindViewHolder.
                        item.setChecked(!item.isChecked());
                        listHelper.notifyDataSetChanged();
                    } else {
                        String questId = item.getDxh();
                        Intent intent = new Intent(MyHistoryActivity.this, NewAnswerActivityExt.class);
                        intent.putExtra("questId", questId);
                        startActivity(intent);
                    }

                }
            }
        });
        photoAdapter.addItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {//设置点击事件
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, List<?> data, int position) {//监听事件
                // Reads photoLogs instead of data; they are the same list, since photoLogs is what
                // photoAdapter was built with.
                PhotoHistoryResultBean.ResultBean.LogsBean item = photoLogs.get(position);
                if (editMode) {//如果设置为编辑模式
                    item.setChecked(!item.isChecked());//设置为是否选中
                    listHelper.notifyDataSetChanged();//将设置应用到adapter中
                } else {//查看
                    // Outside edit mode, tapping a log whose recognition failed does nothing.
                    if (item.isSuccess()) {//如果识别成功
                        String questionId = item.getSid();//从当前图片中获得sid
                        Intent intent = new Intent(MyHistoryActivity.this, SnapResultActivityExt.class);//切换到结果界面
                        intent.putExtra("KEY_SNAP_SID", questionId);//传递图像的sid
                        intent.putExtra("KEY_SNAPPIC_PATH", item.getImageUrl());//传递该图像的地址
                        UIUtils.startLFTActivity(MyHistoryActivity.this, intent);
                    }
                }
            }
        });

        listHelper.autoRefresh(true);
    }

    /**
     * Dispatches by view id for back, the two tabs, the right header button and the confirm-delete
     * and clear-all buttons.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_confirm_del://确认删除

                if(historyType.equals(HISTORYTYPE.TYPE_PHOTO)){
                    deletePhotoHistory();
                }else{
                    deleteDxhHistory();
                }
                break;
            case R.id.btn_back://返回
                onBackPressed();
                break;
            case R.id.tv_dxh_tag:
                switchHistoryType(HISTORYTYPE.TYPE_DXH);
                break;
            case R.id.tv_photo_tag:
                switchHistoryType(HISTORYTYPE.TYPE_PHOTO);
                break;
            case R.id.btn_clear_all://删除所有
                showClearAllDialog();
                break;
            case R.id.btn_right:
                // The right header button toggles edit mode only when the current tab has rows; an
                // empty tab shows a toast and stays out of edit mode.
                if (historyType.equals(HISTORYTYPE.TYPE_DXH)) {
                    if (dxhRecords.size() == 0) {
                        UIUtils.toast("");
                        break;
                    }
                } else {
                    if (photoLogs.size() == 0) {
                        UIUtils.toast("");
                        break;
                    }
                }
                if (!editMode) {
                    setEditMode(true);
                    break;
                }
                setEditMode(false);
                break;
            default:
                break;
        }
    }

    private void switchHistoryType(HISTORYTYPE type) {//切换查询类型
        // Leaving edit mode first also unchecks both lists, so a selection never carries over to
        // the other tab.
        setEditMode(false);
        historyType = type;//记录当前查询类型
        if (type.equals(HISTORYTYPE.TYPE_DXH)) {//如果当前查询是查题记录
            dxhTagButton.setTextColor(getResources().getColor(R.color.main_color));//设置字体颜色
            photoTagButton.setTextColor(getResources().getColor(R.color.white));//设置字体颜色
            listHelper.setAdapter(dxhAdapter);//切换到查题适配器
            // Only an empty list is fetched, with the loading dialog shown; a tab that already has
            // rows is just redrawn from memory until the user refreshes.
            if (dxhRecords.size() == 0) {//如果数据为0
                progressDialog.show();
                TaskExecutor.getInstance().execute(new DxhHistoryTask(FIRST_PAGE));
            } else {
                listHelper.notifyDataSetChanged();
            }
        } else {
            photoTagButton.setTextColor(getResources().getColor(R.color.main_color));//设置字体颜色
            dxhTagButton.setTextColor(getResources().getColor(R.color.white));//设置字体颜色
            listHelper.setAdapter(photoAdapter);//切换到图像适配器
            if (photoLogs.size() == 0) {
                progressDialog.show();
                // 0 is the value onPhotoHistoryLoaded treats as the first page, so the list is
                // cleared before the rows are added.
                TaskExecutor.getInstance().execute(new PhotoHistoryTask(0));
            } else {
                listHelper.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a confirmation dialog each time; the middle button clears whichever tab is current
     * when it is pressed, and the left button only closes.
     */
    public void showClearAllDialog() {
        actionSheet = new MessageDialog(MyHistoryActivity.this);
        actionSheet.setTitle(getString(R.string.app_name));
        actionSheet.setContentText("");//设置文本
        actionSheet.setCancelable(true);
        actionSheet.setMidButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.dismiss();
                if (historyType.equals(HISTORYTYPE.TYPE_PHOTO)) {
                    clearPhotoHistory();
                } else {
                    clearDxhHistory();
                }
            }
        });
        actionSheet.setLeftButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.dismiss();
            }
        });
        actionSheet.show();
    }

    /**
     * A known-empty list is rejected locally; otherwise the server call runs on a worker thread
     * and the local list is emptied only when the reply reports success.
     */
    private void clearDxhHistory() {
        if (dxhRecords != null && dxhRecords.size() == 0) {
            UIUtils.toast("历史记录已经是空的了~");
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    final HttpResult result = new HttpResult();
                    try {
                        JSONObject object = HttpRequest.getInstance().clearHistory();
                        if (object != null) {
                            // getBoolean throws when the key is missing, which sends control to
                            // the catch and sets the message.
                            result.success = object.getBoolean("success");
                        } else {
                            result.message = "";
                        }
                    } catch (Exception e) {
                        result.message = "";
                        e.printStackTrace();
                    }

                    // The list and the views are changed on the UI thread, so the outcome is
                    // handed back there.
                    MyHistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.success) {
                                UIUtils.toast("");
                                dxhRecords.clear();

                                listHelper.notifyDataSetChanged();
                                // Also unchecks everything and restores the header button, in case
                                // the clear was started from edit mode.
                                setEditMode(false);
                            } else {
                                UIUtils.toast(result.message);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 删除选中的拍照记录;
     */
    private void deletePhotoHistory(){
        // The server identifies photo logs by timestamp, so the checked logs are reduced to their
        // timestamps.
        final List<Long> ids = new ArrayList<>();
        for(PhotoHistoryResultBean.ResultBean.LogsBean bean:photoLogs){
            if(bean.isChecked()){
                ids.add(bean.getTimestamp());
            }
        }
        // Nothing is sent when no log is checked; the user is asked to pick at least one.
        if(ids.size()==0){
            UIUtils.toast("至少选择一道题目");
        }else{
            TaskExecutor.getInstance().execute( new Runnable() {
                @Override
                public void run() {
                    final HttpResult result = new HttpResult();
                    final List<PhotoHistoryResultBean.ResultBean.LogsBean> deleted = new ArrayList<>();
                    String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
                    try {
                        JSONObject object = HttpRequest.getInstance().deletePhotoHistory(openId, ids);
                        if (object != null) {
                            result.success = object.getBoolean("success");
                            if(result.success){
                                // On success the reply lists the timestamps the server actually
                                // deleted; each one becomes a bean that holds only that timestamp.
                                JSONArray array = object.getJSONArray("result");
                                for(int i=0;i<array.length();i++){
                                    PhotoHistoryResultBean.ResultBean.LogsBean bean = new PhotoHistoryResultBean.ResultBean.LogsBean();
                                    bean.setTimestamp(array.getLong(i));
                                    deleted.add(bean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        result.success = false;
                        e.printStackTrace();
                    }
                    MyHistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.success) {
                                // removeAll matches these timestamp-only beans against photoLogs
                                // through LogsBean's equality, so only logs the server confirmed
                                // are removed.
                                photoLogs.removeAll(deleted);
                                setEditMode(false);
                                listHelper.notifyDataSetChanged();
                                UIUtils.toast("");
                            }else{
                                UIUtils.toast("");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as clearDxhHistory, but with the user's openId and the photo clear endpoint; on
     * failure the toast text stays as initialised.
     */
    private void clearPhotoHistory() {
        if (photoLogs != null && photoLogs.size() == 0) {
            UIUtils.toast("历史记录已经是空的了");
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    final HttpResult result = new HttpResult();
                    String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
                    try {
                        JSONObject object = HttpRequest.getInstance().photoHistoryClear(openId);
                        if (object != null) {
                            result.success = object.getBoolean("success");
                        }
                    } catch (Exception e) {
                        result.success = false;
                        e.printStackTrace();
                    }
                    MyHistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = "";
                            // On success, edit mode is left before the list is emptied;
                            // setEditMode's uncheck loop then runs over rows that are about to go
                            // away.
                            if (result.success) {
                                msg = "";
                                setEditMode(false);
                                photoLogs.clear();
                                listHelper.notifyDataSetChanged();
                            }
                            UIUtils.toast(msg);
                        }
                    });
                }
            });
        }
    }


    /**
     * The whole job, including collecting the selection, runs on the worker thread, and the
     * outcome comes back through the shared errorMessage field instead of a local result.
     */
    private void deleteDxhHistory() {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                String keys = "";
                for (HistoryRecordBean.RowsBean row : dxhRecords) {
                    // Joins the getDxh values of checked rows with commas. Example: rows a, b and
                    // c with a and c checked give keys "a,c".
                    keys = row.isChecked() ? TextUtils.isEmpty(keys) ? row.getDxh() : keys + "," + row.getDxh() : keys;
                }
                if (TextUtils.isEmpty(keys)) {
                    // A non-empty message here means the UI step shows it and removes nothing.
                    errorMessage = "请选择要删除的题目";
                } else {
                    try {
                        JSONObject json = HttpRequest.getInstance().removeHistory(keys);
                        // When json is null, errorMessage keeps its current value, which is empty
                        // after the previous UI step's reset, so the UI step still removes the
                        // checked rows.
                        if (json != null) {
                            boolean success = json.getBoolean("success");
                            if (success) {
                                errorMessage = "";
                            } else {
                                errorMessage = json.getString("message");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "";
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.toast(errorMessage);
                        if (errorMessage.equals("")) {//删除没有错的情况下,只保留选择之外的
                            // The list is rebuilt from the unchecked rows rather than edited while
                            // being iterated.
                            ArrayList<HistoryRecordBean.RowsBean> keptRows = new ArrayList<HistoryRecordBean.RowsBean>();
                            for (HistoryRecordBean.RowsBean row : dxhRecords) {
                                if (!row.isChecked()) {
                                    keptRows.add(row);
                                }
                            }
                            dxhRecords.clear();
                            dxhRecords.addAll(keptRows);
                            listHelper.notifyDataSetChanged();
                            setEditMode(false);
                        }
                        // Resets the shared message so the next deletion starts from empty.
                        errorMessage = "";
                    }
                });
            }
        });
    }

    /**
     * 设置为编辑状态 true 退出编辑状态false
     *
     * @param isEditMode
     */
    public void setEditMode(boolean isEditMode) {
        // The right button's text is cleared first; edit mode keeps it that way, and leaving edit
        // mode puts the delete icon back.
        setButtonStyle(true, rightButton, "");
        if (isEditMode) {
            bottomButtons.setVisibility(View.VISIBLE);
            editMode = true;
        } else {
            setButtonStyle(true, rightButton, R.drawable.del_favor);
            bottomButtons.setVisibility(View.GONE);
            editMode = false;
            uncheckAll();
            // onLoadMore turns paging off while editing, so it is switched back on here.
            listHelper.setLoadMoreEnable(true);
        }

        // Redraws so the row checkboxes appear or disappear with the new mode.
        listHelper.notifyDataSetChanged();
    }

    /**
     * Clears the selection in both lists, whichever tab is shown.
     */
    private void uncheckAll() {
        for (HistoryRecordBean.RowsBean item : dxhRecords) {
            if (item.isChecked()) item.setChecked(false);
        }
        for (PhotoHistoryResultBean.ResultBean.LogsBean item : photoLogs) {
            if (item.isChecked()) item.setChecked(false);
        }
    }

    /**
     * The two tabs: question records, paged by page number, and photo logs, paged by a long value.
     */
    enum HISTORYTYPE {
        TYPE_DXH, TYPE_PHOTO
    }

    /**
     * Called from a worker thread: it always ends the dialog and the pull spinner, then merges the
     * rows or stops paging. A null or unsuccessful record is handled like an empty page.
     */
    public void onDxhHistoryLoaded(final HistoryRecordBean record, final int page) {
        // Posted through handler, so onDestroy can drop it if the screen is already gone.
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog != null) progressDialog.dismiss();
                if (listHelper != null) {
                    listHelper.refreshComplete();

                    if (record != null && record.getRows() != null && record.isSuccess()) {
                        // An empty page stops load-more; only an empty first page tells the user
                        // there are no records.
                        if (record.getRows().size() == 0) {
                            listHelper.loadMoreComplete(true);
                            listHelper.setLoadMoreEnable(false);
                            if (page == FIRST_PAGE) {
                                UIUtils.toast("还没有查题记录");
                            }
                        } else {
                            if (page == FIRST_PAGE) {//首页
                                dxhRecords.clear();
                            } else {
                                listHelper.loadMoreComplete(true);
                            }
                            for (HistoryRecordBean.RowsBean bean : record.getRows()) {
                                // contains uses the bean's equality to skip rows that are already
                                // listed, for example when pages overlap after records change on
                                // the server.
                                if (!dxhRecords.contains(bean)) {
                                    dxhRecords.add(bean);
                                }
                            }
                            listHelper.notifyDataSetChanged();
                            // Example: page 2 returning 10 rows sets dxhNextPage to 3 and keeps
                            // load-more on; 7 rows turn it off and leave dxhNextPage as it was.
                            if (record.getRows().size() >= PAGE_SIZE) {
                                dxhNextPage = page + 1;
                                listHelper.setLoadMoreEnable(true);
                            } else {
                                listHelper.setLoadMoreEnable(false);
                            }
                        }
                    } else {
                        listHelper.loadMoreComplete(true);
                        listHelper.setLoadMoreEnable(false);
                        if (page == FIRST_PAGE) {
                            UIUtils.toast("还没有查题记录");
                        }
                    }
                }
            }
        });
    }

    /**
     * Photo version of onDxhHistoryLoaded, where a timestamp of 0 stands for the first page and
     * the next value is derived from the current one.
     */
    public void onPhotoHistoryLoaded(final PhotoHistoryResultBean result, final long timestamp) {
        // Goes through runOnUiThread rather than handler, so onDestroy's cleanup does not remove
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) progressDialog.dismiss();
                if (listHelper != null) {
                    listHelper.refreshComplete();
                    if (result != null && result.getResult() != null && result.getResult().getLogs() != null && result.isSuccess()) {
                        // An empty page stops load-more but does not return; it falls through, so
                        // an empty first page still clears photoLogs and the tab ends up empty.
                        if (result.getResult().getLogs().size() == 0) {
                            listHelper.loadMoreComplete(true);
                            listHelper.setLoadMoreEnable(false);
                            if (timestamp == 0) {
                                UIUtils.toast("还没有拍照记录");
                            }
                        }
                        if (timestamp == 0) {
                            photoLogs.clear();
                        } else {
                            listHelper.loadMoreComplete(true);
                        }
                        for (PhotoHistoryResultBean.ResultBean.LogsBean bean : result.getResult().getLogs()) {
                            if (!photoLogs.contains(bean)) {//判断是否能够加入photoLogs中
                                photoLogs.add(bean);
                            }
                        }
                        listHelper.notifyDataSetChanged();
                        if (result.getResult().getLogs().size() >= PAGE_SIZE) {
                            // The next request value is the current one plus one. Example: 10 logs
                            // for timestamp 0 give photoNextTimestamp 1, and 10 logs for 1 give 2.
                            photoNextTimestamp = timestamp + 1;
                            listHelper.setLoadMoreEnable(true);
                        } else {
                            listHelper.setLoadMoreEnable(false);
                        }
                    } else {
                        // A null, failed or incomplete reply stops paging; only on the first page
                        // does it also tell the user there is nothing to show.
                        listHelper.loadMoreComplete(true);
                        listHelper.setLoadMoreEnable(false);
                        if (timestamp == 0) {
                            UIUtils.toast("还没有拍照记录");
                        }
                    }

                }
            }
        });
    }

    /**
     * Fetches one page of question records on a worker thread and always reports back, passing
     * null after any exception so the callback can end the loading state.
     */
    class DxhHistoryTask implements Runnable {
        private int page;

        public DxhHistoryTask(int page) {
            this.page = page;
        }

        public void run() {
            HistoryRecordBean historyBean = null;
            try {
                JSONObject object = HttpRequest.getInstance().historyRecord(page, PAGE_SIZE);
                if (object != null) {
                    historyBean = JSON.parseObject(object.toString(), HistoryRecordBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            onDxhHistoryLoaded(historyBean, page);
        }
    }

    /**
     * Fetches photo logs for the given value on a worker thread. The openId is read before the try
     * block, and a failed request or parse passes null to the callback.
     */
    class PhotoHistoryTask implements Runnable {
        private long timestamp;

        public PhotoHistoryTask(long timestamp) {
            this.timestamp = timestamp;
        }

        public void run() {
            String openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
            PhotoHistoryResultBean bean = null;
            try {
                JSONObject object = HttpRequest.getInstance().takePhotoHistory(openId, timestamp);
                bean = object != null ? JSON.parseObject(object.toString(), PhotoHistoryResultBean.class) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPhotoHistoryLoaded(bean, timestamp);
        }
    }


    /**
     * Binds question records to the shared row layout; the holder comes from getViewHolder, and
     * each bind looks up the views again.
     */
    class DxhAdapter extends BaseRecyclerAdapter {
        public DxhAdapter(Context ctx, List list, int itemResId, View headerView) {
            super(ctx, list, itemResId, headerView);
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected int getChildItemViewType(int position) {
            return 0;
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader) {
            return new DxhViewHolder(view, isHeader);
        }

        @Override
        protected void bindViewHolder(List list, RecyclerView.ViewHolder viewHolder, int i) {
            final HistoryRecordBean.RowsBean row = (HistoryRecordBean.RowsBean) list.get(i);
            DxhViewHolder vh = (DxhViewHolder) viewHolder;
            View item = vh.itemView;
            vh.dateText = (TextView) item.findViewById(R.id.text_mydate);
            vh.previewImage = (ImageView) item.findViewById(R.id.preview);
            vh.monthText = (TextView) item.findViewById(R.id.text_month);
            vh.dxhText = (TextView) item.findViewById(R.id.text_dxh);
            vh.checkBox = (CheckBox) item.findViewById(R.id.CheckBox);
            vh.dateText.setText(row.getCheckTime());

            vh.previewImage.setScaleType(ImageView.ScaleType.FIT_START);
            UIUtils.displayImage(MyHistoryActivity.this, row.getPreviewImgPath(), vh.previewImage);
            // The listener is replaced before setChecked, so the value written back goes to this
            // row, and a recycled holder's old listener cannot change the row it used to show.
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    row.setChecked(isChecked);
                }
            });

            vh.checkBox.setChecked(row.isChecked());
            // Checkboxes show only in edit mode; outside it the check state is still set but not
            // visible.
            vh.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            vh.dxhText.setText("" + row.getDxh());
            String date = row.getCheckTime();
            String monthDate = TimeUtils.formatDayPrefix(date);
            // Needs a check time of at least ten characters; those first ten characters are the
            // day key that groups rows under one header.
            String day = date.substring(0, 10);
            vh.monthText.setVisibility(View.GONE);
            vh.monthText.setText(monthDate);
            // The day header shows on the first row and wherever the day key differs from the
            // previous row's, so each run of same-day rows gets one header.
            if (i > 0) {
                // The previous row is read from dxhRecords, which is the same list the adapter
                // binds from.
                final String lastDay = dxhRecords.get(i - 1).getCheckTime().substring(0, 10);
                if (day.equals(lastDay)) {
                    vh.monthText.setVisibility(View.GONE);
                } else {
                    vh.monthText.setVisibility(View.VISIBLE);
                }
            } else {
                vh.monthText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds photo logs to the same row layout, colouring the status text by whether recognition
     * succeeded and grouping rows by day the same way as DxhAdapter.
     */
    class PhotoAdapter extends BaseRecyclerAdapter {
        public PhotoAdapter(Context ctx, List list, int itemResId, View headerView) {
            super(ctx, list, itemResId, headerView);
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected int getChildItemViewType(int position) {
            return 0;
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader) {
            return new PhotoViewHolder(view, isHeader);
        }

        @Override
        protected void bindViewHolder(List list, RecyclerView.ViewHolder viewHolder, int i) {
            PhotoViewHolder vh = (PhotoViewHolder) viewHolder;
            final PhotoHistoryResultBean.ResultBean.LogsBean log = photoLogs.get(i);
            View item = vh.itemView;
            vh.dateText = (TextView) item.findViewById(R.id.text_mydate);
            vh.previewImage = (ImageView) item.findViewById(R.id.preview);
            vh.monthText = (TextView) item.findViewById(R.id.text_month);
            vh.dxhText = (TextView) item.findViewById(R.id.text_dxh);
            vh.checkBox = (CheckBox) item.findViewById(R.id.CheckBox);
            vh.dateText.setText(log.getDate());
            if (log.isSuccess()) {
                vh.dxhText.setTextColor(getResources().getColor(R.color.main_color));
                vh.dxhText.setText("");
            } else {
                vh.dxhText.setTextColor(getResources().getColor(R.color.grey));
                vh.dxhText.setText("");
            }
            vh.monthText.setVisibility(View.GONE);
            String date = log.getDate();
            String monthDate = TimeUtils.formatDayPrefix(date);//格式化日期
            // Same rule as the question list: getDate must have at least ten characters, and the
            // first ten decide whether a day header shows.
            String day = date.substring(0, 10);
            vh.monthText.setText(monthDate);
            if (i > 0) {
                final String lastDay = photoLogs.get(i - 1).getDate().substring(0, 10);
                if (day.equals(lastDay)) {
                    vh.monthText.setVisibility(View.GONE);
                } else {
                    vh.monthText.setVisibility(View.VISIBLE);
                }
            } else {
                vh.monthText.setVisibility(View.VISIBLE);
            }
            // As in DxhAdapter, the listener is set before setChecked so a recycled holder writes
            // only to the log it now shows.
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    log.setChecked(isChecked);
                }
            });
            vh.checkBox.setChecked(log.isChecked());
            vh.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Photo previews are center-cropped, while question previews keep FIT_START.
            vh.previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            UIUtils.displayImage(MyHistoryActivity.this, log.getImageUrl(), vh.previewImage);
        }
    }

    /**
     * Holds the row views, which DxhAdapter.bindViewHolder looks up and stores on each bind.
     */
    class DxhViewHolder extends BaseRecyclerViewHolder {
        TextView dateText, monthText, dxhText;
        ImageView previewImage;
        CheckBox checkBox;

        public DxhViewHolder(View itemView, boolean isHeader) {
            super(itemView, isHeader);
        }
    }

    /**
     * Same fields as DxhViewHolder, used by PhotoAdapter.
     */
    class PhotoViewHolder extends BaseRecyclerViewHolder {
        public TextView dateText, monthText, dxhText;
        public ImageView previewImage;
        public CheckBox checkBox;

        public PhotoViewHolder(View itemView, boolean isHeader) {
            super(itemView, isHeader);
        }
    }

    /**
     * Back first leaves edit mode; only a second press closes the dialog, if it is open, and
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            setEditMode(false);
        } else {
            if (actionSheet != null && actionSheet.isShowing()) {
                actionSheet.dismiss();
            }
            super.onBackPressed();
        }
    }

    /**
     * Drops runnables still queued on handler, so question-record results that arrive after
     * destruction do not touch views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created when the activity object is built, on the main thread, so its posts run on the UI
     * thread; it carries question-record results and is cleared in onDestroy.
     */
    Handler handler = new Handler();
}
