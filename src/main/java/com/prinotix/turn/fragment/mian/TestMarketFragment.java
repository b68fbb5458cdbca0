/*
 * Shows a paged list of test papers loaded from HttpRequest, with an optional image banner above
 * it. Arguments may carry a grade/subject filter; with a filter the title bar is hidden and no
 * banner is built, and without one the banner is filled from the first page's response.
 * Pull-to-refresh and load-more both go through loadData, which starts a LoadTask, and the shared
 * page counter tells onResult whether it got the first page. The banner is sized in a Handler once
 * Picasso has decoded the first banner image and reported its pixel size.
 */
package com.prinotix.turn.fragment.mian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.util.ScreenUtils;
import com.renrevex.jingshi.R;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dto.TestMarkMainBean;
import com.prinotix.data.dto.TestMarketGradeSubjectBean;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.testmarket.TestMarketMoreActivity;
import com.prinotix.turn.testmarket.TestMarketTestInfoActivity;
import com.prinotix.turn.util.LoadingAsyncTask;
import com.prinotix.turn.util.SubjectResources;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 试卷市场
 */

public class TestMarketFragment extends Fragment implements ActivityCallbacks {
    /**
     * Argument key for a serialized TestMarketGradeSubjectBean.RowsBean that filters the list by
     * grade and subject.
     */
    public static final String GRADE_SUBJECT_KEY = "KEY_GRADE_SUBJECT";
    RelativeLayout titleLayout;
    RecyclerView recyclerView;
    PtrClassicFrameLayout refreshLayout;

