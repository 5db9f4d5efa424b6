/*
 * Feeds a ViewPager three user-profile pages, in the order comments, contact info, details. Each
 * page fragment is built on first request and kept in mFragments, so getItem returns the same
 * instance for a position. When a page becomes primary, setPrimaryItem calls its post() and asks
 * CustomePager to measure its view, using _currentPosition so this happens once per change.
 */
package com.zendatro.android.skill.userdetail;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zendatro.android.skill.BaseFragment;
import com.zendatro.android.skill.CustomView.CustomePager;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.userdetail.details.FragUserDetails;

public class UserPagerAdapter  extends FragmentStatePagerAdapter {
    private final UserDetailEntity mUserDetailEntity;
    private UserFragType[] mTabs;
    private BaseFragment[] mFragments;
    /**
     * Starts at -1 so the first setPrimaryItem call always counts as a change.
     */
    private int _currentPosition = -1;


    public UserPagerAdapter(FragmentManager fragmentManager, UserDetailEntity entity) {

        super(fragmentManager);
        mUserDetailEntity = entity;
        // The order of this array sets tab order and titles; getItem switches on the type, not on
        // its pos value.
        mTabs = new UserFragType[] { UserFragType.Comments, UserFragType.ContactInfo, UserFragType.Details };
        mFragments = new BaseFragment[mTabs.length];

    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // _currentPosition is updated only once the fragment has a view, so until then each call
        // for the same position repeats post() and retries the measurement.
        if (position != _currentPosition) {
            BaseFragment fragment = (BaseFragment) object;
            fragment.post();
            CustomePager pager = (CustomePager) container;
            if (fragment != null && fragment.getView() != null) {
                _currentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }

    @Override
    public int getCount() {

        return mTabs.length;
    }

    @Override
    public BaseFragment getItem(int position) {

        // The fragment for a position is built only on the first request and returned from the
        // cache after that.
        if (mFragments[position] == null) {
            switch (mTabs[position]) {
                case Details:
                    mFragments[position] = FragUserDetails.getInstance(mUserDetailEntity);
                    break;
                case ContactInfo:
                    mFragments[position] = FragUserContactInfo.getInstance(mUserDetailEntity);
                    break;
                case Comments:
                    mFragments[position] = FragUserComments.getInstance(mUserDetailEntity);
                    break;
                default:
                    return null;
            }
        }
        return mFragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The title is the enum's caption, returned by its toString.
        return mTabs[position].toString();
    }


    /**
     * Each page type carries a caption, a tag and a position; this adapter reads only the caption,
     * through toString.
     */
    public enum UserFragType {

        Comments("نظرات", "frag_comments", 0),
        ContactInfo("اطلاعات تماس", "frag_contact_info", 1),
        Details("جزئیات", "frag_details", 2);

        private final String caption;
        private final String tag;
        private final int pos;

        UserFragType(String caption, String tag, int pos) {

            this.caption = caption;
            this.tag = tag;
            this.pos = pos;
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
}
