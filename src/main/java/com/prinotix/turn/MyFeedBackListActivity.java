/*
 * Shows a paged list of feedback comments for the `sid` passed in the launching intent. Each item
 * can show an image pager and a praise button. Pull-to-refresh and tab switches call
 * `refreshData`, which always fetches the first page. Load-more calls `loadMoreData`, which
 * fetches `currentPage`. Both run the request on `TaskExecutor` and hand the JSON to
 * `handleResponse`. That method switches to the UI thread, merges rows into `feedbackItems` (the
 * list the adapter renders), moves `currentPage` forward and turns load-more on or off.
 * `initViews` must run before any fetch, because it creates `progressDialog` and `listViewUtils`.
 */
package com.prinotix.turn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.TimeUtils;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.MyFeedBackListItem;
import com.prinotix.data.dto.MyFeedBackListResult;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.prinotix.turn.wedgit.DxhCircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看意见反馈列表
 * 
 *
 */
public class MyFeedBackListActivity extends ParentActivity {
	/**
	 * 每页最多显示多少
	 */
	private final static int PAGE_SIZE = 10;
	private final static int FIRST_PAGE = 1;
	private static String feedbackListUrl = "";
	Dialog progressDialog;
	RecyclerView recyclerView;
	PtrClassicFrameLayout refreshLayout;
	FeedBackAdapter adapter;
	private RelativeLayout headerView;
	private ListViewUtils listViewUtils;
	private RelativeLayout emptyLayout;
	private int screenHeight;
	private int screenWidth;
	private int screenDensityDpi;
	private float screenDensity;
	TextView praiseTab;
	TextView timeTab;
	public enum ORDER_TYPE{createtime,praise_count};
	/**
	 * Static, so the chosen order is shared by every instance of this activity and outlives it.
	 * Its enum name, "createtime" or "praise_count", is sent to the server as the sort parameter.
	 */
	private static ORDER_TYPE sortOrder = ORDER_TYPE.createtime;
	private UserInfo userInfo;
	/**
	 * Only decides which tab `initViews` highlights at startup; later switches go through
	 * `sortOrder`.
	 */
	ORDER_TYPE initialSortOrder = ORDER_TYPE.createtime;

	/**
	 * Backing list handed to the adapter. In the shown code it is changed only on the UI thread,
	 * in `handleResponse` and in the tab cases of `onClick`.
	 */
	private List<MyFeedBackListItem> feedbackItems = new ArrayList<MyFeedBackListItem>();
	/**
	 * Created during field initialisation, which happens on the main thread, so the praise
	 * callbacks use it to get back to the UI thread.
	 */
	Handler handler = new Handler();

