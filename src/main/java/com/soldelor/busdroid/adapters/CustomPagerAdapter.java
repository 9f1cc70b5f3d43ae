/*
 * Shows a fixed set of prebuilt views in a ViewPager, one page per entry of pages. instantiateItem
 * attaches the view to the container and returns the view itself as the page key, so
 * isViewFromObject compares by equality and destroyItem only detaches it.
 */
package com.soldelor.busdroid.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class CustomPagerAdapter extends PagerAdapter {

    // Members
    private Vector<View> pages;
    private String[] titles;

    public CustomPagerAdapter(Context context, Vector<View> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is indexed by the same page position as pages, so it needs at least getCount()
        // entries.
        return titles[position];
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
