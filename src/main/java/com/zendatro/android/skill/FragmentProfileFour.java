/*
 * Shows a banner image taken from the shared PV.home data, plus a button that closes this screen.
 * Loading is shown while Glide fetches the banner and is dismissed on load success, on load
 * failure, or on an exception while setting up the request. Tapping the banner reports the tap to
 * the banner's url_tap, then opens the banner's link with ACTION_VIEW whether that report succeeds
 * or fails. The next button clears the activity's stack and pops the fragment manager's back
 * stack, and it loads the main page only when activity.mainPage is null.
 */
package com.zendatro.android.skill;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianButton;
import com.zendatro.android.skill.entities.ShakeEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class FragmentProfileFour extends BaseFragment {

    View view;
    PersianButton next;
    ImageView banner;

    /**
     * Factory that returns a fresh instance with no arguments.
     */
    public static Fragment getInstance() {
        return new FragmentProfileFour();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_4, container, false);
        banner = (ImageView) view.findViewById(R.id.banner);
        next = (PersianButton) view.findViewById(R.id.btn_next_pro3);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the stack is cleared and popped first, and only then is a main
                // page created, and only if none exists yet.
                activity.clearStack();
                activity.fm.popBackStack();
                if (activity.mainPage == null) {
                    activity.loadMainPage();
                }
            }
        });

        Loading.show(activity);

        try {
            // The PV.home.data.user.banner chain is dereferenced directly, so a null anywhere in
            // it throws before Glide starts, and the catch below then dismisses Loading.
            Glide.with(activity).load(PV.home.data.user.banner.banner).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Loading.dismiss();
                    // Returning false lets Glide pass the failure on to the target as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Loading.dismiss();
                    // Returning false lets Glide go on to set the drawable into banner.
                    return false;
                }
            }).into(banner);
        } catch (Exception e) {
            Loading.dismiss();
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adsSeen();
            }
        });
        return view;
    }

    private void adsSeen() {
        // The try only covers building the request, such as a null in the PV.home chain. The
        // callbacks run later, outside it.
        try {
            Loading.show(activity);
            RemoteInteractor<ShakeEntity> rem = new RemoteInteractor<>();
            rem.tapBanner(PV.home.data.user.banner.url_tap, new IRemoteCallback<ShakeEntity>() {
                @Override
                public void onRemoteSuccess(ShakeEntity shakeEntity) {
                    Loading.dismiss();
                    // The tap report's response is not read, and the link opens the same way on
                    // success and on failure.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(PV.home.data.user.banner.link));
                    startActivity(intent);
                }

                @Override
                public void onRemoteFailure(String message, int code) {
                    Loading.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(PV.home.data.user.banner.link));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Loading.dismiss();
        }
    }
}
