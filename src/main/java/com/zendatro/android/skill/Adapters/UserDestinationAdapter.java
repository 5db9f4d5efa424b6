/*
 * Shows a RecyclerView of users drawn from a UserDestinationListEntity, where each result wraps
 * its user in the user_destination field. onBindViewHolder unwraps that user and passes it to
 * ViewHolder.bind. bind fills in the name, address, skills title, rating and a circle-cropped
 * avatar, and remembers the user so a tap on the row can hand it to the OnUserActionListener.
 * addItem appends a page to the current results, while setItem swaps in a whole new entity. Both
 * redraw every row.
 */
package com.zendatro.android.skill.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.UserDestinationListEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.OnUserActionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserDestinationAdapter extends RecyclerView.Adapter<UserDestinationAdapter.ViewHolder> {

    /**
     * Starts with a fresh entity instead of null, so the adapter can be queried before setItem.
     * getItemCount relies on this entity's results list.
     */
    private UserDestinationListEntity data = new UserDestinationListEntity();

    private OnUserActionListener mListener;

    public UserDestinationAdapter(OnUserActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Appends into the entity held now. After setItem, that is the caller's object, so that object
     * grows too.
     */
    public void addItem(UserDestinationListEntity os) {
        data.results.addAll(os.results);
        notifyDataSetChanged();
    }

    public void setItem(UserDestinationListEntity os) {
        data = os;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_skill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each list entry is a wrapper, and only its user_destination user reaches the holder.
        holder.bind(data.results.get(position).user_destination);
    }

    @Override
    public int getItemCount() {
        return data.results.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These lookups run as field initialisers after the super constructor has set itemView, so
         * each view is found once per holder.
         */
        private CircleImageView civUserImage = (CircleImageView) itemView.findViewById(R.id.img);
        private PersianTextview ptvUserFullName = (PersianTextview) itemView.findViewById(R.id.name);
        private PersianTextview ptvAddress = (PersianTextview) itemView.findViewById(R.id.address);
        private PersianTextview ptvSkillCategory = (PersianTextview) itemView.findViewById(R.id.skill);
        private RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.rate);

        /**
         * Kept so onClick reports the user most recently bound to this recycled holder, not the
         * one it was created for.
         */
        private UserDetailEntity mUserDetailEntity;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(UserDetailEntity os) {
            mUserDetailEntity = os;
            ptvUserFullName.setText(os.getFullName());
            ptvAddress.setText(os.address);
            ptvSkillCategory.setText(os.getSkillsTitle());
            ratingBar.setRating(os.review_avg);

            // The holder itself is the listener, so one object serves whichever user it currently
            // shows.
            itemView.setOnClickListener(this);

            // Both placeholder and error use the avatar drawable, so a failed avatar load still
            // shows the default picture.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.avatar);
            options.error(R.drawable.avatar);

            // Glide is tied to the image view's context, and the circle-crop transform is applied
            // on top of the CircleImageView.
            Glide.with(civUserImage.getContext())
                    .load(os.avatar)
                    .apply(options)
                    .apply(RequestOptions.circleCropTransform())
                    .into(civUserImage);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing.
            if (mListener != null) {
                mListener.onUserSelected(mUserDetailEntity);
            }
        }
    }
}
