/*
 * Shows one publisher's profile screen, a header with logo, name and description above a paged
 * list of that publisher's articles. onCreate reads the publisher extras and runs
 * PressInfoLoadTask on the shared TaskExecutor. Only when that request succeeds does showHeader
 * run on the UI thread; it builds the header and then calls initViews, so the list, its adapter
 * and its paging exist only after the info loads. Refresh and load-more each start a
 * PressHistoryLoadTask, and its result goes back through onPressListLoaded on the main-thread
 * handler. That method changes the rows list the adapter reads and the nextPage counter that the
 * next load-more uses.
 */
package com.prinotix.turn.topnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.PressTopNewListResultBean;
import com.prinotix.data.dto.PublishInfoBean;
import com.prinotix.data.dto.TopNewDetailHeaderFooter;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishInfoActivity extends ParentActivity{

    /**
     * Rows asked for per page request, passed as the page size to getPressHistorylist.
     */
    private static final int PAGE_SIZE=10;
    /**
     * Page number a refresh requests; a result for this page replaces the list instead of adding
     * to it, and only its failure shows a toast.
     */
    private static final int FIRST_PAGE=1;
    /**
     * Callers must supply a non-empty press id under this key or nothing loads; name and logo are
     * used as-is for every row.
     */
    public static final String EXTRA_PRESS_ID="KEY_PRESS_ID";
    public static final String EXTRA_PRESS_NAME="KEY_PRESS_NAME";
    public static final String EXTRA_PRESS_LOGO="KEY_PRESS_LOGO";

    String pressId;
    String pressName;
    String pressLogo;
    RecyclerView recyclerView;
    PtrClassicFrameLayout refreshLayout;
    View headerView;
    TextView toTopView;
    private ListViewUtils listHelper;
    private PressTopNewAdapter adapter;
    /**
     * One list shared by the activity and the adapter (passed in at construction), so changes made
     * in onPressListLoaded show after notifyDataSetChanged.
     */
    ArrayList<PressTopNewListResultBean.RowsBean> rows=new ArrayList<>();

    /**
     * -1 until the first page result arrives; onPressListLoaded sets it to the page just loaded,
     * then to page+1 when more pages remain, and onLoadMore requests it.
     */
    private int nextPage=-1;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_info);

        Intent intent=getIntent();
        pressId=intent.getStringExtra(EXTRA_PRESS_ID);
        pressName=intent.getStringExtra(EXTRA_PRESS_NAME);
        pressLogo=intent.getStringExtra(EXTRA_PRESS_LOGO);

        // With no press id the screen only shows a toast; initViews never runs, so the list is
        // never set up.
        if(TextUtils.isEmpty(pressId)){
            UIUtils.toast("参数异常");
        }else{
            TaskExecutor.getInstance().execute(new PressInfoLoadTask());
        }

    }

    /**
     * Must run after headerView is assigned, because the adapter receives the header view once, at
     * construction.
     */
    private void initViews() {
        toTopView=(TextView) bind(R.id.tv_to_top);
        recyclerView=(RecyclerView) bind(R.id.listview);
        refreshLayout=(PtrClassicFrameLayout)bind(R.id.recycler_view_frame);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pauses Picasso requests tagged with DeviceConfig.context while the list settles
                // after a fling, and resumes them when it is idle or being dragged.
                Picasso picasso=Picasso.with(DeviceConfig.context);
                if(newState==RecyclerView.SCROLL_STATE_IDLE || newState==RecyclerView.SCROLL_STATE_DRAGGING){
                    picasso.resumeTag(DeviceConfig.context);
                }else{
                    picasso.pauseTag(DeviceConfig.context);
                }

                // The to-top button is hidden while scrolling and shown only once scrolling stops
                // with the first visible position at 1 or more; a missing or non-linear layout
                // manager throws, is caught, and leaves it hidden.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    toTopView.setVisibility(View.GONE);
                    try {
                        int position =((LinearLayoutManager) PublishInfoActivity.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if(position>=1) toTopView.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    toTopView.setVisibility(View.GONE);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        listHelper=new ListViewUtils(this,refreshLayout,recyclerView);
        adapter=new PressTopNewAdapter(this,rows,headerView);
        listHelper.setAdapter(adapter);
        listHelper.addListener(new ListViewUtils.OnDataListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, which clears the existing rows
                // when it succeeds.
                TaskExecutor.getInstance().execute(new PressHistoryLoadTask(FIRST_PAGE));
            }

            @Override
            public void onLoadMore() {
                // nextPage was already advanced by the previous successful result.
                TaskExecutor.getInstance().execute(new PressHistoryLoadTask(nextPage));
            }
        });
        // Without a connection no initial load starts, and a network notice is shown instead.
        if(UIUtils.isConnectInternet(this)){
            listHelper.autoRefresh(true);
        }else{
            UIUtils.showNetInfo(this);
        }
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_back:onBackPressed();break;
            case R.id.tv_to_top:{
                // Notifies the adapter, jumps to position 0, and hides the button right away,
                // because no scroll-idle event re-evaluates it.
                listHelper.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                toTopView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics pairs onResume and onPause calls to track time on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on the UI thread after a successful info request; the header is inflated with no parent
     * so the adapter can attach it as its header item.
     */
    private void showHeader(PublishInfoBean infoBean){
        headerView=(RelativeLayout) LayoutInflater.from(PublishInfoActivity.this)
                .inflate(R.layout.list_item_publish_info_header,null);
        ImageView headerIcon = (ImageView)headerView.findViewById(R.id.header_publish_icon);
        TextView headerName = (TextView)headerView.findViewById(R.id.header_tv_publish_name);
        TextView headerAbout = (TextView) headerView.findViewById(R.id.header_tv_description);
        UIUtils.displayImage(PublishInfoActivity.this,
                infoBean.getLogo(),headerIcon);
        headerName.setText(infoBean.getName());
        // Two full-width spaces indent the first line of the description.
        headerAbout.setText("　　"+infoBean.getAbout());
        initViews();
    }

    /**
     * Chooses among three row layouts from each row's template number; unknown templates use the
     * zero layout.
     */
    class PressTopNewAdapter extends BaseRecyclerAdapter{
        // view type = template number + TYPE_TEMPLATE_ZERO
        public static final int TYPE_TEMPLATE_ZERO=140416;
        public static final int TYPE_TEMPLATE_ONE=140417;
        public static final int TYPE_TEMPLATE_TWO=140418;

        private LayoutInflater inflater;
        public PressTopNewAdapter(Context context, List listData, View headerView) {
            super(context, listData, headerView);
            inflater= LayoutInflater.from(context);
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int viewType) {
            View view=null;
            switch (viewType){
                case TYPE_TEMPLATE_ONE:
                    view=inflater.inflate(R.layout.list_item_top_new_list_template_one,parent,false);
                    break;
                case TYPE_TEMPLATE_TWO:
                    view=inflater.inflate(R.layout.list_item_top_new_list_template_two,parent,false);
                    break;
                default:
                    view=inflater.inflate(R.layout.list_item_top_new_list_template_zero,parent,false);
                    break;
            }
            return view;
        }

        @Override
        protected int getChildItemViewType(int position) {
            int type=TYPE_TEMPLATE_ZERO;
            if(rows.get(position)!=null)
                type=(rows.get(position).getTemplate()+TYPE_TEMPLATE_ZERO)==TYPE_TEMPLATE_TWO?TYPE_TEMPLATE_TWO
                    :(rows.get(position).getTemplate()+TYPE_TEMPLATE_ZERO)==TYPE_TEMPLATE_ONE?TYPE_TEMPLATE_ONE
                        :TYPE_TEMPLATE_ZERO;
            return type;
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader) {
            return new TopNewViewHolder(view,isHeader);
        }

        @Override
        protected void bindViewHolder(List listData, RecyclerView.ViewHolder holder, int position) {
            // Views are looked up on every bind; preview1 and preview2 exist only in the
            // template-two layout, so they are looked up only for that template.
            final PressTopNewListResultBean.RowsBean row=(PressTopNewListResultBean.RowsBean) listData.get(position);
            TopNewViewHolder viewHolder=(TopNewViewHolder) holder;
            View view=viewHolder.itemView;

            viewHolder.title=(TextView)view.findViewById(R.id.title);
            viewHolder.contentLayout=(LinearLayout) view.findViewById(R.id.layout_content);
            viewHolder.hotImage=(ImageView)view.findViewById(R.id.img_hot);
            viewHolder.publishNameView=(TextView)view.findViewById(R.id.tv_publish_name_down);
            viewHolder.publishIcon=(ImageView)view.findViewById(R.id.img_publish_icon_down);
            viewHolder.viewCountView=(TextView)view.findViewById(R.id.tv_view_count_down);
            viewHolder.preview0=(ImageView)view.findViewById(R.id.img_preview_0);
            if((row.getTemplate()+TYPE_TEMPLATE_ZERO)==TYPE_TEMPLATE_TWO){
                viewHolder.preview1=(ImageView)view.findViewById(R.id.img_preview_1);
                viewHolder.preview2=(ImageView)view.findViewById(R.id.img_preview_2);
            }

            viewHolder.hotImage.setVisibility(View.VISIBLE);

            // Logo and name come from the intent extras, not the row; a name longer than 7
            // characters is cut, so "ABCDEFGHI" shows as "ABCDEFG...".
            UIUtils.displayImage(PublishInfoActivity.this,pressLogo,viewHolder.publishIcon);
            viewHolder.publishNameView.setTextSize(13);
            viewHolder.publishNameView.setText(pressName.length()>7?(pressName.substring(0,7)+"..."):pressName);
            viewHolder.viewCountView.setTextSize(13);
            // A count of 0 or less shows nothing; 25 shows as "25阅读".
            viewHolder.viewCountView.setText(row.getBrowseCount()>0?(row.getBrowseCount()+"阅读"):"");
            if(row.getIshot()==1){
                viewHolder.hotImage.setVisibility(View.VISIBLE);
            }else{
                viewHolder.hotImage.setVisibility(View.GONE);
            }
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Categories 2 and 3 open the row's URL through UIUtils with the user's
                    // encoded open id and the news id. Other categories copy the row into a
                    // TopNewDetailHeaderFooter and open TopNewPreviewActivity, using the first
                    // preview image as the image URL.
                    if(row.getCategory()==2||row.getCategory()==3){
                        String clientKey=DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded();
                        int newsId=row.getId();
                        UIUtils.loadTopNewExternalUrl(PublishInfoActivity.this,row.getCategory(),clientKey,newsId,row.getUrl());
                    }else {
                        TopNewDetailHeaderFooter header = new TopNewDetailHeaderFooter();
                        header.setPraiseCount(row.getPraiseCount());
                        header.setUrl(row.getUrl());
                        header.setShareUrl(row.getShareUrl());
                        header.setTopnewid(row.getId());
                        header.setIsPraise(row.getIsPraise());
                        header.setTitle(row.getTitle());
                        header.setOverview(row.getOverview());
                        header.setImgUrl(row.getPreviewimage().get(0));
                        Intent intent=new Intent(PublishInfoActivity.this,TopNewPreviewActivity.class);
                        intent.putExtra("KEY_HEADER_AND_FOOTER",header);
                        startActivity(intent);
                    }
                }
            });
            viewHolder.title.setText(row.getTitle());
            // Template 2 needs at least three preview image URLs and the others at least one, or
            // get() throws while binding.
            if(row.getTemplate()==2){
                UIUtils.displayImage(PublishInfoActivity.this,row.getPreviewimage().get(0),viewHolder.preview0);
                UIUtils.displayImage(PublishInfoActivity.this,row.getPreviewimage().get(1),viewHolder.preview1);
                UIUtils.displayImage(PublishInfoActivity.this,row.getPreviewimage().get(2),viewHolder.preview2);
            }else{
                UIUtils.displayImage(PublishInfoActivity.this,row.getPreviewimage().get(0),viewHolder.preview0);
            }
        }
    }
    /**
     * Fields are filled in bindViewHolder on every bind, not in the constructor.
     */
    class TopNewViewHolder extends BaseRecyclerViewHolder{
        public TextView title;
        public LinearLayout contentLayout;
        public ImageView hotImage;
        public TextView publishNameView;
        public ImageView publishIcon;
        public TextView viewCountView;
        public ImageView preview0;
        public ImageView preview1;
        public ImageView preview2;
        public LinearLayout extraLayout;

        public TopNewViewHolder(View itemView, boolean isHeaderOrFooter) {
            super(itemView, isHeaderOrFooter);
        }
    }

    /**
     * Runs on an executor thread and fetches the publisher info using the user's encoded open id.
     * A null response, an unsuccessful result or any exception is only logged or ignored, and the
     * header and list then never appear.
     */
    class PressInfoLoadTask implements Runnable{

        public PressInfoLoadTask() {
        }

        @Override
        public void run() {
            final PublishInfoBean bean;
            try {
                String clientKey= DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded();
                JSONObject jo= HttpRequest.getInstance().getPressInfo(clientKey,pressId);
                if(jo!=null){
                    bean=JSON.parseObject(jo.toString(), PublishInfoBean.class);
                    if(bean.isSuccess()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showHeader(bean);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of the publisher's article history; a null response or any exception
     * becomes a null bean.
     */
    class PressHistoryLoadTask implements Runnable{
        private int page;
        public PressHistoryLoadTask(int page) {
            this.page=page;
        }
        @Override
        public void run() {
            PressTopNewListResultBean bean;
            try {
                String clientKey=DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded();
                JSONObject jo=HttpRequest.getInstance().getPressHistorylist(clientKey,pressId,PAGE_SIZE,page);
                if(jo!=null){
                    bean=JSON.parseObject(jo.toString(),PressTopNewListResultBean.class);
                }else {
                    bean=null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean=null;
            }
            // Always called, even on failure, so the refresh or load-more indicator is stopped; it
            // runs on the worker thread and hops to the UI thread itself.
            onPressListLoaded(bean,page);
        }
    }

    /**
     * Merges one page into rows on the UI thread. The refresh indicator is always stopped. On
     * success, page one clears the list and later pages end the load-more state. On failure,
     * load-more ends and is disabled.
     */
    public void onPressListLoaded(final PressTopNewListResultBean bean, final int page){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set before the success check, so later comparisons use the page just loaded.
                nextPage=page;
                listHelper.refreshComplete();
                if(bean!=null&&bean.isSuccess()){
                    if(page==FIRST_PAGE) rows.clear();
                    else listHelper.loadMoreComplete(true);
                    // A row already present (by RowsBean.equals) is replaced in place instead of
                    // being added twice, so overlapping pages do not duplicate; each check scans
                    // the whole list.
                    for(PressTopNewListResultBean.RowsBean row:bean.getRows()){
                        if(rows.contains(row)){
                            int index=rows.indexOf(row);
                            rows.set(index,row);
                        }else{
                            rows.add(row);
                        }
                    }
                    listHelper.notifyDataSetChanged();
                    // With maxpage 3, loading page 1 sets nextPage to 2 and keeps load-more on;
                    // loading page 3 leaves nextPage at 3 and turns load-more off.
                    if(nextPage<bean.getMaxpage()) {
                        nextPage=page+1;
                        listHelper.setLoadMoreEnable(true);
                    }else listHelper.setLoadMoreEnable(false);
                }else{
                    listHelper.loadMoreComplete(true);
                    listHelper.setLoadMoreEnable(false);
                    // Only a failed refresh gets a toast; a failed load-more just stops further
                    // paging.
                    if(page==FIRST_PAGE) UIUtils.toast("查询失败");
                }
            }
        });
    }
}
