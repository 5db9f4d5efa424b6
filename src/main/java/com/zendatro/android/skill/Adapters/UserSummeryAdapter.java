/*
 * Feeds a RecyclerView with user summaries held in a HomeItemEntity. Each UserDetailEntity is
 * bound to a row with name, skill category, rating, avatar, and an address line that hides itself
 * when empty. Each holder remembers its bound user, and a tap on the row passes that user to the
 * OnUserActionListener. addItem appends a page to the current results, setItem replaces the whole
 * entity, and getItem lets outside code read a user by adapter position. Each change rebinds all
 * rows.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.OnUserActionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserSummeryAdapter extends RecyclerView.Adapter<UserSummeryAdapter.ViewHolder> {

    /**
     * A fresh entity instead of null, so getItemCount and getItem can run before setItem. Both
     * rely on its results list.
     */
    private HomeItemEntity data = new HomeItemEntity();

    private OnUserActionListener mListener;
    boolean showCategory;

    public UserSummeryAdapter(boolean  showCategory ,OnUserActionListener listener) {
        this.mListener = listener;
        this.showCategory = showCategory;
    }

    /**
     * Appends into the entity held now, which after setItem is the caller's own object.
     */
    public void addItem(HomeItemEntity os) {
        data.results.addAll(os.results);
        notifyDataSetChanged();
    }

    public void setItem(HomeItemEntity os) {
        data = os;
        notifyDataSetChanged();
    }

    /**
     * Reads straight from results without a range check, so i must be a valid adapter position.
     */
    public UserDetailEntity getItem(int i) {
        return data.results.get(i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_skill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(data.results.get(position));
    }

    @Override
    public int getItemCount() {
        return data.results.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These are public and bind leaves them alone, so outside code can reach the row's
         * foreground, call and sms views directly.
         */
        public View vForeground;
        public View vCall;
        public View vSms;

        private CircleImageView civUserImage;
        private PersianTextview ptvUserFullName;
        private PersianTextview ptvAddress;
        private PersianTextview ptvSkillCategory;
        private RatingBar ratingBar;
        private LinearLayout addressBar;



        private UserDetailEntity mUserDetailEntity;

        /**
         * All view lookups happen once here, so bind only sets values on recycled rows.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            vForeground = itemView.findViewById(R.id.v_foreground);
            vCall = itemView.findViewById(R.id.v_call);
            vSms = itemView.findViewById(R.id.v_sms);

             civUserImage = (CircleImageView) itemView.findViewById(R.id.img);
             ptvUserFullName = (PersianTextview) itemView.findViewById(R.id.name);
             ptvAddress = (PersianTextview) itemView.findViewById(R.id.address);
             ptvSkillCategory = (PersianTextview) itemView.findViewById(R.id.skill);
             ratingBar = (RatingBar) itemView.findViewById(R.id.rate);
            addressBar = (LinearLayout) itemView.findViewById(R.id.ln_address);

        }

        public void bind(UserDetailEntity os) {
            mUserDetailEntity = os;
            ptvUserFullName.setText(os.getFullName());

            // Shows the single skill_category field, whereas UserDestinationAdapter shows a skills
            // title built by getSkillsTitle.
            ptvSkillCategory.setText(os.skill_category);

            ratingBar.setRating(os.review_avg);

            itemView.setOnClickListener(this);

            // Both placeholder and error use the avatar drawable, so a failed avatar load falls
            // back to the default picture.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.avatar);
            options.error(R.drawable.avatar);

            Glide.with(civUserImage.getContext())
                    .load(os.avatar)
                    .apply(options)
                    .apply(RequestOptions.circleCropTransform())
                    .into(civUserImage);

            // Visibility is set in both branches because the row may be recycled. For example, a
            // row reused from a user with no address would otherwise stay GONE for a user who has
            // one. Both null and an empty string count as no address.
            if (os.address != null && !os.address.equals("")) {
                addressBar.setVisibility(View.VISIBLE);
                ptvAddress.setText(os.address);
            }
            else addressBar.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener was given.
            if (mListener != null) {
                mListener.onUserSelected(mUserDetailEntity);
            }
        }
    }
}
