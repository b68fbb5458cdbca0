/*
 * Shows the popup's string items in a single-column ListView, the list form of GridPopup:
 * initViews wires the shared click handler from the PopupBase constructor, and bindAdapter
 * attaches a PopupAdapter built on ListItemViewFactory each time items are set.
 */
package com.renrevex.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class ListPopup extends PopupBase {

    private ListView listView;

    public ListPopup(Context context) {
        super(context, PopupResources.LayoutRes.poplist_simple_poplist);
    }


    @Override
    protected void initViews() {
        listView = (ListView) contentView.findViewById(PopupResources.IdRes.list_poplist);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void bindAdapter() {
        adapter = new PopupAdapter(new ListItemViewFactory());
        listView.setAdapter(adapter);
    }

    /**
     * Inflates list rows once and reuses them through the tag holder; the row matching
     * selectedItem uses textColor, and every other row is reset to black so a reused row never
     * keeps the highlight.
     */
    class ListItemViewFactory implements ItemViewFactory {
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = LayoutInflater.from(context).inflate(PopupResources.LayoutRes.poplist_item_simple_poplist, null);
                holder.title = (TextView) convertView.findViewById(PopupResources.IdRes.tv_title_item_poplist);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            holder.title.setText(items.get(position));
            if (items.get(position).equals(selectedItem)) {
                holder.title.setTextColor(textColor);
            } else {
                holder.title.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        class ListViewHolder {
            TextView title;
        }
    }
}
