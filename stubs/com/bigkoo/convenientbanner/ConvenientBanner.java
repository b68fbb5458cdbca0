/*
 * Stand-in for the ConvenientBanner library's com.bigkoo.convenientbanner.ConvenientBanner, which
 * can't be had here: a banner that pages through its pages in a support ViewPager (one Holder per
 * page), turns to the next page every interval given to startTurning (from the last back to the
 * first; paused while touched), reports a tap on a page to its OnItemClickListener, and shows a
 * row of page dots (unfocused and focused drawables) at its bottom.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager holds exactly data.size() pages and does not loop, so a swipe stops at the first and
 * last pages. The library's default looping pager instead lets a swipe pass from the last page to
 * the first.
 */
public class ConvenientBanner<T> extends FrameLayout {
	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private CBViewHolderCreator<? extends Holder<T>> holderCreator;
	private List<T> data = new ArrayList<T>();
	private OnItemClickListener onItemClickListener;
	private int[] indicatorIds;
	private long turningTime;
	private boolean turning = false;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (!turning) {
				return;
			}
			int count = data.size();
			if (count > 1) {
				// The wrap to the first page is a smooth scroll backwards. With 3 pages, from page
				// 2 the next page is (2 + 1) % 3 = 0, so the pager slides back across page 1 to
				// page 0, where the library's looping pager keeps moving forward.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(indicator, lp);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	public ConvenientBanner setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> data) {
		this.holderCreator = holderCreator;
		this.data = data == null ? new ArrayList<T>() : data;
		viewPager.setAdapter(new BannerAdapter());
		buildIndicator();
		return this;
	}

	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	/** ids[0]: the dot of the other pages, ids[1]: the dot of the current page. */
	public ConvenientBanner setPageIndicator(int[] ids) {
		indicatorIds = ids;
		buildIndicator();
		return this;
	}

	public ConvenientBanner startTurning(long turningTime) {
		this.turningTime = turningTime;
		turning = true;
		removeCallbacks(turnTask);
		postDelayed(turnTask, turningTime);
		return this;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(turnTask);
		} else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			removeCallbacks(turnTask);
			postDelayed(turnTask, turningTime);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			removeCallbacks(turnTask);
			postDelayed(turnTask, turningTime);
		}
	}

	private void buildIndicator() {
		indicator.removeAllViews();
		if (indicatorIds == null) {
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(3), 0, dp(3), 0);
			indicator.addView(dot);
		}
		showIndicator(viewPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		if (indicatorIds == null) {
			return;
		}
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder<T> holder = holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, data.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
