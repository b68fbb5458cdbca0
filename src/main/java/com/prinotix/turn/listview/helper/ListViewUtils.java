/*
 * Connects a pull-to-refresh frame to its RecyclerView. The constructor gives the list a vertical
 * linear layout and routes the frame's refresh and load-more callbacks to one OnDataListener.
 * Callers set the adapter and the listener, then report results through refreshComplete and
 * loadMoreComplete, which end the frame's indicators.
 */
package com.prinotix.turn.listview.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * 下拉刷新、加载更多的列表帮助类：把下拉刷新框架和其中的RecyclerView连在一起，
 * 刷新和加载更多都交给OnDataListener。
 */
public class ListViewUtils {
	private PtrClassicFrameLayout refreshLayout;
	private RecyclerView recyclerView;
	private BaseRecyclerAdapter adapter;
	private OnDataListener dataListener;

	public interface OnDataListener {
		void onRefresh();

		void onLoadMore();
	}

	public ListViewUtils(Context context, PtrClassicFrameLayout refreshLayout, RecyclerView recyclerView) {
		this.refreshLayout = refreshLayout;
		this.recyclerView = recyclerView;
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Callbacks that fire before addListener is called are dropped instead of failing,
				// so the listener can be registered after construction.
				if (dataListener != null) {
					dataListener.onRefresh();
				}
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				if (dataListener != null) {
					dataListener.onLoadMore();
				}
			}
		});
	}

	public void setAdapter(BaseRecyclerAdapter adapter) {
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);
	}

	public void addListener(OnDataListener listener) {
		// Only one listener is held, and a second call replaces the first.
		this.dataListener = listener;
	}

	public void autoRefresh(boolean atOnce) {
		refreshLayout.autoRefresh(atOnce);
	}

	public void refreshComplete() {
		refreshLayout.refreshComplete();
	}

	public void loadMoreComplete(boolean hasMore) {
		refreshLayout.loadMoreComplete(hasMore);
	}

	public void setLoadMoreEnable(boolean enable) {
		refreshLayout.setLoadMoreEnable(enable);
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 只刷新数据项，不重新绑定头部 */
	public void notifyItemChangedWithoutHeader() {
		if (adapter != null) {
			// Notifies from the first row after the header, for the number of data rows only. With
			// a header and 10 rows the range is (1, 10), so position 0 is left alone.
			adapter.notifyItemRangeChanged(adapter.getHeaderCount(), adapter.getItemCount() - adapter.getHeaderCount());
		}
	}
}
