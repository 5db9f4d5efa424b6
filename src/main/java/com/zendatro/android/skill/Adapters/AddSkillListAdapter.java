/*
 * Holds a list of selected user skills for a RecyclerView. Each row shows a one-based skill
 * number, the skill title, a delete icon and a spinner for levels 1 to 5. Adding entries, singly
 * or in batches, skips any whose skill id is already present. Adding or removing calls
 * notifyDataSetChanged, so every visible row is rebound. Binding stores the row position as the
 * tag of the row, the delete icon and the spinner, and puts the shared onRemove listener on each
 * delete icon. Level picks made by the user are written back into the list entry and passed to
 * onLevel.
 */
package com.zendatro.android.skill.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AddSkillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public; the spinner listener changes the level fields of its entries in place.
     */
    public ArrayList<UserSkillEntity> list = new ArrayList<>();
    OnSkillLevelSelect onLevel;
    LayoutInflater inflater;
    View.OnClickListener onRemove;
    String[] levels = {"1", "2", "3", "4", "5"};
    Context context;


    public AddSkillListAdapter(Context context, View.OnClickListener onRemove, OnSkillLevelSelect onLevel) {
        this.onRemove = onRemove;
        this.context = context;
        this.onLevel = onLevel;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Notifies once after the whole batch, even when every entry was a duplicate.
     */
    public void addItem(ArrayList<UserSkillEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!checkDuplicate(list.get(i))) {
                this.list.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Compares skill ids with ==, stopping at the first match.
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
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range index throws inside remove and is swallowed, so no notification is sent.
     */
    public void removeItem(int index) {
        try {
            list.remove(index);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_select_skills, parent, false);
        ViewHolder viewh = new ViewHolder(v);
        return viewh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder viewh = (ViewHolder) holder1;

        // Position tags let listeners map a clicked view back to its list index.
        viewh.parent.setTag(position);

        viewh.del.setTag(position);
        viewh.level.setTag(position);
        // Tapping anywhere on the row opens the spinner.
        viewh.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewh.level.performClick();
            }
        });
        // A fresh adapter is made on every bind, with labels "1" to "5" for positions 0 to 4.
        ArrayAdapter adp1 = new ArrayAdapter(context,
                R.layout.listitem_spinner, levels);
        viewh.level.setAdapter(adp1);
        viewh.del.setOnClickListener(onRemove);

        UserSkillEntity sk = list.get(position);
        viewh.title.setText("مهارت " + (position + 1) + " : ");
        viewh.name.setText(PV.getString(sk.skill.title));
        // Level 2 selects position 1; an unset level 0 shows position 0.
        if (sk.level != 0) {
            viewh.level.programmaticallySetPosition(sk.level - 1, false);
        } else
            viewh.level.programmaticallySetPosition(0, false);
        // Reads the index from the spinner's own tag rather than from the captured position. A
        // user pick at position 3 stores level 4 and calls onLevelSelect with that entry;
        // selections not flagged fromUser are ignored.
        viewh.level.setOnItemSelectedListener(new CustomeSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id, boolean fromUser) {
                int index = (int) parent.getTag();
                if (fromUser) {
                    list.get(index).level = pos + 1;
                    onLevel.onLevelSelect(list.get(index));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding only fills them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public PersianTextview title;
        public PersianTextview name;
        public ImageView del;
        public CustomeSpinner level;
        public LinearLayout parent;

        public ViewHolder(View v) {
            super(v);
            title = (PersianTextview) v.findViewById(R.id.skill_number);
            name = (PersianTextview) v.findViewById(R.id.name_skill);
            del = (ImageView) v.findViewById(R.id.delete);
            level = (CustomeSpinner) v.findViewById(R.id.spinner);
            parent = (LinearLayout) v.findViewById(R.id.parent);
        }
    }

}
