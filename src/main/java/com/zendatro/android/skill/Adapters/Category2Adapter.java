/*
 * Feeds a grid with categories, each cell showing a title and an image that Glide loads from the
 * entity's image value. Rows are recycled through a ViewHolder kept in the view's tag. Each cell's
 * background is chosen from its position alone, so a recycled cell is always repainted for its new
 * position.
 */
package com.zendatro.android.skill.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.bumptech.glide.Glide;

public class Category2Adapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Can be null; the count and item lookups then report nothing.
     */
    com.zendatro.android.skill.entities.CategoryListEntity arr;

    public Category2Adapter(Context context, CategoryListEntity items) {
        this.context = context;
        arr = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (arr == null)
            return 0;
        return arr.results.size();
    }

    @Override
    public Object getItem(int position) {
        if (arr != null) {
            return arr.results.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if (arr != null) {
            return i;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewh;
        if (convertView == null) {
            v = inflater.inflate(R.layout.listitem_category2, null);
        }

        viewh = (ViewHolder) v.getTag();
        if (v.getTag() == null) {
            viewh = new ViewHolder();
            viewh.img = (ImageView) v.findViewById(R.id.img);
            viewh.title = (PersianTextview) v.findViewById(R.id.title);
            v.setTag(viewh);
        }
        viewh.title.setText(arr.results.get(position).title);
        // Image-loading exceptions are caught and ignored, so the title is still set for the cell.
        try {
            Glide.with(context)
                    .load(arr.results.get(position).image).into(viewh.img);
        } catch (Exception ignored) {
        }
        // checkerboard shading for a two-column grid
        int section = (position / 2) % 2;


        // A cell is grey when its column (position % 2) matches its row parity (section). Position
        // 0 is row 0, column 0, and is grey; 1 is white; 2 is row 1, column 0, and is white; 3 is
        // grey.
        if ((section == 0 && position % 2 == 0) ||
                (section == 1 && position % 2 == 1)) {
            v.setBackgroundColor(Color.parseColor("#e4e4e4"));
        } else {
            // The white branch is needed because a recycled cell may still carry the grey from an
            // earlier position.
            v.setBackgroundColor(Color.parseColor("#ffffff"));
        }


        return v;
    }

    static class ViewHolder {
        PersianTextview title;
        ImageView img;
    }
}
