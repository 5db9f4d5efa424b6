/*
 * Fragment that inflates the same layout as FragmentProfileTow without wiring any views; each view
 * creation resets data to an empty list and fills spiner_data.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.android.skill.entities.SkillEntity;

import java.util.ArrayList;

public class GetSkill extends Fragment {
    View view;
    ArrayList<SkillEntity> data;
    public String[] spiner_data = new String[10];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        data = new ArrayList<>();
        // Index i - 1 receives i as text, so spiner_data runs from "1" at index 0 to "10" at index
        // 9.
        for (int i = 1; i < 11; i++) {
            spiner_data[i - 1] = i + "";
        }
        view = inflater.inflate(R.layout.fragment_profile_2, container, false);
        return view;
    }
}
