/*
 * Fragment base that keeps its host as a BaseActivity, along with a PrefManager, both set in
 * onAttach, so they are null before attachment; a host that is not a BaseActivity makes the cast
 * fail.
 */
package com.zendatro.android.skill;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zendatro.android.skill.Classes.PrefManager;

public class BaseFragment extends Fragment {

    protected BaseActivity activity;
    public PrefManager prefManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        prefManager = new PrefManager(context);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void post() {
    }
}
