/*
 * Base for full-screen popups that list strings and report the one picked. The constructor
 * inflates the content layout, creates a focusable full-screen PopupWindow and calls initViews, so
 * subclass overrides run before the subclass constructor body. setItems then stores the list and
 * calls bindAdapter to build the adapter. Tapping an item records selectedItem, notifies the
 * ItemSelectListener and dismisses; tapping the root view only dismisses. Setters return this for
 * chaining.
 */
package com.renrevex.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import java.util.List;

public abstract class PopupBase {

    protected Context context;
    protected View contentView;
    protected PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected ItemSelectListener itemSelectListener;
    protected List<String> items;
    protected PopupAdapter adapter;
    /**
     * The item factories compare each item's text with this to choose the highlight; it is
     * replaced on each item click or by setSelectedItem.
     */
    protected String selectedItem = "";
    /**
     * Colour of the highlighted item; all other items are drawn black.
     */
    protected int textColor = Color.BLACK;


    public interface ItemSelectListener {
        void onItemSelected(int position, String item);
    }

    public PopupBase(Context context, int contentLayoutId) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(contentLayoutId, null);

        //when click root view , dismiss popup!
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no items the position cannot be mapped, so the listener then gets the
                // previous selectedItem.
                if (items != null) selectedItem = items.get(position);
                if (itemSelectListener != null)
                    itemSelectListener.onItemSelected(position, selectedItem);
                popupWindow.dismiss();
            }
        };
        // Match-parent in both directions, so the window covers the screen and the root view's
        // click handler receives taps that fall outside the list.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, together with outside-touchable, lets touches outside the content
        // dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();

        initViews();
    }


    protected abstract void initViews();

    protected abstract void bindAdapter();

    /**
     * 7.0以前版本，调用showAsDropDown()
     * 7.0即以上版本，调用showAtLocation()
     */

    public PopupBase show(View view) {
        // On N and above the window is placed at x 0, just below the anchor: an anchor at window y
        // 200 that is 48 high puts the popup's top at 248. The cast needs the context to be an
        // Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, location[1] + view.getHeight());
        } else {
            popupWindow.showAsDropDown(view);
        }
        return this;
    }

    public PopupBase setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    public PopupBase setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /**
     * Call after setItems, because adapter is created only in bindAdapter.
     */
    public PopupBase setSelectedItem(String currentItem) {
        this.selectedItem = currentItem;
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Each call creates and attaches a new adapter over the given list, which is held by
     * reference.
     */
    public PopupBase setItems(List<String> list) {
        this.items = list;
        bindAdapter();
        return this;
    }

    public PopupBase setOnItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
        return this;
    }


    interface ItemViewFactory {
        View createView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Reads the outer items list directly, so getCount needs setItems to have run. View creation
     * is delegated to the subclass's factory, and every item id is 0.
     */
    class PopupAdapter extends BaseAdapter {
        private ItemViewFactory factory;

        public PopupAdapter(ItemViewFactory factory) {
            this.factory = factory;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return factory.createView(position, convertView, parent);
        }
    }


}
