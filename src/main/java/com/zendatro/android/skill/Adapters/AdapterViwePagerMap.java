/*
 * Supplies the two pages of a map screen to a ViewPager, a map page and a user list page, in the
 * order of mTabs. getItem creates pages lazily and caches them in mFragments by position. The map
 * page gets the OnMapMove callback and the city, and the list page gets the OnLazyLoad callback.
 * setPrimaryItem records which page has become current once its fragment has a view.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zendatro.android.skill.Map.ListMap;
import com.zendatro.android.skill.Map.Map;
import com.zendatro.android.skill.UserBaseFragment;
import com.zendatro.android.skill.entities.PointEntity;
import com.zendatro.android.skill.interfaces.OnLazyLoad;
import com.zendatro.android.skill.interfaces.OnMapMove;

public class AdapterViwePagerMap extends FragmentStatePagerAdapter {

    /**
     * Each tab carries its caption, a fragment tag and its index; toString returns the caption,
     * which getPageTitle uses as the tab label.
     */
    public enum LocationFragmentType {
        Location("موقعیت مکانی", "frag_location", 0),
        ListUser("لیست افراد", "frag_user_list", 1);

        private final String caption;
        private final String tag;
        private final int pos;

        LocationFragmentType(String caption, String tag, int mPosition) {
            this.caption = caption;
            this.tag = tag;
            this.pos = mPosition;
        }

        @Override
        public String toString() {
            return caption;
        }

        public String getCaption() {
            return caption;
        }

        public String getTag() {
            return tag;
        }

        public int getPos() {
            return pos;
        }
    }

    /**
     * -1 means no page has yet been recorded as current.
     */
    private int _currentPosition = -1;
    private LocationFragmentType[] mTabs;
    private UserBaseFragment[] mFragments;
    private OnLazyLoad onLazyLoad;
    private OnMapMove onMove;
    PointEntity city;

    public AdapterViwePagerMap(FragmentManager fm, OnLazyLoad onLazyLoad, OnMapMove onMove , PointEntity city) {

        super(fm);
        this.city = city;
        this.onLazyLoad = onLazyLoad;
        this.onMove = onMove;

        mTabs = new LocationFragmentType[]{
                LocationFragmentType.Location,
                LocationFragmentType.ListUser};

        // One cache slot per tab, each null until getItem fills it.
        mFragments = new UserBaseFragment[mTabs.length];

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        super.setPrimaryItem(container, position, object);

        // The position is recorded only once the fragment has a view, so a page whose view is not
        // created yet is checked again on a later call.
        if (position != _currentPosition) {

            Fragment fragment = (Fragment) object;
            if (fragment != null && fragment.getView() != null) {
                _currentPosition = position;
            }
        }

    }

    @Override
    public int getCount() {
        return mTabs.length;
    }

    @Override
    public UserBaseFragment getItem(int position) {
        // A cached fragment is returned as it is, so each page is built once per adapter instance,
        // even when the pager asks for it again.
        if (mFragments[position] == null) {
            switch (mTabs[position]) {
                case Location:
                    mFragments[position] = Map.getInstance(onMove,city);
                    break;
                case ListUser:
                    mFragments[position] = ListMap.getInstance(onLazyLoad);
                    break;
                default:
                    return null;
            }
        }
        return mFragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs[position].toString();
    }

}