	private String sid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feed_back_list);
		// The same `sid` is sent with every list and praise request and is forwarded to
		// `MyFeedBackActivity`.
		sid = getIntent().getStringExtra("sid-for-feedback");
		feedbackListUrl = "http://api.example:9095/LFT-GuidanceLearn/dxhComment/v2.0/selectDxhComments?sid=" + sid + "&rows="
				+ PAGE_SIZE + "&page=";
		userInfo = DataAccessDao.getInstance().getUserInfo();
		loadScreenMetrics();
		initViews();
		// `progressDialog` is only assigned inside `initViews`, so it must not be shown before
		// that call.
		if (UIUtils.isConnectInternet(this)) {
			progressDialog.show();
			listViewUtils.autoRefresh(true);
		} else {
			UIUtils.showNetInfo(this);
		}
	}

	/**
	 * Records the display size in pixels and density. Item binding later uses `screenHeight` to
	 * size the image area.
	 */
	private void loadScreenMetrics(){
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenHeight = metric.heightPixels;   // 屏幕高度（像素）  
		screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
		screenDensityDpi  = metric.densityDpi;  // 屏幕密度dpi 
		screenDensity = metric.density;
	}

	private void initViews() {
		setTitleBarText("天才们的见解");
		headerView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.myfeedback_header, null);
		praiseTab = (TextView) headerView.findViewById(R.id.tv_bypraise);
		timeTab = (TextView) headerView.findViewById(R.id.tv_bytime);
		emptyLayout = (RelativeLayout) bind(R.id.layout_no_feedback);
		recyclerView = (RecyclerView) bind(R.id.listview);
		refreshLayout = (PtrClassicFrameLayout) bind(R.id.recycler_view_frame);

		listViewUtils = new ListViewUtils(this, refreshLayout, recyclerView);
		adapter = new FeedBackAdapter(this, feedbackItems,
				R.layout.my_feedback_listitem_new, headerView);
		listViewUtils.setAdapter(adapter);
		listViewUtils.addListener(new ListViewUtils.OnDataListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		listViewUtils.autoRefresh(true);
		// Highlights the tab matching `initialSortOrder` in `main_color` and greys out the other.
		if(initialSortOrder.equals(ORDER_TYPE.praise_count)){
			praiseTab.performClick();
			timeTab.setTextColor(getResources().getColor(R.color.grey));
			praiseTab.setTextColor(getResources().getColor(R.color.main_color));
		}else{
			timeTab.performClick();
			praiseTab.setTextColor(getResources().getColor(R.color.grey));
			timeTab.setTextColor(getResources().getColor(R.color.main_color));
		}
		// Cancelling the loading dialog does more than hide it: it also finishes the activity.
		progressDialog = UIUtils.getLFTProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
					finish();
				}
			}
		});
	}

	/**
	 * The tab cases act only when the order really changes. They clear the list and notify first,
	 * so old rows vanish at once rather than staying until the async fetch returns.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_goto_feedback:
			Intent intent = new Intent(this, MyFeedBackActivity.class);
			intent.putExtra("sid-for-feedback", sid);
			// Request code 257 must match the check in `onActivityResult`, which reloads the list
			// after a new comment is submitted.
			UIUtils.startLFTActivityForResult(this, intent, 257);
			break;
		case R.id.tv_bytime:
			if(sortOrder != ORDER_TYPE.createtime){
				sortOrder = ORDER_TYPE.createtime;
				praiseTab.setTextColor(getResources().getColor(R.color.grey));
				timeTab.setTextColor(getResources().getColor(R.color.main_color));
				feedbackItems.clear();
				listViewUtils.notifyDataSetChanged();
				refreshData();
			}
			break;
		case R.id.tv_bypraise:
			if(sortOrder != ORDER_TYPE.praise_count){
				sortOrder = ORDER_TYPE.praise_count;
				timeTab.setTextColor(getResources().getColor(R.color.grey));
				praiseTab.setTextColor(getResources().getColor(R.color.main_color));
				feedbackItems.clear();
				listViewUtils.notifyDataSetChanged();
				refreshData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the feedback screen returned `RESULT_OK` for request 257; any other
		// result leaves the list unchanged.
		if(resultCode == RESULT_OK && requestCode == 257){
			refreshData();
		}
	}

	@Override
	public void onBackPressed() {
		// Hands `RESULT_OK` back to the caller whenever the user leaves, so the caller can react
		// to the list having been viewed.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Runs the network call off the UI thread and always asks for `FIRST_PAGE`. `handleResponse`
	 * then clears the list, so a refresh replaces the contents instead of appending.
	 */
	private void refreshData(){
		if (UIUtils.isConnectInternet(this)) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					JSONObject json = HttpRequest.getInstance()
							.selectDxhComments(sid, PAGE_SIZE, FIRST_PAGE,sortOrder.toString());
					// This runs on the worker thread. `handleResponse` sets `currentPage` again on
					// the UI thread from the page value passed to it.
					currentPage = FIRST_PAGE;
					handleResponse(json, FIRST_PAGE);
				}
			});
		} else {
			UIUtils.showNetInfo(this);
		}
	}

	/**
	 * Requests `currentPage`, which `handleResponse` has already moved to the next unfetched page
	 * after the previous successful response.
	 */
	private void loadMoreData(){
		if (UIUtils.isConnectInternet(this)) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					JSONObject json = HttpRequest.getInstance()
							.selectDxhComments(sid, PAGE_SIZE, currentPage,sortOrder.toString());
					handleResponse(json, currentPage);
				}
			});
		} else {
			UIUtils.showNetInfo(this);
		}
	}	

	private int currentPage = 0;
	/**
	 * `pageInHandler` is the page that was requested. On the UI thread it stops the refresh
	 * indicator and sets `currentPage` to that page. It then either reports an error or merges
	 * rows, advances the page and decides whether load-more stays enabled. Any null, unparsable or
	 * unsuccessful response disables load-more.
	 */
	private void handleResponse(final JSONObject json, final int pageInHandler) {
		MyFeedBackListActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				currentPage = pageInHandler;
				listViewUtils.refreshComplete();
				// A null response is a failed request. A toast appears only for the first page; a
				// failed load-more just stops further paging.
				if (json == null) {
					listViewUtils.loadMoreComplete(true);
					listViewUtils.setLoadMoreEnable(false);
					if(pageInHandler == FIRST_PAGE){
						UIUtils.toast("加载数据出错");
					}					
				} else {
					MyFeedBackListResult feedbackListResult = null;
					try {
						// fastjson maps the raw JSON onto `MyFeedBackListResult`. A parse
						// exception leaves the result null, which the next branch handles.
						feedbackListResult = JSON.parseObject(json.toString(),MyFeedBackListResult.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (feedbackListResult == null) {
						listViewUtils.loadMoreComplete(true);
						listViewUtils.setLoadMoreEnable(false);
						UIUtils.toast("解析数据出错");
					} else {
						// Page one replaces the list. Later pages only close the load-more footer
						// and keep the existing rows.
						if(pageInHandler == FIRST_PAGE){
							feedbackItems.clear();							
						}else{
							listViewUtils.loadMoreComplete(true);
						}
						if(feedbackListResult.isSuccess()){
							List<MyFeedBackListItem> rows = feedbackListResult.getRows();
							if(rows != null && rows.size() > 0){
								for(int index = 0;index < rows.size();index++){
									MyFeedBackListItem row = rows.get(index);
									// `contains` uses the item's `equals`, so a row already in the
									// list is skipped. This keeps repeats out when pages overlap.
									if(!feedbackItems.contains(row)){
										feedbackItems.add(row);
									}
								}
							}
							// Example: with `maxPage` 3, a page-1 response sets `currentPage` to 2
							// and keeps load-more on. A page-3 response fails 3 < 3, so load-more
							// turns off and `currentPage` stays 3.
							if(currentPage < feedbackListResult.getMaxPage()){
								currentPage  = pageInHandler + 1;
								listViewUtils.setLoadMoreEnable(true);
							}else{
								listViewUtils.setLoadMoreEnable(false);
							}
						}else{
							listViewUtils.setLoadMoreEnable(false);
						}
						listViewUtils.notifyDataSetChanged();
						// An empty result shows the "no feedback" layout in place of the list,
						// including after a failed or unsuccessful first page that cleared it.
						if(feedbackItems.size() <= 0){
							emptyLayout.setVisibility(View.VISIBLE);
							refreshLayout.setVisibility(View.GONE);
						}else{
							emptyLayout.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Plain field holder for one row. The fields are filled in `bindViewHolder`, not in the
	 * constructor.
	 */
	class FeedBackViewHolder extends BaseRecyclerViewHolder{
		DxhCircleImageView headImage;
		public ViewPager imagePager;
		public LinearLayout dotsLayout;
		TextView contentText;
		TextView nicknameText;
		TextView timeText;
		TextView countText;
		ImageView praiseIcon;	
		FrameLayout imagesLayout;

		public FeedBackViewHolder(View itemView, boolean isHeader) {
			super(itemView, isHeader);
		}

	}		

	/**
	 * Renders `feedbackItems` with the `headerView` holding the sort tabs. Every child item
	 * reports view type 0, so all rows share one layout.
	 */
	class FeedBackAdapter extends BaseRecyclerAdapter{
		private Context context;
		public FeedBackAdapter(Context context, List list,int resource, View headerView) {
			super(context, list, resource, headerView);
			this.context = context;
		}

		@Override
		protected View getLayoutView(ViewGroup viewGroup, int viewType) {
			return null;
		}

		@Override
		protected int getChildItemViewType(int position) {
			return 0;
		}

		@Override
		protected RecyclerView.ViewHolder getViewHolder(View view,boolean isHeader) {
			return new FeedBackViewHolder(view,isHeader);
		}

		@Override
		protected void bindViewHolder(List list,RecyclerView.ViewHolder holder, final int listPosition) {
			final FeedBackViewHolder feedBackViewHolder = (FeedBackViewHolder)holder;
			final MyFeedBackListItem item = (MyFeedBackListItem)list.get(listPosition);
			final View itemView = feedBackViewHolder.itemView;
			feedBackViewHolder.headImage = (DxhCircleImageView)itemView.findViewById(R.id.img_userhead);
			feedBackViewHolder.imagePager = (ViewPager) itemView.findViewById(R.id.pager);
			feedBackViewHolder.dotsLayout = (LinearLayout) itemView.findViewById(R.id.layout_dots);
			feedBackViewHolder.contentText = (TextView) itemView.findViewById(R.id.tv_content);
			feedBackViewHolder.nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
			feedBackViewHolder.timeText = (TextView) itemView.findViewById(R.id.tv_time);
			feedBackViewHolder.countText = (TextView) itemView.findViewById(R.id.tv_count);
			feedBackViewHolder.praiseIcon = (ImageView) itemView.findViewById(R.id.img_dianzan);
			feedBackViewHolder.imagesLayout = (FrameLayout) itemView.findViewById(R.id.layout_imgs);

			// A missing praise count is shown as "0".
			feedBackViewHolder.countText.setText(item.getPraise_count()==null?0+"":item.getPraise_count()+"");
			UIUtils.displayImage(MyFeedBackListActivity.this,item.getHead(), feedBackViewHolder.headImage);
			feedBackViewHolder.contentText.setText(item.getContent());
			feedBackViewHolder.nicknameText.setText(item.getNickname());
			// Shows a relative time when the formatter returns text, and falls back to the raw
			// `createTime` string when it returns null or empty.
			String timeInfo = TimeUtils.formatRelativeTime(item.getCreateTime());
			if(timeInfo!=null && timeInfo.length() > 0){
				feedBackViewHolder.timeText.setText(timeInfo);
			}else{
				feedBackViewHolder.timeText.setText(item.getCreateTime());
			}

			// The image area is a third of the screen height, for example 640 px on a 1920 px tall
			// screen.
			ViewGroup.LayoutParams imgLayoutParams = feedBackViewHolder.imagesLayout.getLayoutParams();
			imgLayoutParams.height = screenHeight/3;
			feedBackViewHolder.imagesLayout.setLayoutParams(imgLayoutParams);
			// `img` is a comma-separated list. Each entry gets its own `ImageView` with its index
			// as tag, so a tap can open the preview at that image.
			if(item.getImg()!=null && item.getImg().length() > 0){
				feedBackViewHolder.imagesLayout.setVisibility(View.VISIBLE);
				feedBackViewHolder.dotsLayout.setVisibility(View.GONE);
				String[] images = item.getImg().split(",");
				final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				String imagesNew = "";
				for(int index = 0;index < images.length;index++){
					String temp = images[index];
					if(index < (images.length - 1)){
						imagesNew += temp + "@80p" +",";
					}else{
						imagesNew += temp + "@80p";
					}
					ImageView img = new ImageView(context);
					img.setTag(index);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setClickable(true);
					// The thumbnail loads the entry with "@30p" appended.
					UIUtils.displayImage(MyFeedBackListActivity.this,images[index]+"@30p", img);
					img.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyFeedBackListActivity.this,ImgPreviewActivity.class);
							// The preview receives every entry with "@80p" appended, e.g. "a,b"
							// becomes "a@80p,b@80p", plus the index of the tapped image.
							intent.putExtra("key-images", item.getImg().replaceAll(",", "@80p,") + "@80p");
							intent.putExtra("key-index",(int)v.getTag());
							UIUtils.startLFTActivity(MyFeedBackListActivity.this, intent);
						}
					});
					imageViews.add(img);
				}
				final ArrayList<ImageView> dotViews = new ArrayList<ImageView>();
		    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		    			ViewGroup.LayoutParams.WRAP_CONTENT,  
		    			ViewGroup.LayoutParams.WRAP_CONTENT); 
		    	// Rows are recycled, so old dots must be removed before new ones are added.
		    	feedBackViewHolder.dotsLayout.removeAllViews();
		    	dotViews.clear();
				// Dots appear only for two or more images; the first dot starts focused to match
				// `setCurrentItem(0)`.
				if(item.getImg()!=null && item.getImg().split(",").length > 1){
					feedBackViewHolder.dotsLayout.setVisibility(View.VISIBLE);
					//小圆点  
					for(int index = 0; index < images.length; index++) {  
						ImageView dotView = new ImageView(context);  
						layoutParams.setMargins(3, 3, 3, 3);  
						dotView.setLayoutParams(layoutParams);  
						dotView.setBackgroundResource(R.drawable.page_indicator_unfocused); 
						if(index == 0){
							dotView.setBackgroundResource(R.drawable.page_indicator_focused); 
						}
						feedBackViewHolder.dotsLayout.addView(dotView);  
						dotViews.add(dotView);
					}  
				}
				ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context,imageViews);  
				feedBackViewHolder.imagePager.setAdapter(pagerAdapter);  
				feedBackViewHolder.imagePager.setCurrentItem(0);  
				// On each page change, every dot except the selected one is set to unfocused and
				// the selected one to focused, so exactly one dot stays highlighted.
				feedBackViewHolder.imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
					@Override
					public void onPageSelected(int position) {  
						//设置小圆点状态  
						for(int index = 0;index < dotViews.size();index++){
							if(index!=position){
								dotViews.get(index).setBackgroundResource(R.drawable.page_indicator_unfocused);
							}
						}
						dotViews.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
					}  
					@Override
					public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
					}
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}else{
				feedBackViewHolder.imagesLayout.setVisibility(View.GONE);
			}
			// 点赞图标
			feedBackViewHolder.praiseIcon.setBackgroundResource(R.drawable.img_myfeedback_dianzan);
			if(item.getIsPraise() == 1){
				feedBackViewHolder.praiseIcon.setBackgroundResource(R.drawable.img_myfeedback_dianzan_down);
			}
			// The praise request runs off the UI thread. An item already praised (`isPraise` 1)
			// sends nothing.
			feedBackViewHolder.praiseIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					TaskExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							if(item.getIsPraise()!=1){
								UserInfo userInfo = DataAccessDao.getInstance().getUserInfo();
								String openid = userInfo.getOpenId();
								JSONObject json = HttpRequest.getInstance().insertDxhCommentPraise(item.getId(), openid);
								try {
									if(json!=null && json.getBoolean("success")){
										// On success it updates the icon and the local item
										// through the main-thread handler. A null count becomes 0
										// before the increment, so the display shows 1. `isPraise`
										// becomes 1, which blocks a repeat request.
										handler.post(new Runnable() {
											@Override
											public void run() {
												v.setBackgroundResource(R.drawable.img_myfeedback_dianzan_down);
												int count = (item.getPraise_count()==null?0:item.getPraise_count())+1;
												item.setPraise_count(count);
												item.setIsPraise(1);
												listViewUtils.notifyDataSetChanged();
											}
										});
									}else{
										// Any other response, or a failed `success` flag, gives a
										// toast; a JSON exception is only printed.
										handler.post(new Runnable() {
											@Override
											public void run() {
												UIUtils.toast("操作失败");
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Pages over `ImageView`s built ahead of time in `bindViewHolder`. The same view objects are
	 * added to and removed from the container rather than inflated per page.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		ArrayList<ImageView> images;
		Context context;

		public ImagePagerAdapter(Context context,ArrayList<ImageView> images) {
			this.context = context;
			this.images = images;
		}

		/**
		 * Removes exactly the view that `instantiateItem` added for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position)); 
		}
		/**
		 * PagerAdapter中不仅要重写instantiateItem方法，还要重写destroyItem方法
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return addImageView(container,position); 
		}

		public View addImageView(ViewGroup container, int position) {
			container.addView(images.get(position)); 
			return images.get(position);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return images == null ? 0 : images.size();
		}
		/**
		 *  返回true标识，当前的View（PagerAdapter）和isViewFromObject传入的View是同一个View
		 *  此时在instantiateItem方法中返回的View直接作为isViewFromObject中的第一个参数
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume of this screen to the Umeng analytics SDK. The two calls are
		// kept in matching lifecycle methods so sessions are timed correctly.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
