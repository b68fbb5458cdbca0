package com.prinotix.turn.listview.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder of BaseRecyclerAdapter; the flag tells the header holder from the item holders.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
	private boolean isHeader;

	public BaseRecyclerViewHolder(View itemView, boolean isHeader) {
		super(itemView);
		this.isHeader = isHeader;
	}

	public boolean isHeader() {
		return isHeader;
	}
}
