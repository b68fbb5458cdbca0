/*
 * Stand-in for the CommonPullToRefresh library's com.chanven.lib.cptr.PtrFrameLayout, which can't
 * be had here. It wraps one content view (its first child):
 * - pull to refresh: pulling down while the handler allows it moves the content down under a text
 *   header; let go past the header's height and the refresh begins (handler.onRefreshBegin), the
 *   content held below the header until refreshComplete(). autoRefresh begins one without a pull.
 * - load more: with load-more enabled, scrolling a RecyclerView content to its end calls the
 *   OnLoadMoreListener once, with a footer shown, until loadMoreComplete(hasMore); hasMore false
 *   turns load-more off.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
	private final TextView header;
	private final TextView footer;
	private final int headerHeight;
	private final int touchSlop;
	private View content;
	private PtrDefaultHandler ptrHandler;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean refreshing = false;
	private boolean dragging = false;
	private float downY;
	private float offset = 0;
	private boolean loadMoreEnable = false;
	private boolean loadingMore = false;

	private final Runnable startRefresh = new Runnable() {
		@Override
		public void run() {
			beginRefresh();
		}
	};

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		headerHeight = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is a plain text line here; the library's classic header is its own view with
		// an arrow and a progress spinner beside its text.
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		header.setTranslationY(-headerHeight);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText("加载中...");
		footer.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		footer.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		if (content instanceof RecyclerView) {
			((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					if (dy > 0) {
						checkLoadMore();
					}
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						checkLoadMore();
					}
				}
			});
		}
	}

	public void setPtrHandler(PtrDefaultHandler ptrHandler) {
		this.ptrHandler = ptrHandler;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** Begins a refresh without a pull (every caller asks for it at once). */
	public void autoRefresh(boolean atOnce) {
		removeCallbacks(startRefresh);
		post(startRefresh);
	}

	public void refreshComplete() {
		refreshing = false;
		moveTo(0);
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void loadMoreComplete(boolean hasMore) {
		loadingMore = false;
		footer.setVisibility(View.GONE);
		if (!hasMore) {
			loadMoreEnable = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && ptrHandler != null && content != null && ev.getY() - downY > touchSlop
					&& ptrHandler.checkCanDoRefresh(this, content, header)) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !refreshing && ptrHandler != null && content != null
					&& ev.getY() - downY > touchSlop && ptrHandler.checkCanDoRefresh(this, content, header)) {
				dragging = true;
			}
			if (dragging) {
				moveTo(Math.max(0, (ev.getY() - downY) / 2));
				header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (offset >= headerHeight) {
					beginRefresh();
				} else {
					moveTo(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void beginRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		moveTo(headerHeight);
		header.setText("正在刷新...");
		if (ptrHandler != null) {
			ptrHandler.onRefreshBegin(this);
		}
	}

	private void checkLoadMore() {
		if (loadMoreEnable && !loadingMore && !refreshing && onLoadMoreListener != null
				&& !content.canScrollVertically(1)) {
			loadingMore = true;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.loadMore();
		}
	}

	/**
	 * Sets the offset at once, with no animation; the library's frame scrolls the content and
	 * header to a new offset over time instead.
	 */
	private void moveTo(float y) {
		offset = y;
		if (content != null) {
			content.setTranslationY(y);
		}
		header.setTranslationY(y - headerHeight);
		if (y == 0) {
			header.setText("下拉刷新");
		}
	}
}
