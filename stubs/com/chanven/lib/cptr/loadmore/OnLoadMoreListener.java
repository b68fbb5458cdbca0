/*
 * Stand-in for the CommonPullToRefresh library's com.chanven.lib.cptr.loadmore.OnLoadMoreListener.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
	void loadMore();
}
