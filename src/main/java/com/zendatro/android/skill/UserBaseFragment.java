/*
 * Base for fragments that get their host as a BaseActivity and a PrefManager in onCreate, set
 * before super.onCreate runs, and that subclasses reload through onLoad.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zendatro.android.skill.Classes.PrefManager;
import com.zendatro.android.skill.entities.HomeItemEntity;

public abstract class UserBaseFragment extends BaseFragment {

    protected BaseActivity activity;
    public PrefManager prefManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        prefManager = new PrefManager(activity);
        super.onCreate(savedInstanceState);
    }

    public abstract void onLoad(HomeItemEntity item, boolean isLoad);

}
