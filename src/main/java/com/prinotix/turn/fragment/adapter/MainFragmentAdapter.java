/*
 * Feeds a fixed list of fragments to a ViewPager by position and builds the custom view for each
 * tab. The fragments and titles lists are read with the same index. getTabView picks each tab icon
 * by comparing that index with the MainTabActivity.TabPos ordinals, so both lists must follow the
 * enum's order.
 */
package com.prinotix.turn.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.prinotix.turn.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The constructor replaces this list with the caller's list, which is held rather than copied,
     * so later changes to that list change the pager's pages.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles;
    Context context;
    public MainFragmentAdapter(Context context,FragmentManager fm,List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {//根据位置获得相应的页面
        return fragments.get(position);
    }

    /**
     * ViewPager一共加载了几个界面
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     *  加载tab对应的view
     * */
    public View getTabView(int position){
        // The layout is inflated with no parent, so the caller must attach the returned view
        // itself, for example to a tab.
        View view = LayoutInflater.from(context).inflate(R.layout.main_tablayout_tabview,null);
        ImageView tabImageView = (ImageView) view.findViewById(R.id.iv_tabimg);
        // A position that matches no TabPos ordinal gets no icon background but still gets a
        // title, so titles needs an entry for every position used.
        if(position == MainTabActivity.TabPos.MAIN.ordinal()){
            tabImageView.setBackgroundResource(R.drawable.main_tab_dxh_image);
        }else if (position ==MainTabActivity.TabPos.TEST_MARKET.ordinal()){
            tabImageView.setBackgroundResource(R.drawable.main_tab_test_market_image);
        }else if (position ==MainTabActivity.TabPos.PERSONAL_CENTER.ordinal()){
            tabImageView.setBackgroundResource(R.drawable.main_tab_personnal_image);
        }else if (position ==MainTabActivity.TabPos.TOP_NEW.ordinal()){
            tabImageView.setBackgroundResource(R.drawable.main_tab_top_new_image);
        }
        TextView tabTextView = (TextView) view.findViewById(R.id.tv_tabtext);
        tabTextView.setText(titles.get(position));
        return view;
    }
}
