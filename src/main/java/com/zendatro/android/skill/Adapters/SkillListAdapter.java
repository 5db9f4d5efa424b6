/*
 * Backs a list widget with rows inflated from the skill item layout. Row count comes from arr,
 * which starts null, so the adapter reports zero rows until arr is set. Rows are recycled through
 * convertView, with a holder object kept in each row's tag. The click listener passed to the
 * constructor is stored in onClick.
 */
package com.zendatro.android.skill.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.SkillEntity;

import java.util.ArrayList;

public class SkillListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    View.OnClickListener onClick;
    ArrayList<SkillEntity> arr;

    public SkillListAdapter(Context context, View.OnClickListener onClick) {
        this.context = context;
        this.onClick = onClick;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {

        // A null arr counts as empty, which is the state right after construction.
        if (arr == null) {
            return 0;
        }
        return arr.size();
    }

    @Override
    public Object getItem(int position) {

        if (arr != null)
            return arr.get(position);
        else
            return null;

    }

    @Override
    public long getItemId(int position) {

        // Row ids are positions, and 0 is returned while arr is null.
        long id = 0;
        if (arr != null)
            id = position;

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_skill, null);
        }

        // The holder goes in the plain tag slot. A recycled row keeps its holder, so only newly
        // inflated rows get a new one.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    static class ViewHolder {
    }

}
