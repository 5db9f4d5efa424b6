/*
 * Lists the user's skills with an expiry indicator and a checkbox per row, and collects the ids of
 * the checked skills. Each row's checkbox writes its state into the select_by_user field of the
 * entity at its position, which it finds through the view's tag. getSelectedItemId later reads
 * those flags to build a comma-separated id string. Because the selection lives in the entities,
 * it survives rows being inflated again.
 */
package com.zendatro.android.skill.Adapters;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.UserSkillEntity;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;

public class AdapterListPremium extends ArrayAdapter {

    public Activity activity;
    public int resourceId;
    public ArrayList<UserSkillEntity> data ;

    public AdapterListPremium (Activity activity, int resourceId, ArrayList<UserSkillEntity> data ) {
        super(activity, resourceId, data);

        this.activity = activity;
        this.data = data;
        this.resourceId = resourceId;
    }

    /**
     * Shared by every row's checkbox; it reads the row position from the tag set in getView, so
     * that tag must be in place before the user can tap.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int pos = (int) compoundButton.getTag();

            data.get(pos).select_by_user = b;
        }
    };

    @Nullable
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Joins the skill ids of the selected entries with commas, in list order; for example,
     * selected ids 4 and 9 give "4,9", and no selection gives an empty string.
     */
    public String getSelectedItemId(){

        String selectedItems = "";

        for (int i = 0 ; i < data.size();i++){

            if(data.get(i).select_by_user){

                if(selectedItems.equals("")){

                    selectedItems = String.valueOf(data.get(i).skill.id);

                }else {

                    selectedItems = selectedItems + "," + String.valueOf(data.get(i).skill.id);

                }

            }

        }

        return selectedItems;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(resourceId, null);

        PersianTextview name_skill_premium = view.findViewById(R.id.name_skill_premium);
        PersianTextview data_premium = view.findViewById(R.id.data_premium);
        DonutProgress donutProgress = view.findViewById(R.id.donut_progress);
        CheckBox checkBox = view.findViewById(R.id.chk_selected);

        // With no listener attached, restoring the saved checked state does not write back into
        // data; the listener is attached again once the state is set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(data.get(position).select_by_user);
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setTag(position);
        name_skill_premium.setText(data.get(position).skill.title);
        // The result of PV.timeExpire drives both the donut's progress and the label text, and it
        // is computed once for each of them.
        int value = PV.timeExpire(data.get(position).expire_at);
        donutProgress.setProgress(value);
        data_premium.setText(String.valueOf(PV.timeExpire(data.get(position).expire_at) + " روز "));

        return view;
    }


}
