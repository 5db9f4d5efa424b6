/*
 * Lists the cities passed in at construction, one title row each; every row carries its CityEntity
 * as tag along with the shared click listener, so the listener can read the tapped city from the
 * clicked view's tag.
 */
package com.zendatro.android.skill.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CityEntity;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<CityEntity> items;
    View.OnClickListener onClick;

    public CityAdapter(Activity activity, ArrayList<CityEntity> items, View.OnClickListener onClick) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<CityEntity>() : items;
        this.onClick = onClick;
        inflater = LayoutInflater.from(activity);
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
        // Ids are positions, so they only stay stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.listitem_city, parent, false);
        }
        CityEntity city = items.get(position);
        ((PersianTextview) v.findViewById(R.id.title)).setText(city.title);
        // The tag is set on every bind because a recycled row would otherwise keep the previous
        // city.
        v.setTag(city);
        v.setOnClickListener(onClick);
        return v;
    }
}
