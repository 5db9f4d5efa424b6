/*
 * Lists comments in a RecyclerView, each row showing the author's full name, the title, the
 * description and a rating bar. additems appends a batch of results to the held list, while
 * setItems swaps in a new list; both refresh all rows.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CommentEntity;
import com.zendatro.android.skill.entities.CommentListEntity;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * additems appends to whichever entity is held: this initial one, or the last one passed to
     * setItems.
     */
    CommentListEntity items = new CommentListEntity();


    public CommentAdapter() {

    }

    public void additems(CommentListEntity arr) {
        this.items.results.addAll(arr.results);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given entity itself, so later additems calls append into that same object.
     */
    public void setItems(CommentListEntity arr) {
        this.items = arr;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_comments, parent, false);
        ViewHolder viewh = new ViewHolder(v);
        return viewh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder viewh = (ViewHolder) holder1;
        CommentEntity item = items.results.get(position);
        // The name comes from the comment's user_source, not from fields of the comment itself.
        viewh.name.setText(item.user_source.first_name + " " + item.user_source.last_name);
        viewh.title.setText(item.title);
        viewh.description.setText(item.description);
        // The rate value is applied as the bar's progress rather than through setRating.
        viewh.rate.setProgress(item.rate);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.results.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        protected PersianTextview name, description, title;
        protected RatingBar rate;

        public ViewHolder(View v) {
            super(v);
            name = (PersianTextview) v.findViewById(R.id.name);
            title = (PersianTextview) v.findViewById(R.id.title);
            description = (PersianTextview) v.findViewById(R.id.desc);
            rate = (RatingBar) v.findViewById(R.id.rate);
        }
    }


}