    private Activity activity;
    /**
     * This same list instance is handed to the adapter, so onResult only appends to it and then
     * asks listViewUtils to redraw.
     */
    private List<TestMarkMainBean.RowsBean> rows = new ArrayList<>();
    private ListViewUtils listViewUtils;
    private ItemAdapter adapter;
    /**
     * One-based number of the next page to request. loadData sends the current value and then
     * increments it, so during and after a request it is one past the page asked for.
     */
    private int page = 1;
    private LoadTask loadTask;
    /**
     * Stays null when no arguments are given, which is the unfiltered mode with the title bar and
     * banner.
     */
    private TestMarketGradeSubjectBean.RowsBean gradeSubject = null;
    private ConvenientBanner banner;
    /**
     * Set by showBanner and read later by the handler and the banner click listener, which index
     * it by page position.
     */
    private List<TestMarkMainBean.BannerBean> banners;
    private LinearLayout bannerContainer = null;
    /**
     * Pixel size of the first banner image, written inside the Picasso transform just before the
     * handler is signalled.
     */
    private Point bannerSize;
    /**
     * Picasso calls transform on its own worker thread, so the banner layout and page setup are
     * posted to this Handler instead of being done there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<String> bannerImageUris = new ArrayList<String>();
            for (TestMarkMainBean.BannerBean banner : banners) {
                bannerImageUris.add(banner.getSrc());
            }

            int width = bannerSize.x;
            int height = bannerSize.y;

            int screenWidth = ScreenUtils.getScreenWidth(activity);
            // Keeps the image's aspect ratio at full screen width, e.g. a 750x300 image on a 1080
            // px screen gives (1080 / 750) * 300 = 432 px.
            int bannerHeight = (int) ((screenWidth / (float) width) * height);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
            banner.setLayoutParams(lp);
            // Pages flip automatically every 5000 ms.
            banner.startTurning(5000);
            banner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
                                @Override
                                public BannerImageHolder createHolder() {
                                    return new BannerImageHolder();
                                }
                            }, bannerImageUris)
                    .setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            // Positions match banners because bannerImageUris was built from it in
                            // the same order; an empty url does nothing.
                            String url = banners.get(position).getUrl();
                            if (TextUtils.isEmpty(url)) {
                                return;
                            } else {
                                Intent intent = new Intent(getActivity(), DXHWebBrowserAcitivy.class);
                                intent.putExtra("key_dxh_Browser_path", url);
                                startActivity(intent);
                            }
                        }
                    });

            // A single image gets no page indicator.
            if (bannerImageUris.size() > 1) {
                banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
            }
            banner.getViewPager().setPageTransformer(true, new CubeInTransformer());
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast assumes the caller stored a TestMarketGradeSubjectBean.RowsBean under
            // GRADE_SUBJECT_KEY.
            gradeSubject = (TestMarketGradeSubjectBean.RowsBean) bundle.getSerializable(GRADE_SUBJECT_KEY);
        }
    }

    private void loadData() {
        // A load that is still running is cancelled so that a new refresh or load-more replaces
        // it.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask(activity);
        loadTask.setShowDialog(false);
        loadTask.setCancelable(false);
        // Without a filter, grade and subject go to the request as empty strings.
        String grade = "";
        String subject = "";
        if (gradeSubject != null) {
            grade = gradeSubject.getCode() + "";
        }
        if (gradeSubject != null) {
            // The subject code is taken from the first entry of the grade's item list, so that
            // list must not be empty.
            subject = gradeSubject.getItem().get(0).getCode() + "";
        }
        // Post-increment: with page at 1 this sends "1" and leaves page at 2, which is how
        // onResult recognises the first page.
        loadTask.execute(page++ + "", grade, subject);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_market, null);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_test_market_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.recycler_view_frame);

        // With a filter the fragment shows no title bar and no banner.
        if (null != gradeSubject) titleLayout.setVisibility(View.GONE);

        if (null == gradeSubject) createBanner();

        listViewUtils = new ListViewUtils(getContext(), refreshLayout, recyclerView);

        // bannerContainer is null when a filter is set, because createBanner was skipped.
        adapter = new ItemAdapter(getContext(), rows, R.layout.item_test_market, bannerContainer);
        listViewUtils.setAdapter(adapter);
        adapter.addItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder,
                                    List<?> list, int position) {
                Intent intent = new Intent(activity, TestMarketTestInfoActivity.class);
                // Rows in the list are TestMarkMainBean.RowsBean, and the whole bean is passed to
                // the detail screen.
                intent.putExtra("KEY_TEST_INFO", (TestMarkMainBean.RowsBean) list.get(position));
                UIUtils.startLFTActivity(activity, intent);
            }
        });

        listViewUtils.addListener(new ListViewUtils.OnDataListener() {
            @Override
            public void onRefresh() {
                // A refresh loads only while page is 1, that is before the first page has been
                // loaded or after its load was rolled back; otherwise the indicator is just
                // closed.
                if (page == 1)
                    loadData();
                else
                    listViewUtils.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Starts a refresh right away; if it reaches onRefresh while page is still 1, the first
        // page is loaded.
        listViewUtils.autoRefresh(true);
        return rootView;
    }

    private void createBanner() {
        // The banner is wrapped in a LinearLayout container. Its real size is set later in the
        // handler, once the first image's dimensions are known.
        bannerContainer = new LinearLayout(getActivity());
        banner = (ConvenientBanner) LayoutInflater.from(activity)
                .inflate(R.layout.layout_banner, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerContainer.addView(banner, layoutParams);
    }

    private void showBanner(TestMarkMainBean bean) {
        // banner is null in filtered mode, so banner data in the response is ignored.
        if (null == banner) return;
        banners = bean.getBanner();
        List<String> bannerImageUris = new ArrayList<String>();
        for (TestMarkMainBean.BannerBean banner : banners) {
            bannerImageUris.add(banner.getSrc());
        }
        // Only the first image is fetched here, just to learn its size. All images are then loaded
        // page by page by BannerImageHolder.
        if (bannerImageUris.size() != 0) {
            Picasso.with(activity).load(bannerImageUris.get(0))
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            bannerSize = new Point(source.getWidth(), source.getHeight());
                            handler.sendEmptyMessage(0);
                            return source;
                        }

                        @Override
                        public String key() {
                            // A new key on each call keeps Picasso from reusing a cached
                            // transformed result, so transform runs and the handler is signalled
                            // on every load.
                            return "testinfo_paper" + System.currentTimeMillis();
                        }
                    }).fetch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
        // Opens the "more" screen for the right-hand button; other view ids are ignored.
        if (null == activity) return;
        switch (v.getId()) {
            case R.id.btn_right:
                UIUtils.startLFTActivity(activity, TestMarketMoreActivity.class);
                break;
        }
    }

    /**
     * Each banner page is one ImageView, created once and then filled by Picasso from the page's
     * image URL.
     */
    class BannerImageHolder implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            Picasso.with(context).load(data).into(imageView);
        }
    }

    /**
     * 加载最新页
     */
    class LoadTask extends LoadingAsyncTask<String, Integer, TestMarkMainBean> {

        public LoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onNoNetwork() {
            // Without a network no page is requested, so page goes back to it. Ends the refresh
            // and load-more indicators 100 ms later and turns load-more off.
            page--;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != listViewUtils) {
                        listViewUtils.refreshComplete();
                        listViewUtils.setLoadMoreEnable(false);
                    }
                }
            }, 100);
        }

        @Override
        protected TestMarkMainBean doTask(String... params) {
            // The parameter order must match the execute call in loadData: page number, grade
            // code, subject code.
            String pageNumber = params[0];
            String grade = params[1];
            String subject = params[2];
            return HttpRequest.getInstance().getTestMarketMainData(pageNumber, grade, subject);
        }

        @Override
        protected void onStart() {

        }

        @Override
        protected void onResult(TestMarkMainBean result) {
            // Nothing is updated if the list helper does not exist yet.
            if (null != listViewUtils) {
                if (result == null) {
                    listViewUtils.refreshComplete();
                    listViewUtils.setLoadMoreEnable(true);
                    listViewUtils.loadMoreComplete(true);
                    // The page failed, so page goes back to it. The next pull-to-refresh (first
                    // page) or load-more (later pages) then requests it again.
                    page--;
                    return;
                }

                if (result.isSuccess()) {
                    // page equals 2 only after the first page was requested, so this branch also
                    // fills the banner and ends pull-to-refresh.
                    if (page == 2) {
                        showBanner(result);
                        rows.addAll(result.getRows());
                        listViewUtils.notifyDataSetChanged();
                        if (null != listViewUtils) {
                            listViewUtils.refreshComplete();
                            listViewUtils.setLoadMoreEnable(true);
                        }
                    } else {
                        listViewUtils.loadMoreComplete(true);
                        // Because page is already one past the request, this means the requested
                        // page was beyond maxPage. For example, with maxPage 3, asking for page 4
                        // leaves page at 5, and since 5 > 4, load-more is turned off and no rows
                        // are added.
                        if (page > result.getMaxPage() + 1) {
                            listViewUtils.setLoadMoreEnable(false);
                        } else {
                            rows.addAll(result.getRows());
                            listViewUtils.notifyDataSetChanged();
                            listViewUtils.setLoadMoreEnable(true);
                        }
                    }
                } else {
                    // Same rollback as the null case, so a failed page can be requested again.
                    page--;
                    listViewUtils.refreshComplete();
                    listViewUtils.setLoadMoreEnable(true);
                    listViewUtils.loadMoreComplete(true);
                }
            }
        }
    }


    class ItemViewHolder extends BaseRecyclerViewHolder {

        public TextView titleText;
        public TextView gradeText;
        public TextView downCountText;
        public TextView dxhText;
        public ImageView flagImage;


        public ItemViewHolder(View itemView, boolean isHeader) {
            super(itemView, isHeader);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            gradeText = (TextView) itemView.findViewById(R.id.tv_grade);
            downCountText = (TextView) itemView.findViewById(R.id.tv_down_count);
            dxhText = (TextView) itemView.findViewById(R.id.tv_dxh);
            flagImage = (ImageView) itemView.findViewById(R.id.iv_test_market_flag);
        }


    }

    class ItemAdapter extends BaseRecyclerAdapter {

        public ItemAdapter(Context context, List list, int loadItemResId, View view) {
            super(context, list, loadItemResId, view);
        }

        /**
         * 在标题中每段数字的前后插入空格
         */
        private String formatTitle(String title) {
            StringBuilder sb = new StringBuilder(title);
            Pattern p = Pattern.compile("[0-9]+");
            Matcher m = p.matcher(title);
            int count = 0;
            while (m.find()) {
                // Each earlier match has put two spaces into sb, so match offsets from the
                // original title shift by count * 2. For example, "Unit3Test12" becomes "Unit 3
                // Test12" after the first match, and the second match "12" (original 9..11) is
                // placed at 11 and 14, giving "Unit 3 Test 12 ".
                int start = m.start() + count*2;
                sb.insert(start, " ");
                // The +1 accounts for the space just inserted before this match.
                int end = m.end()+1 + count*2;
                sb.insert(end, " ");
                count++;
            }
            return sb.toString();
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View itemView, boolean isHeader) {
            return new ItemViewHolder(itemView, isHeader);
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int type) {
            return null;
        }

        @Override
        protected int getChildItemViewType(int position) {
            return 0;
        }

        @Override
        protected void bindViewHolder(List list, RecyclerView.ViewHolder holder,
                                      int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            TestMarkMainBean.RowsBean bean = (TestMarkMainBean.RowsBean) list.get(position);
            // Titles get spaces around each run of digits.
            itemViewHolder.titleText.setText(formatTitle(bean.getTitle()));
            itemViewHolder.gradeText.setText(bean.getGrade());
            // The download count view is always hidden for these rows.
            itemViewHolder.downCountText.setVisibility(View.GONE);
            itemViewHolder.dxhText.setText("示例编号 " + bean.getDxh());
            // The flag icon is chosen from the row's subject through SubjectResources.
            itemViewHolder.flagImage.setImageResource(SubjectResources.getSubjectFlagIcon(bean.getSubject()));
        }

    }

}
