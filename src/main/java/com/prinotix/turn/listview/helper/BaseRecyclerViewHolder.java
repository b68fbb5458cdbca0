package com.prinotix.turn.listview.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder of BaseRecyclerAdapter (the flag callers pass marks the header holder).
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
	public BaseRecyclerViewHolder(View itemView, boolean isHeader) {
		super(itemView);
	}
}
