/*
 * Supplies a RecyclerView with notification rows, each showing a title, a description, and a date
 * and time that PV derives from the entry's datetime. The data lives in one list: additems extends
 * it and setItem replaces it. Both call notifyDataSetChanged, so every row is rebound.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.NotificationEntity;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<NotificationEntity> items = new ArrayList<>();

    /**
     * Appends to the list currently held. After setItem, that is the caller's own list, so the
     * caller's list grows as well.
     */
    public void additems(ArrayList<NotificationEntity> NotificationEntityArrayList) {

        items.addAll(NotificationEntityArrayList);
        notifyDataSetChanged();
    }


    public void setItem(ArrayList<NotificationEntity> notificationEntityArrayList) {
        // Keeps the caller's list itself, not a copy, so later changes to it show up on the next
        // rebind.
        items = notificationEntityArrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses the one notification layout, so a single view type 0 is returned.
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder mHolder = (ViewHolder) holder;
        NotificationEntity model = items.get(position);

        mHolder.name.setText(model.title);

        mHolder.date.setText(PV.getDate(model.datetime));
        mHolder.time.setText(PV.getTime(model.datetime));
        mHolder.description.setText(model.description);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        protected PersianTextview name, date, time, description;


        public ViewHolder(View itemView) {
            super(itemView);

            name = (PersianTextview) itemView.findViewById(R.id.name);
            date = (PersianTextview) itemView.findViewById(R.id.date);
            time = (PersianTextview) itemView.findViewById(R.id.time);

            description = (PersianTextview) itemView.findViewById(R.id.desc);

        }
    }
}
