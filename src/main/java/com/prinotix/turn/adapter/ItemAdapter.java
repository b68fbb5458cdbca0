/*
 * Adapts a list to an AdapterView where each row is inflated from one layout and paired with a
 * holder object built by reflection from a given class. getView inflates only when no recycled
 * view is supplied, keeps the holder as the row's tag, stores the current position in it and hands
 * holder and position to the subclass's bindView. An optional click listener reads the position
 * back from the tag, so clicks on recycled rows report the position they now show.
 */
package com.prinotix.turn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prinotix.turn.adapter.item.ItemHolder;
import com.prinotix.turn.ui.util.TextResolver;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class ItemAdapter extends BaseAdapter
{
  interface ItemClickListener {
    public void onItemClick(int position);
  }

  private Class<?> viewClass;
  private int layoutResId;
  protected LayoutInflater inflater;
  protected List<?> items;
  private ItemClickListener itemClickListener;
  
  /**
   * A null listener leaves the field unset, as the four-argument constructor does.
   */
  public ItemAdapter(Context context, List<?> items, int itemLayoutId, Class<?> viewClass, ItemClickListener itemClickListener)
  {
    inflater = LayoutInflater.from(context);
    this.layoutResId = itemLayoutId;
    this.viewClass = viewClass;
    if (itemClickListener != null) this.itemClickListener = itemClickListener;
    this.items = items;
  }
  
  public ItemAdapter(Context context, List<?> items, int itemLayoutId, Class<?> viewClass)
  {
    inflater = LayoutInflater.from(context);
    this.layoutResId = itemLayoutId;
    this.viewClass = viewClass;
    this.items = items;
  }
  
  /**
   * Only rows inflated after this call get a click handler; rows already created keep whatever
   * they had.
   */
  protected void setItemClickListener(ItemClickListener itemClickListener) {
	  this.itemClickListener = itemClickListener;
  }
  
  @Override
  public Object getItem(int position) {
	  return null;
  }
  
  public int getCount()
  {
    return items.size();
  }
  
  public long getItemId(int position)
  {
    return 0L;
  }
  
  // Instantiates the holder class through its (View) constructor.
  private Object createHolder(View convertView) {
	Object holder = null;
	try {
	  Class<?> viewClazz = Class.forName(this.viewClass.getName());
	  Class<?>[] argsClass = new Class[1];
      argsClass[0] = View.class;
      // getConstructor finds only public constructors, so the holder class needs a public (View)
      // constructor; otherwise the exception is printed and null is returned.
      Constructor<?> cons = viewClazz.getConstructor(argsClass);
      Object[] args = new Object[1];  
      args[0] = convertView;
      holder = cons.newInstance(args);
   } catch(Exception e) {
       e.printStackTrace();
   }
	return holder;
  }
  
  /**
   * viewClass must yield an ItemHolder subclass, since both branches cast the holder to
   * ItemHolder.
   */
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    View row = null;
    Object holder = null;
    if (convertView == null) {
      row = inflater.inflate(layoutResId, null);
      if (this.itemClickListener != null) {
    	  row.setOnClickListener(new View.OnClickListener(){
    	      @Override          
    	      public void onClick(View v) {
    	    	  itemClickListener.onItemClick(((ItemHolder) v.getTag()).position);
    	      }
    	  });
      }
      holder = createHolder(row);
      ((ItemHolder)holder).position = position;
      row.setTag(holder);
    } else {
      row = convertView;
      // A recycled row already carries its holder; only its position is refreshed before binding.
      holder = row.getTag();
      ((ItemHolder)holder).position = position;
    }
    bindView(holder, position);
    
    return row;
  }
  
  protected abstract void bindView(Object holder, int position);
  
  protected String resolveString(String name) {
	  return TextResolver.resolve(name);
  }
  
  public List<?> getItems() {
	  return this.items;
  }
  
  public void setItems(List<?> items) {
	  this.items = items;
  }
}
