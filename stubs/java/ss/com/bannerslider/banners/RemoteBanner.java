// Stand-in for BannerSlider (not served by any registry): a slide whose image is loaded from a URL.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class RemoteBanner extends Banner {
    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void show(ImageView view) {
        view.setImageDrawable(null);
        try {
            Picasso.with(view.getContext()).load(url).into(view);
        } catch (Exception e) {
        }
    }
}
