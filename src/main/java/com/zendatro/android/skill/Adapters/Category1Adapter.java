/*
 * Renders each category from the inherited list as a row with a title and an image, reusing
 * recycled rows through a holder stored in the row's tag.
 */
package com.zendatro.android.skill.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CategoryEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;

/** Category2Adapter's categories as a list, one row each. */
public class Category1Adapter extends Category2Adapter {

    public Category1Adapter(Activity context, CategoryListEntity items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewh;
        // A row is inflated and its child views cached in a new holder only when no recycled view
        // is given; recycled rows reuse the holder from their tag.
        if (v == null) {
            v = inflater.inflate(R.layout.listitem_category1, parent, false);
            viewh = new ViewHolder();
            viewh.img = (ImageView) v.findViewById(R.id.img);
            viewh.title = (PersianTextview) v.findViewById(R.id.title);
            v.setTag(viewh);
        } else {
            viewh = (ViewHolder) v.getTag();
        }
        CategoryEntity item = arr.results.get(position);
        viewh.title.setText(item.title);
        // Image loading errors, such as Glide rejecting a destroyed activity, are swallowed so the
        // row still shows its title.
        try {
            Glide.with(context).load(item.image).into(viewh.img);
        } catch (Exception ignored) {
        }
        return v;
    }
}
