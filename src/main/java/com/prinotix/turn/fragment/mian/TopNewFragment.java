/*
 * Shows a paged news list with pull-to-refresh and load-more, plus a notice-count button in the
 * title bar. Loading runs off the main thread: a TopNewListLoader fetches one page, parses it with
 * fastjson and hands it to onListLoaded. That method moves back to the UI thread to merge rows
 * into items, the list the adapter also reads, and to set nextPage. Ids of rows the user opened
 * are kept in openedIds, restored in onCreateView and saved in onDestroy, so those titles stay
 * grey. onResume reloads the notice count, and a praise reported back from the preview screen is
 * applied in onActivityResult.
 */
package com.prinotix.turn.fragment.mian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.TopNewDetailHeaderFooter;
import com.prinotix.data.dto.TopNewListResultBean;
import com.prinotix.data.dto.TopNewListResultBean.RowsBean;
import com.prinotix.data.dto.TopNewNoticeResultBean;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.data.event.EventBadge;
import com.prinotix.turn.MainTabActivity;
import com.prinotix.turn.activity.ActivityCallbacks;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.topnew.TopNewNoticeListActivity;
import com.prinotix.turn.topnew.TopNewPreviewActivity;
import com.prinotix.turn.util.AppLogger;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.util.TopNewPrefs;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopNewFragment extends Fragment implements ActivityCallbacks {
  /**
   * Page number sent on pull-to-refresh; onListLoaded treats a result for this page as a refresh,
   * clearing items first and toasting on failure.
   */
  private static final int REFRESH_PAGE = 1;
  /**
   * Rows requested per page by TopNewListLoader.
   */
  private static final int PAGE_SIZE = 10;
  /**
   * Extra read in onActivityResult to learn which row the preview screen praised.
   */
  public static final String EXTRA_PRAISED_TOP_NEW_ID = "PRAISED_TOP_NEW_ID";
  /**
   * Request code passed when a row opens the preview screen; onActivityResult acts only on this
   * code.
   */
  public static final int REQUEST_PREVIEW = 0x10;
  RecyclerView recyclerView;
  PtrClassicFrameLayout refreshLayout;
  private Activity activity;
  private View rootView;
  private UserInfo userInfo;
  private ListViewUtils listViewUtils;
  private TopNewAdapter adapter;
  /**
   * Shared with TopNewAdapter, which is built on this same list, so rows merged in onListLoaded
   * appear after notifyDataSetChanged.
   */
  ArrayList<RowsBean> items = new ArrayList<>();
  /**
   * Page that onLoadMore requests; -1 until the first load completes. onListLoaded sets it to the
   * loaded page, then to page + 1 while pages remain, e.g. page 1 with maxpage 3 gives 2.
   */
  private int nextPage = -1;
  /**
   * Ids of rows the user tapped; a repeated tap adds the id again, which is harmless because
   * binding only checks indexOf >= 0.
   */
  List<Integer> openedIds = new ArrayList<>();
  
  // 加载头条时返回的最大sendtime，点击条目时保存
  private String maxSendTime = "";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The activity is cached here and used by every later callback, including the background tasks
    // that post back through runOnUiThread.
    this.activity = getActivity();
    userInfo = DataAccessDao.getInstance().getUserInfo();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_top_new, null);
    // The stored value is a JSON array of integers; when parsing yields null nothing is added, and
    // a parse error is only logged, leaving openedIds empty.
    String ids = TopNewPrefs.getInstance().getOpenedIds(activity);
    try {
      JSONArray jsonArray = JSON.parseArray(ids);
      if (jsonArray != null)
      {
        for (int i = 0; i < jsonArray.size(); i++)
        {
          openedIds.add(jsonArray.getInteger(i));
        }
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    initViews();
   // Publishes the stored unread flag to the TOP_NEW tab badge right away, before the notice
   // request in onResume can update it.
   boolean hasUnread =  TopNewPrefs.getInstance().hasUnread(activity);
    EventBusUtils.postSticky(new EventBadge(MainTabActivity.TabPos.TOP_NEW.ordinal(), hasUnread));
    return rootView;
  }

  private void initViews() {
    TextView title = (TextView) rootView.findViewById(R.id.text_title);
    title.setText("京师头条");

    ImageButton backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
    // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not shift.
    backButton.setVisibility(View.INVISIBLE);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
    refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.recycler_view_frame);
    // Picasso requests tagged with DeviceConfig.context are paused while the list settles after a
    // fling and resumed when it is idle or dragged.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Picasso picasso = Picasso.with(DeviceConfig.context);
        switch (newState) {
          case RecyclerView.SCROLL_STATE_IDLE: //状态一：空闲状态
            picasso.resumeTag(DeviceConfig.context);
            break;

          case RecyclerView.SCROLL_STATE_DRAGGING: //状态二：拖动状态
            picasso.resumeTag(DeviceConfig.context);
            break;

          case RecyclerView.SCROLL_STATE_SETTLING: //状态三：自然滚动状态
          default:
            picasso.pauseTag(DeviceConfig.context);
            break;
        }
        super.onScrollStateChanged(recyclerView, newState);
      }
    });
    // ListViewUtils ties the refresh frame and the RecyclerView together and raises onRefresh /
    // onLoadMore below.
    listViewUtils = new ListViewUtils(activity, refreshLayout, recyclerView);
    adapter = new TopNewAdapter(activity, items);
    listViewUtils.setAdapter(adapter);
    // This listener does nothing; row taps are handled by the contentLayout listener set in
    // bindViewHolder.
    adapter.addItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, List<?> list, int pos) {
      }
    });
    listViewUtils.addListener(new ListViewUtils.OnDataListener() {
      @Override
      public void onRefresh() {
        // A refresh always asks for REFRESH_PAGE, whatever page was last loaded.
        TaskExecutor.getInstance().execute(new TopNewListLoader(REFRESH_PAGE));
      }

      @Override
      public void onLoadMore() {
        TaskExecutor.getInstance().execute(new TopNewListLoader(nextPage));
      }
    });
    // Starts the first load as soon as the views are built.
    listViewUtils.autoRefresh(true);
  }

  // 加载通知消息，拿到结果转到主线程更新显示
  private void loadNotices() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Any failure, or a null response or parse result, is only logged and leaves the button as
        // it was.
        try {
          JSONObject json = HttpRequest.getInstance()
              .notices(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded());
          if (json != null) {
            final TopNewNoticeResultBean result =
                JSON.parseObject(json.toString(), TopNewNoticeResultBean.class);
            if (result != null) {
              // The button is a view, so it is updated on the UI thread.
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showNoticeButton(result);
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

  /**
   * Must run on the UI thread. The count drives three things: the stored unread flag, the tab
   * badge, and the button, hidden at 0 and otherwise labelled with the count, e.g. 3 gives
   * "消息(3)".
   */
  public void showNoticeButton(final TopNewNoticeResultBean result) {
    int count = result.getCount();
    final TextView button = (TextView) rootView.findViewById(R.id.btn_right);
    TopNewPrefs.getInstance().setUnread(activity, count > 0);
    EventBusUtils.postSticky(new EventBadge(MainTabActivity.TabPos.TOP_NEW.ordinal(), count > 0));
    if (count <= 0) {
      button.setVisibility(View.GONE);
    } else {
      button.setVisibility(View.VISIBLE);
      button.setText("消息(" + count + ")");
      button.setBackgroundDrawable(null);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A click hands the whole notice result to the list screen, hides the button, asks the
          // server to clear the notices, and clears the local flag and badge, all without waiting
          // for the server reply.
          Intent intent = new Intent(activity, TopNewNoticeListActivity.class);
          intent.putExtra("KEY_LIST", result);
          UIUtils.startLFTActivity(activity, intent);
          v.setVisibility(View.GONE);
          clearNotices();
          TopNewPrefs.getInstance().clearUnread(activity);
          EventBusUtils.postSticky(new EventBadge(MainTabActivity.TabPos.TOP_NEW.ordinal(), false));
        }
      });
    }
  }

  /**
   * Runs in the background; the server result is only logged on success, and failures are printed
   * and otherwise ignored.
   */
  private void clearNotices() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject json = HttpRequest.getInstance()
              .cleanNotices(DataAccessDao.getInstance().getUserInfo().getOpenId());
          if (json != null) {
            boolean success = json.getBoolean("success");
            if (success) {
              AppLogger.log("cleanNotices", "" + success);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Called from the loader thread. All changes to items, nextPage and the list widgets are posted
   * to the UI thread.
   */
  public void onListLoaded(final TopNewListResultBean result, final int page) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        nextPage = page;
        // The refresh indicator is stopped on success and on failure alike.
        listViewUtils.refreshComplete();
        if (result != null && result.isSuccess()) {
          maxSendTime = result.getMaxSendtime();
          // A refresh replaces the list; any other page finishes the load-more state and appends.
          if (page == REFRESH_PAGE) {
            items.clear();
          } else {
            listViewUtils.loadMoreComplete(true);
          }
          // Rows already present, as judged by RowsBean.equals, are replaced in place, so
          // overlapping pages do not duplicate them.
          for (RowsBean listItem : result.getRows()) {
            if (!items.contains(listItem)) {
              items.add(listItem);
            } else {
              int index = items.indexOf(listItem);
              items.set(index, listItem);
            }
          }
          listViewUtils.notifyDataSetChanged();
          // nextPage equals page here, so more pages load only while page < maxpage; e.g. page 3
          // with maxpage 3 disables load-more and leaves nextPage at 3.
          if (nextPage < result.getMaxpage()) {
            nextPage = page + 1;
            listViewUtils.setLoadMoreEnable(true);
          } else {
            listViewUtils.setLoadMoreEnable(false);
          }
        } else {
          // On failure load-more is turned off; the toast is shown only for a failed refresh, not
          // for a failed later page.
          listViewUtils.loadMoreComplete(true);
          listViewUtils.setLoadMoreEnable(false);
          if (page == REFRESH_PAGE) {
            UIUtils.toast("头条加载失败");
          }
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored.
    if (resultCode != Activity.RESULT_OK) return;
    if (requestCode == REQUEST_PREVIEW) {
      try {
        // -1 is returned when the extra is absent, so only positive ids mark matching rows as
        // praised, with the praise counted.
        int id = data.getIntExtra(EXTRA_PRAISED_TOP_NEW_ID, -1);
        if (id > 0) {
          for (RowsBean bean : items) {
            // Each matching row is updated locally, so the praise shows without reloading the
            // page.
            if (bean.getId() == id) {
              bean.setIsPraise(1);
              bean.setPraiseCount(bean.getPraiseCount() + 1);
            }
          }
          listViewUtils.notifyDataSetChanged();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onDestroy() {
    // Opened ids are written out here, so taps made while the fragment was alive are kept for the
    // next session.
    TopNewPrefs.getInstance().saveOpenedIds(activity, openedIds);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    // Notices are reloaded on every resume, so the count reflects changes made on other screens.
    loadNotices();
    super.onResume();
  }

  @Override public void release() {
    
  }

  /**
   * Scrolls the list back to the top for the tv_to_top view; the rootView check skips clicks that
   * arrive before the views exist.
   */
  @Override public void onClick(View view) {
    if (rootView == null) return;
    switch (view.getId()) {
      case R.id.tv_to_top: {
        listViewUtils.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        break;
      }
    }
  }

  /**
   * Fields are filled in bindViewHolder, not in the constructor; preview1 and preview2 are looked
   * up only for TYPE_TWO rows.
   */
  class TopNewViewHolder extends BaseRecyclerViewHolder {
    public TextView titleView;
    public LinearLayout contentLayout;
    public ImageView hotImage;
    public TextView publishName;
    public ImageView publishIcon;
    public TextView viewCountView;
    public ImageView preview0;
    public ImageView preview1;
    public ImageView preview2;
    public LinearLayout extraLayout;

    public TopNewViewHolder(View itemView, boolean isHeader) {
      super(itemView, isHeader);
    }
  }

  class TopNewAdapter extends BaseRecyclerAdapter {
    private LayoutInflater inflater;

    /**
     * Inflates one of three row templates; any other view type falls back to the template-zero
     * layout.
     */
    @Override protected View getLayoutView(ViewGroup parent, int viewType) {
      View view = null;
      switch (viewType) {
        case TYPE_ZERO:
          view =
              inflater.inflate(R.layout.list_item_top_new_list_template_zero, parent, false);
          break;
        case TYPE_ONE:
          view =
              inflater.inflate(R.layout.list_item_top_new_list_template_one, parent, false);
          break;
        case TYPE_TWO:
          view =
              inflater.inflate(R.layout.list_item_top_new_list_template_two, parent, false);
          break;
        default:
          view =
              inflater.inflate(R.layout.list_item_top_new_list_template_zero, parent, false);
          break;
      }
      return view;
    }

    /**
     * Template numbers map to view types by adding TYPE_ZERO, e.g. template 2 gives 0x22482, which
     * is TYPE_TWO. Other values and null rows give TYPE_ZERO.
     */
    @Override protected int getChildItemViewType(int position) {
      int resultVT = TYPE_ZERO;
      if (items.get(position) != null) {
        int vtype = items.get(position).getTemplate() + TYPE_ZERO;
        if (vtype == TYPE_TWO) {
          resultVT = TYPE_TWO;
        } else if (vtype == TYPE_ONE) {
          resultVT = TYPE_ONE;
        } else {
          resultVT = TYPE_ZERO;
        }
      }

      return resultVT;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader) {
      return new TopNewViewHolder(view, isHeader);
    }

    @Override
    protected void bindViewHolder(List list, RecyclerView.ViewHolder holder, int position) {
      // Views are looked up again on every bind, so the holder fields always match the current
      // itemView.
      final RowsBean row = (RowsBean) list.get(position);
      TopNewViewHolder topNewViewHolder = (TopNewViewHolder) holder;
      View view = topNewViewHolder.itemView;
      topNewViewHolder.titleView = (TextView) view.findViewById(R.id.title);
      topNewViewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
      topNewViewHolder.hotImage = (ImageView) view.findViewById(R.id.img_hot);
      topNewViewHolder.publishName = (TextView) view.findViewById(R.id.tv_publish_name_down);
      topNewViewHolder.publishIcon = (ImageView) view.findViewById(R.id.img_publish_icon_down);
      topNewViewHolder.viewCountView = (TextView) view.findViewById(R.id.tv_view_count_down);
      topNewViewHolder.preview0 = (ImageView) view.findViewById(R.id.img_preview_0);
      topNewViewHolder.preview0 = (ImageView) view.findViewById(R.id.img_preview_0);
      if (row.getTemplate() + TYPE_ZERO == TYPE_TWO) {
        topNewViewHolder.preview1 = (ImageView) view.findViewById(R.id.img_preview_1);
        topNewViewHolder.preview2 = (ImageView) view.findViewById(R.id.img_preview_2);
      }

      // The hot marker shows only when ishot is exactly 1.
      if (row.getIshot() == 1) {
        topNewViewHolder.hotImage.setVisibility(View.VISIBLE);
      } else {
        topNewViewHolder.hotImage.setVisibility(View.GONE);
      }
      UIUtils.displayImage(activity, row.getPressLogo(), topNewViewHolder.publishIcon);
      topNewViewHolder.publishName.setTextSize(13);
      // Press names are cut to 7 characters on template-0 rows and 15 on others; e.g. a
      // 10-character name on template 0 shows its first 7 characters plus "...".
      int length = 15;
      if (row.getTemplate() == 0) {
        length = 7;
      }
      topNewViewHolder.publishName.setText(row.getPressName().length() > length ? (row.getPressName().substring(0, length) + "...") : row.getPressName());
      topNewViewHolder.viewCountView.setTextSize(13);
      // The read count is left blank when it is 0 or less.
      topNewViewHolder.viewCountView.setText(
          row.getBrowseCount() > 0 ? (row.getBrowseCount() + "阅读") : "");
      topNewViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The maxSendTime of the last successful load is saved at tap time, not when the list
          // loads.
          TopNewPrefs.getInstance().saveMaxSendTime(activity, maxSendTime);
          AnalyticsTracker.getInstance(activity).trackEvent("top_new_click_one");
          // Categories 2 and 3 open an external URL keyed by the encoded open id. All other rows
          // open the preview screen for a result and are greyed as opened; the external branch
          // does neither.
          if (row.getCategory() == 2 || row.getCategory() == 3) {
            String clientKey = DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded();
            int id = row.getId();
            UIUtils.loadTopNewExternalUrl(activity, row.getCategory(), clientKey, id, row.getUrl());
          } else {
            Intent intent = new Intent(activity, TopNewPreviewActivity.class);
            TopNewDetailHeaderFooter topNewDetailHeaderFooter =
                new TopNewDetailHeaderFooter();
            topNewDetailHeaderFooter.setPraiseCount(row.getPraiseCount());
            topNewDetailHeaderFooter.setUrl(row.getUrl());
            topNewDetailHeaderFooter.setShareUrl(row.getShareUrl());
            topNewDetailHeaderFooter.setTopnewid(row.getId());
            topNewDetailHeaderFooter.setIsPraise(row.getIsPraise());
            topNewDetailHeaderFooter.setTitle(row.getTitle());
            topNewDetailHeaderFooter.setOverview(row.getOverview());
            // The first preview image becomes the preview screen's header image.
            topNewDetailHeaderFooter.setImgUrl(row.getPreviewimage().get(0));
            intent.putExtra("KEY_HEADER_AND_FOOTER",
                topNewDetailHeaderFooter);

            // The tapped title is greyed at once, without waiting for a rebind. Adding the id to
            // openedIds keeps it grey on later binds and, through onDestroy, across sessions.
            TextView tv = (TextView) v.findViewById(R.id.title);
            tv.setTextColor(activity.getResources().getColor(R.color.grey));
            openedIds.add(row.getId());
            UIUtils.startLFTActivityForResult(activity, intent, REQUEST_PREVIEW);
          }
        }
      });
      topNewViewHolder.titleView.setText(row.getTitle());
      // Titles whose id is in openedIds are drawn grey, others in the normal title colour.
      if (openedIds.indexOf(row.getId()) >= 0) {
        topNewViewHolder.titleView.setTextColor(
            activity.getResources().getColor(R.color.grey));
      } else {
        topNewViewHolder.titleView.setTextColor(
            activity.getResources().getColor(R.color.black_title));
      }
      // preview0 is always loaded; the other two are filled only for TYPE_TWO rows that carry
      // exactly three images.
      UIUtils.displayImage(row.getPreviewimage().get(0), topNewViewHolder.preview0,
          activity);
      if (row.getTemplate() + TYPE_ZERO == TYPE_TWO
          && row.getPreviewimage().size() == 3) {
        UIUtils.displayImage(row.getPreviewimage().get(1), topNewViewHolder.preview1,
            activity);
        UIUtils.displayImage(row.getPreviewimage().get(2), topNewViewHolder.preview2,
            activity);
      }
    }

    public TopNewAdapter(Context context, List data) {
      super(context, data);
      inflater = LayoutInflater.from(context);
    }

    /**
     * Consecutive values, so getChildItemViewType can turn a template number into a type by
     * addition.
     */
    public static final int TYPE_ZERO = 0x22480;
    public static final int TYPE_ONE = 0x22481;
    public static final int TYPE_TWO = 0x22482;
  }

  /**
   * Fetches one page of PAGE_SIZE rows. Any exception or null response leaves resultBean null, and
   * onListLoaded is still called so the indicator stops and the failure branch runs.
   */
  class TopNewListLoader implements Runnable {
    private int page;

    public TopNewListLoader(int page) {
      this.page = page;
    }

    @Override public void run() {
      TopNewListResultBean resultBean = null;
      try {

        UserInfo userInfo = DataAccessDao.getInstance().getUserInfo();
        JSONObject jsonObject = HttpRequest.getInstance()
            .getlist(userInfo.getOpenIdEncoded(), PAGE_SIZE, page);
        if (jsonObject != null) {
          resultBean = JSON.parseObject(jsonObject.toString(), TopNewListResultBean.class);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      onListLoaded(resultBean, page);
    }
  }
}
