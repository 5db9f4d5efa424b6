/*
 * Binds a list of UserDetailEntity records to rows showing an avatar, full name, address and
 * skills. getView inflates a row from resourceId and fills it from the entry at that position.
 * addItemAll appends more records to the same list and refreshes the attached view.
 */
package com.zendatro.android.skill.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;

import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterListMap extends ArrayAdapter {

    public Activity activity;
    public int resourceId;
    public ArrayList<UserDetailEntity> data ;

    public AdapterListMap (Activity activity, int resourceId, ArrayList<UserDetailEntity> data ) {
        super(activity, resourceId, data);

        this.resourceId = resourceId;
        this.data = data;
        this.activity = activity;
        Log.i("size in adapter", "" +data.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(resourceId, null);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.img);
        RatingBar rate = (RatingBar) view.findViewById(R.id.rate);
        PersianTextview name = (PersianTextview) view.findViewById(R.id.name);
        PersianTextview address = (PersianTextview) view.findViewById(R.id.address);
        PersianTextview skill = (PersianTextview) view.findViewById(R.id.skill);

        // Entries with no avatar URL show the bundled placeholder drawable; otherwise Picasso
        // loads the image into the circle view.
        if(data.get(position).avatar == null){

            imageView.setImageResource(R.drawable.avatar);

        }else {

            Picasso.with(activity).load(data.get(position).avatar).into(imageView);

        }

        name.setText(data.get(position).first_name+" "+data.get(position).last_name);

        address.setText(data.get(position).address);

        String skillString = "";

        // Each skill title is followed by " / ", so skills A and B yield "A / B / ", and an empty
        // skills list leaves the field blank.
        for(int i = 0 ; i < data.get(position).skills.size() ; i ++){

            skillString += (data.get(position).skills.get(i).skill.title + " / ");

        }

        skill.setText(skillString);

        Log.i("data",data.get(position).first_name);

        return view;
    }

    /**
     * Appends to the same list the base ArrayAdapter was built on, so notifyDataSetChanged makes
     * the new rows show up.
     */
    public void addItemAll(ArrayList<UserDetailEntity> item) {
        data.addAll(item);
        notifyDataSetChanged();
    }

}
