// Stand-in for BannerSlider (not served by any registry): shows its banners one at a time; a tap moves to the next.
package ss.com.bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;

public class BannerSlider extends FrameLayout {
    private final ImageView image;
    private final ArrayList<Banner> banners = new ArrayList<>();
    private int current;

    public BannerSlider(Context context) {
        this(context, null);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!banners.isEmpty())
                    setCurrentSlide((current + 1) % banners.size());
            }
        });
    }

    public void setBanners(List<Banner> list) {
        banners.clear();
        banners.addAll(list);
        if (banners.isEmpty())
            image.setImageDrawable(null);
        else
            setCurrentSlide(0);
    }

    public void setCurrentSlide(int position) {
        current = position;
        banners.get(position).show(image);
    }

    public int getCurrentSlidePosition() {
        return current;
    }
}
