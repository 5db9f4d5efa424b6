/*
 * Accumulates education entries across addItems calls and shows each entry's degree as a single
 * text row; entries are only appended, never removed, and each append refreshes the list.
 */
package com.zendatro.android.skill.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.EducationEntity;

import java.util.ArrayList;

public class EducationAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until addItems is called.
     */
    ArrayList<EducationEntity> items = new ArrayList<>();

    public EducationAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each entry twice; a null
     * argument adds nothing but still notifies the list.
     */
    public void addItems(ArrayList<EducationEntity> arr) {
        if (arr != null)
            items.addAll(arr);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity's own id, so two entries with the same id report the same item id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewh;
        if (v == null) {
            v = inflater.inflate(R.layout.listitem_education, parent, false);
            viewh = new ViewHolder();
            viewh.title = (PersianTextview) v.findViewById(R.id.title);
            v.setTag(viewh);
        } else {
            viewh = (ViewHolder) v.getTag();
        }
        // The text is getDegree passed through PV.getString; the holder spares a findViewById on
        // recycled rows.
        viewh.title.setText(PV.getString(items.get(position).getDegree()));
        return v;
    }

    /**
     * Holds the row's title view and is stored as the row's tag.
     */
    static class ViewHolder {
        PersianTextview title;
    }
}
