/*
 * A fragment showing a user's biography, degree, major, university and skill list, each skill with
 * a five-star level. getInstance keeps the entity in a field and also stores it as JSON in the
 * arguments. A fragment recreated without the field can then parse it back in onCreateView. initUi
 * fills the labelled texts, using a dash for blank values, and rebuilds the skills container each
 * time it runs.
 */
package com.zendatro.android.skill.userdetail.details;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.zendatro.android.skill.BaseFragment;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.entities.UserSkillEntity;

public class FragUserDetails extends BaseFragment {

    private UserDetailEntity mUserDetailEntity;
    PersianTextview biography, degree, major, university;
    LinearLayout skills;

    public static BaseFragment getInstance(UserDetailEntity userEntity) {
        FragUserDetails frg = new FragUserDetails();
        frg.mUserDetailEntity = userEntity;
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(userEntity));
        frg.setArguments(args);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the entity stays null here, initUi is skipped and the views keep the text from the
        // layout.
        if (mUserDetailEntity == null)
            mUserDetailEntity = new Gson().fromJson(getArguments().getString("user"), UserDetailEntity.class);
        View vRoot = inflater.inflate(R.layout.frag_user_details, container, false);
        biography = (PersianTextview) vRoot.findViewById(R.id.biography);
        degree = (PersianTextview) vRoot.findViewById(R.id.degree);
        major = (PersianTextview) vRoot.findViewById(R.id.major);
        university = (PersianTextview) vRoot.findViewById(R.id.university);
        skills = (LinearLayout) vRoot.findViewById(R.id.skills);
        if (mUserDetailEntity != null)
            initUi();
        return vRoot;
    }

    private void initUi() {
        biography.setText(orDash(mUserDetailEntity.biography));
        // A missing degree entity is treated like a blank degree, so the line ends in a dash.
        degree.setText("مدرک: " + orDash(mUserDetailEntity.degree == null ? null : mUserDetailEntity.degree.degree));
        major.setText("رشته: " + orDash(mUserDetailEntity.major));
        university.setText("دانشگاه: " + orDash(mUserDetailEntity.university));

        // Old rows are removed first so that a repeated call does not duplicate skills. A null or
        // empty list leaves a single dash.
        skills.removeAllViews();
        if (mUserDetailEntity.skills == null || mUserDetailEntity.skills.isEmpty()) {
            skills.addView(text("-"));
            return;
        }
        for (UserSkillEntity item : mUserDetailEntity.skills) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            row.setPadding(0, 8, 0, 8);
            RatingBar level = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
            level.setNumStars(5);
            level.setStepSize(1);
            // With five stars, step 1 and indicator mode, a level of 3 shows three filled stars
            // that the user cannot change.
            level.setRating(item.level);
            level.setIsIndicator(true);
            PersianTextview title = text(item.skill == null ? "-" : PV.getString(item.skill.title));
            // These padding values are raw pixels, not dp.
            title.setPadding(16, 0, 0, 0);
            row.addView(level);
            row.addView(title);
            skills.addView(row);
        }
    }

    private PersianTextview text(String s) {
        PersianTextview tv = new PersianTextview(activity);
        tv.setTypeface(PV.face_normal);
        tv.setText(s);
        return tv;
    }

    private String orDash(String s) {
        // The blank test runs on the text after PV.getString and trim, but the original s is
        // returned untrimmed: " abc " stays " abc ", while an all-space string becomes "-".
        return PV.getString(s).trim().equals("") ? "-" : s;
    }
}
