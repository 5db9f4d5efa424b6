/*
 * Keeps a list of selected user skills and draws it by hand into a supplied LinearLayout instead
 * of through a list widget. Every change to the list goes through initView, which clears the
 * layout and inflates one row per entry, so the rows always follow the list order. Each row shows
 * a one-based skill number, the skill title and a five-level spinner. The delete icon and the
 * spinner carry the row index as their tag, and the shared onRemove listener is attached to every
 * delete icon. Level picks made by the user are written back into the entry and reported through
 * onLevel.
 */
package com.zendatro.android.skill.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.CustomeSpinner;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.UserSkillEntity;
import com.zendatro.android.skill.interfaces.OnSkillLevelSelect;

import java.util.ArrayList;

public class AddSkillAdapter {

    /**
     * Public and changed in place by the level listener, so callers reading it see the levels the
     * user picked.
     */
    public ArrayList<UserSkillEntity> list = new ArrayList<>();
    OnSkillLevelSelect onLevel;
    LinearLayout ln;
    LayoutInflater inflater;
    View.OnClickListener onRemove;
    /**
     * Spinner labels; spinner position p stands for level p + 1.
     */
    String[] levels = {"1", "2", "3", "4", "5"};
    Context context;


    public AddSkillAdapter(Context context, LinearLayout ln, View.OnClickListener onRemove, OnSkillLevelSelect onLevel) {
        this.ln = ln;
        this.onRemove = onRemove;
        this.context = context;
        this.onLevel = onLevel;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Entries whose skill id is already held are skipped, whether it came from an earlier call or
     * earlier in the same batch. The layout is rebuilt after each entry that is accepted.
     */
    public void addItem(ArrayList<UserSkillEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!checkDuplicate(list.get(i))) {
                this.list.add(list.get(i));
                initView();
            }
        }
    }

    /**
     * Linear scan comparing skill ids with ==, returning true on the first match.
     */
    private boolean checkDuplicate(UserSkillEntity get) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).skill.id == get.skill.id)
                return true;
        }
        return false;
    }

    public void addItem(UserSkillEntity skillEntity) {

        if (!checkDuplicate(skillEntity)) {

            list.add(skillEntity);
            initView();
        }
    }

    public int getCount() {
        return list.size();
    }

    /**
     * An index outside the list makes remove throw; the exception is swallowed, so the list is
     * unchanged and the layout is not rebuilt.
     */
    public void removeItem(int index) {
        try {
            list.remove(index);
            initView();
        } catch (Exception e) {
        }
    }

    static class ViewHolder {
        public PersianTextview title;
        public PersianTextview name;
        public ImageView del;
        public CustomeSpinner level;
    }

    /**
     * Rebuilds from scratch, so tags and numbering always come from the current indexes. For
     * example, after removing index 1 of three entries, the old third row becomes index 1 and is
     * labelled 2.
     */
    public void initView() {
        ln.removeAllViews();
        for (int i = 0; i < getCount(); i++) {
            ViewHolder viewh;
            View v = inflater.inflate(R.layout.item_list_select_skills, null);
            viewh = new ViewHolder();
            viewh.title = (PersianTextview) v.findViewById(R.id.skill_number);
            viewh.name = (PersianTextview) v.findViewById(R.id.name_skill);
            viewh.del = (ImageView) v.findViewById(R.id.delete);
            viewh.level = (CustomeSpinner) v.findViewById(R.id.spinner);

            // The index tags let the shared onRemove listener and the level listener find the
            // entry behind a clicked view.
            viewh.del.setTag(i);
            viewh.level.setTag(i);
            // Tapping anywhere on the row opens the spinner.
            v.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewh.level.performClick();
                }
            });
            ArrayAdapter adp1 = new ArrayAdapter(context,
                    R.layout.listitem_spinner, levels);
            viewh.level.setAdapter(adp1);
            viewh.del.setOnClickListener(onRemove);

            UserSkillEntity sk = list.get(i);
            viewh.title.setText("مهارت " + (i + 1) + " : ");
            viewh.name.setText(PV.getString(sk.skill.title));
            // Stored levels run from 1 to 5, so level 3 selects position 2; an unset level 0 falls
            // back to position 0.
            if (sk.level != 0) {
                viewh.level.programmaticallySetPosition(sk.level - 1, false);
            } else
                viewh.level.programmaticallySetPosition(0, false);
            // Attached after the starting position is set. Only selections flagged fromUser change
            // the entry and call onLevel; picking position 4 stores level 5.
            viewh.level.setOnItemSelectedListener(new CustomeSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean fromUser) {
                    int index = (int) parent.getTag();
                    if (fromUser) {
                        list.get(index).level = position + 1;
                        onLevel.onLevelSelect(list.get(index));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ln.addView(v);
        }
    }

}
