package com.prinotix.turn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bm.library.PhotoView;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgPreviewActivity extends BaseParentActivity {
	public static final String EXTRA_IMAGES = "key-images";
	public static final String EXTRA_INDEX = "key-index";
	ViewPager viewPager;
	String[] imageUrls;
	List<PhotoView> photoViews;	
	int currentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_my_feed_back_img_preview);
		// Without a network the screen closes at once when an image is a URL; local files need none.
		if (!UIUtils.isConnectInternet(this) && ("," + getIntent().getStringExtra(EXTRA_IMAGES)).contains(",http")) {
			UIUtils.toastCheckNetwork();
			this.finish();
			return;
		} else {
			photoViews = new ArrayList<PhotoView>();
			Intent intent=getIntent();
			String images=intent.getStringExtra(EXTRA_IMAGES);
			// Entries are split on commas, so a path that itself contains a comma would be cut
			// into two pages.
			imageUrls=images.split(",");
			// A missing index gives -1, which leaves the pager on its first page.
			currentIndex=intent.getIntExtra(EXTRA_INDEX, -1);
			viewPager=(ViewPager) findViewById(R.id.viewPager);
			viewPager.setAdapter(new PreviewPagerAdapter(this));
			if(currentIndex>=0){
				viewPager.setCurrentItem(currentIndex);
			}
			
			
		}
		
		

	}

	
	class PreviewPagerAdapter extends PagerAdapter {

		public PreviewPagerAdapter(Context context) {
			this.context=context;
		}
		
		Context context;
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// photoViews holds only the pages the pager currently keeps alive; each is added when
			// created and removed here.
			photoViews.remove(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container,position);
		}
		
		public View createPhotoView(ViewGroup container,int position){
			PhotoView photoView=new PhotoView(context);
			photoView.enable();
			photoViews.add(photoView);
			if (imageUrls[position].startsWith("http")) {
				UIUtils.displayImage(ImgPreviewActivity.this, imageUrls[position], photoView);
			}
			if (!imageUrls[position].startsWith("http")) {// file://sdcard/img/orc_temp_832.jpg
				UIUtils.displayImage(ImgPreviewActivity.this, "file://" + imageUrls[position], photoView);
			}
			container.addView(photoView);
			return photoView;
		}

	}

}
