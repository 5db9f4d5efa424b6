// Stand-in for BannerSlider (not served by any registry): one slide.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

public abstract class Banner {
    public abstract void show(ImageView view);
}
