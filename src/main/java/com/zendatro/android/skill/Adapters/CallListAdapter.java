/*
 * Supplies a ListView with call records. Each row shows the other party's full name, a weekday
 * label and a time, both taken from the record's update_at value. Records only accumulate: addItem
 * appends another batch of results to the held CallListEntity and refreshes the list. getView
 * reuses a recycled row when it is given one and keeps that row's looked-up text views in a
 * ViewHolder stored as the row's tag.
 */
package com.zendatro.android.skill.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CallListEntity;
import com.zendatro.android.skill.entities.UserDestination;

public class CallListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Starts as a new entity rather than null; getCount still guards against a null list or null
     * results.
     */
    CallListEntity list = new CallListEntity();

    public CallListAdapter(Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Appends rather than replaces, so repeated calls grow the list in arrival order.
     */
    public void addItem(CallListEntity callListEntity) {
        list.results.addAll(callListEntity.results);
        notifyDataSetChanged();
    }

    /**
     * A null list or null results count as empty.
     */
    @Override
    public int getCount() {
        if (list == null || list.results == null)
            return 0;
        return list.results.size();
    }

    @Override
    public Object getItem(int position) {
        if (list.results != null)
            return list.results.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (list.results != null)
            return position;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewh;
        // A recycled row already carries its holder; only a newly inflated row has its views
        // looked up and tagged.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_list_calls, null);
        }
        viewh = (ViewHolder) v.getTag();
        if (v.getTag() == null) {
            viewh = new ViewHolder();
            viewh.name = (PersianTextview) v.findViewById(R.id.call_name);
            viewh.date = (PersianTextview) v.findViewById(R.id.date_call);
            viewh.time = (PersianTextview) v.findViewById(R.id.time_call);
            v.setTag(viewh);
        }

        // The record's update_at drives both the date label and the time label.
        UserDestination entity = list.results.get(position);
        viewh.date.setText(getDate(entity.update_at));
        viewh.time.setText(PV.getTime(entity.update_at));
        viewh.name.setText(entity.user_destination.first_name +
                " " + entity.user_destination.last_name);

        return v;
    }

    /**
     * Maps the day code from PV.getDayName to a Persian weekday name. "0" gives Thursday, and the
     * codes run in week order up to "6" for Wednesday; any other code leaves the label empty.
     */
    private String getDate(String update_at) {
        String s = "";
        switch (PV.getDayName(update_at)) {
            case "0":
                s = "پنج شنبه";
                break;
            case "1":
                s = "جمعه";
                break;
            case "2":
                s = "شنبه";
                break;
            case "3":
                s = "یکشنبه";
                break;
            case "4":
                s = "دوشنبه";
                break;
            case "5":
                s = "سه شنبه";
                break;
            case "6":
                s = "چهارشنبه";
                break;
            default:

        }
        return s;
    }

    static class ViewHolder {
        public PersianTextview name;
        public PersianTextview date;
        public PersianTextview time;
    }
}
