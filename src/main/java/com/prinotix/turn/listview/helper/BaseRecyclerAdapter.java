/*
 * Base RecyclerView adapter that places an optional header view before the rows of one list and
 * leaves holder creation and binding to subclasses. getItemViewType reserves one type for the
 * header and asks getChildItemViewType about rows. onCreateViewHolder reuses the single header
 * view, or inflates a row from getLayoutView or the constructor's layout. onBindViewHolder skips
 * the header.
 */
package com.prinotix.turn.listview.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器：可选的头部 + 数据项。
 * Positions handed to the hooks and to the click listener are indexes into the data list; the
 * header, when there is one, sits at adapter position 0 and is not counted.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Integer.MIN_VALUE marks the header, so getChildItemViewType must not return it, or a row
	 * would be given the header view.
	 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE;

	private Context context;
	private List listData;
	private int itemLayoutRes;
	private View headerView;
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(RecyclerView.ViewHolder holder, List<?> list, int position);
	}

	public BaseRecyclerAdapter(Context context, List listData) {
		this(context, listData, 0, null);
	}

	public BaseRecyclerAdapter(Context context, List listData, View headerView) {
		this(context, listData, 0, headerView);
	}

	public BaseRecyclerAdapter(Context context, List listData, int itemLayoutRes, View headerView) {
		this.context = context;
		this.listData = listData;
		this.itemLayoutRes = itemLayoutRes;
		this.headerView = headerView;
	}

	/** 返回null时使用构造时传入的布局 */
	protected View getLayoutView(ViewGroup parent, int viewType) {
		return null;
	}

	protected int getChildItemViewType(int position) {
		return 0;
	}

	protected abstract RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader);

	protected abstract void bindViewHolder(List list, RecyclerView.ViewHolder holder, int position);

	public void addItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public int getHeaderCount() {
		return headerView == null ? 0 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeaderCount()) {
			return TYPE_HEADER;
		}
		return getChildItemViewType(position - getHeaderCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			// Gives a header that has no layout params full width and content height, so it spans
			// the list.
			if (headerView.getLayoutParams() == null) {
				headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return getViewHolder(headerView, true);
		}
		View view = getLayoutView(parent, viewType);
		if (view == null) {
			// The two shorter constructors leave itemLayoutRes at 0, so subclasses that use them
			// must supply row views through getLayoutView.
			view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
		}
		return getViewHolder(view, false);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_HEADER) {
			return;
		}
		bindViewHolder(listData, holder, position - getHeaderCount());
		if (itemClickListener != null) {
			// A new listener is set on each bind, replacing the one from the holder's previous
			// position.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time rather than at bind time, so it stays
					// correct after inserts or moves. With a header, adapter position 3 is data
					// index 2. NO_POSITION (-1) gives a negative index and the click is skipped.
					int pos = holder.getAdapterPosition() - getHeaderCount();
					if (pos >= 0) {
						itemClickListener.onItemClick(holder, listData, pos);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so only the header, if there is one, is shown.
		return getHeaderCount() + (listData == null ? 0 : listData.size());
	}
}
