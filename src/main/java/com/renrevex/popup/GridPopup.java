/*
 * Shows the popup's string items in a GridView inflated from the grid layout. initViews, called
 * from the PopupBase constructor, finds the grid and attaches the shared item click handler.
 * bindAdapter runs on each setItems and installs a PopupAdapter whose cells come from
 * GridItemViewFactory.
 */
package com.renrevex.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class GridPopup extends PopupBase {

    private GridView gridView;

    public GridPopup(Context context) {
        super(context, PopupResources.LayoutRes.poplist_grid_poplist);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) contentView.findViewById(PopupResources.IdRes.grid_poplist);
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void bindAdapter() {
        adapter = new PopupAdapter(new GridItemViewFactory());
        gridView.setAdapter(adapter);
    }

    /**
     * Builds grid cells, reusing recycled views through a holder stored as the view tag. The cell
     * whose text equals selectedItem gets textColor, the focus background and a visible arrow.
     * Every other cell gets black text, the plain background and a hidden arrow, which must be set
     * each time because reused cells keep their old state.
     */
    class GridItemViewFactory implements ItemViewFactory {

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(context).inflate(PopupResources.LayoutRes.poplist_item_grid_poplist, null);
                holder.title = (TextView) convertView.findViewById(PopupResources.IdRes.tv_item_grid_poplist);
                holder.arrow = (ImageView) convertView.findViewById(PopupResources.IdRes.iv_grid_arrow);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            holder.title.setText(items.get(position));

            if (items.get(position).equals(selectedItem)) {
                holder.title.setTextColor(textColor);
                holder.title.setBackgroundResource(PopupResources.DrawableRes.poplist_shape_grid_item_focus);
                holder.arrow.setVisibility(View.VISIBLE);//显示三角形
            } else {
                holder.title.setTextColor(Color.BLACK);
                holder.title.setBackgroundResource(PopupResources.DrawableRes.poplist_shape_grid_item);
                holder.arrow.setVisibility(View.GONE);//隐藏三角形
            }
            return convertView;
        }

        class GridViewHolder {
            TextView title;
            ImageView arrow;
        }
    }
}
