/*
 * Feeds a list widget with rows for the invited users held in an InviteListEntity's results list.
 * Each row shows the user's name, username, avatar, and the time and date of the entry's update_at
 * value. The constructor builds one Glide RequestOptions with the avatar drawable as placeholder
 * and error image, and getView reuses it for every row. adItems appends a further page to that
 * same results list and triggers a redraw, so the entity given to the constructor must already
 * hold a non-null results list.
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
import com.zendatro.android.skill.entities.InviteListEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class InviteFriendAdapter extends BaseAdapter {

    Context context;
    InviteListEntity list;
    LayoutInflater inflater;
    /**
     * Built once in the constructor, so every row's avatar load shares the same placeholder and
     * error drawable.
     */
    RequestOptions requestOptions;

    public InviteFriendAdapter(Context context, InviteListEntity list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.avatar);
        requestOptions.error(R.drawable.avatar);

    }


    /**
     * Appends to the entity passed to the constructor rather than replacing it.
     * notifyDataSetChanged then makes the list re-query getCount and getView.
     */
    public void adItems(InviteListEntity modelArrayList) {
        list.results.addAll(modelArrayList.results);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null entity or a null results list counts as empty, so no rows are shown.
        if (list != null && list.results != null)
            return list.results.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list.results != null)
            return list.results.get(position);
        else
            return null;

    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as its id, and 0 is returned when there are no results.
        long id = 0;
        if (list.results != null)
            id = position;

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the row gets no parent layout params. A recycled
            // convertView skips inflation.
            convertView = inflater.inflate(R.layout.listitem_invited_user, null);
        }

        // The holder is stored under the R.id.view key instead of the plain tag slot. This way the
        // findViewById lookups run once per inflated row.
        if (convertView.getTag(R.id.view) == null) {
            holder = new ViewHolder();
            holder.name = (PersianTextview) convertView.findViewById(R.id.name);
            holder.mobile = (PersianTextview) convertView.findViewById(R.id.mobile);
            holder.time = (PersianTextview) convertView.findViewById(R.id.time);
            holder.date = (PersianTextview) convertView.findViewById(R.id.date);
            holder.img = (CircleImageView) convertView.findViewById(R.id.img);

            convertView.setTag(R.id.view, holder);

        } else {
            holder = (ViewHolder) convertView.getTag(R.id.view);
        }



        // Only the view lookups are cached. Every field is rebound here because a recycled row
        // still shows its previous user.
        InviteListEntity.UserDetail model = list.results.get(position);
        holder.mobile.setText(model.invite.username);
        holder.name.setText(model.invite.first_name + " " + model.invite.last_name);
        // Clearing the image view when there is no avatar cancels any pending load for the
        // recycled row, so an earlier user's picture cannot land in it.
        if (model.invite.avatar != null)
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(model.invite.avatar).into(holder.img);
        else
            Glide.with(context).clear(holder.img);

        holder.time.setText(PV.getTime(model.update_at));
        holder.date.setText(PV.getDate(model.update_at));
        return convertView;
    }

    static class ViewHolder {
        PersianTextview name;
        PersianTextview mobile;
        PersianTextview time;
        PersianTextview date;
        CircleImageView img;
    }
}
