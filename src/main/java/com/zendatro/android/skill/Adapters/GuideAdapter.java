/*
 * Shows help entries in a RecyclerView, each as a title with an expandable body. Each row has two
 * controls. Tapping the row shows or hides the whole description layout. The toggle button expands
 * or collapses the ExpandableTextView and swaps its arrow icon. Both click handlers find the row's
 * holder through the view tag set during binding, instead of capturing it.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zendatro.android.skill.CustomView.ExpandableTextView;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.HelpEntity;
import com.zendatro.android.skill.entities.HelpListEntity;

public class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Grows only through additems, which appends each new batch after the existing entries.
     */
    HelpListEntity items = new HelpListEntity();


    public GuideAdapter() {

    }

    public void additems(HelpListEntity arr) {
        this.items.results.addAll(arr.results);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_guide, parent, false);
        ViewHolder viewh = new ViewHolder(v);
        return viewh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final ViewHolder viewh = (ViewHolder) holder1;

        // The handler reads the holder from the tag only when tapped, so it works even though the
        // tag is assigned further down in this method.
        viewh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ViewHolder vh = (ViewHolder) view.getTag();

                // Visibility flips between GONE and VISIBLE; while hidden, the layout takes no
                // space.
                if (vh.descLayout.getVisibility() == View.GONE) {
                    vh.descLayout.setVisibility(View.VISIBLE);
                } else {
                    vh.descLayout.setVisibility(View.GONE);
                }
            }
        });

        final HelpEntity item = items.results.get(position);
        viewh.title.setText(item.title);
        viewh.description.setText(item.content);
        // Both tags point to the same holder, so either click handler reaches the row's
        // description and button.
        viewh.itemView.setTag(viewh);
        viewh.toggle.setTag(viewh);

        viewh.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ViewHolder vh = (ViewHolder) view.getTag();
                // After toggling, expanded text shows the expand_more icon and collapsed text
                // shows expand_less.
                vh.description.toggle();
                vh.toggle.setImageResource(vh.description.isExpanded() ? R.drawable.ic_expand_more_black_12dp : R.drawable.ic_expand_less_black_12dp);
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.results.size();
    }


    /**
     * Holds the row's views, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected PersianTextview title;
        protected ExpandableTextView description;
        protected ImageButton toggle;
        protected LinearLayout descLayout;

        public ViewHolder(View v) {
            super(v);

            title = (PersianTextview) v.findViewById(R.id.title);
            description = (ExpandableTextView) v.findViewById(R.id.expandable_text);
            descLayout = (LinearLayout) v.findViewById(R.id.desc);
            toggle = (ImageButton) v.findViewById(R.id.expand_collapse);


        }
    }


}
