/*
 * Shows a single RecyclerView list made of two parts: all child categories first, then all skills.
 * A position below the category count is view type 0 and reads from categoryList; any later
 * position is type 1 and reads from skillList, shifted down by that count. Each list is replaced
 * whole through its setter, and each setter refreshes the entire list. Every row's holder is its
 * own click listener and reports the combined position to the registered OnItemClickListener,
 * which can turn it back into an entity with getCategory or getSkill.
 */
package com.zendatro.android.skill.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CategoryEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.zendatro.android.skill.entities.SkillEntity;
import com.zendatro.android.skill.entities.SkillListEntity;

public class Category3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both lists start as new entities rather than null.
     */
    CategoryListEntity categoryList = new CategoryListEntity();
    SkillListEntity skillList = new SkillListEntity();
    private Context context;
    OnItemClickListener clickListener;


    public Category3Adapter(Context context) {
        this.context = context;
    }

    /**
     * Takes a combined position; with 3 categories, position 4 returns skill index 1.
     */
    public SkillEntity getSkill(int index) {
        return skillList.results.get(index - categoryList.results.size());
    }

    /**
     * The combined position is used directly as the category index, since categories come first.
     */
    public CategoryEntity
    getCategory(int index) {
        return categoryList.results.get(index);
    }

    public void setCategoryChild(CategoryListEntity arr) {
        this.categoryList = arr;
        notifyDataSetChanged();
    }

    public void setSkillChild(SkillListEntity arr) {
        this.skillList = arr;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_sub_group, parent, false);
        ViewHolder viewh = new ViewHolder(v);
        return viewh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

        ViewHolder viewh = (ViewHolder) holder1;
        viewh.itemView.setOnClickListener(viewh);
        // Categories show the have_child image; skills hide it with GONE, so it takes no space.
        if(getItemViewType(position) == 0){
            CategoryEntity item = categoryList.results.get(position);
            viewh.name.setText(item.title);
            viewh.image.setVisibility(View.VISIBLE);
        }else{
            SkillEntity item = skillList.results.get(position - categoryList.results.size());
            viewh.name.setText(item.title);
            viewh.image.setVisibility(View.GONE);
        }

    }

    /**
     * With 3 categories, positions 0 to 2 are type 0 and positions from 3 on are type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(position <categoryList.results.size())
            return 0;
        else return 1;
    }
    @Override
    public int getItemCount() {
        return categoryList.results.size() + skillList.results.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name;
        protected ImageView image;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.have_child);

        }

        /**
         * Picks the callback by the holder's view type and passes the adapter position, which
         * counts across both parts of the list.
         */
        @Override
        public void onClick(View view) {
            if(getItemViewType()==0)
                clickListener.onCategoryClick(view, getAdapterPosition());
            else
                clickListener.onSkillClick(view, getAdapterPosition());

        }
    }

    /**
     * Must be set before any row can be clicked, because every click goes straight to this
     * listener.
     */
    public void SetOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onCategoryClick(View v, int position);
        void onSkillClick(View v, int position);
    }
}
