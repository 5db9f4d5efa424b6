/*
 * Serves a ViewPager from a list of ready-made Views, where each page's key object is the View
 * itself, so isViewFromObject is an identity check. Callers insert views by position. removeView
 * detaches the adapter from the pager and reattaches it, so the pager rebuilds its pages from the
 * shortened list.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class UserMapAdapter extends PagerAdapter {
    private ArrayList<View> views = new ArrayList<>();


    @Override
    public int getItemPosition(Object object) {
        // Views still in the list report their index. Views no longer present return
        // POSITION_NONE, which makes the pager destroy that page after notifyDataSetChanged.
        int position = views.indexOf(object);
        if (position == -1)
            return POSITION_NONE;
        else
            return position;
    }

    /**
     * Removes the pager's children before emptying the list, then notifies so the pager sees a
     * count of zero.
     */
    public void clear(ViewPager pager) {
        pager.removeAllViews();
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int addView(View v) {
        return addView(v, views.size());
    }

    /**
     * Inserting does not call notifyDataSetChanged. The returned index is simply the position
     * given.
     */
    public int addView(View v, int position) {
        views.add(position, v);
        return position;
    }

    /**
     * v must be in the list. Otherwise indexOf gives -1, and removing index -1 throws.
     */
    public int removeView(ViewPager pager, View v) {
        return removeView(pager, views.indexOf(v));
    }

    public int removeView(ViewPager pager, int position) {
        // Dropping the adapter first makes the pager discard its current pages before the list
        // shifts. Setting it back rebuilds them from the new list.
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }
}
