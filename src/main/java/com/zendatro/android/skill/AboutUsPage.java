/*
 * Shows an about page loaded from the server. onCreateView inflates the layout, keeps its views,
 * then calls loadAbout, which shows the loading dialog and requests the data asynchronously. On
 * success, show binds the response only if the fragment still has a view. On failure, a
 * retry/cancel box either repeats the request or pops the page off the back stack. show fills the
 * texts, loads the image with Glide and turns phone and website into tappable links through
 * setLink. It also builds one clickable row per social entry, and every link opens through open.
 */
package com.zendatro.android.skill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.MsgBox;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.AboutUsEntity;
import com.zendatro.android.skill.interfaces.MsgBoxEvent;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AboutUsPage extends BaseFragment {

    View view;
    ImageView image;
    PersianTextview aboutUs, phone, website, address;
    LinearLayout socials;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.about_us_page, container, false);
        image = (ImageView) view.findViewById(R.id.image);
        aboutUs = (PersianTextview) view.findViewById(R.id.about_us);
        phone = (PersianTextview) view.findViewById(R.id.phone);
        website = (PersianTextview) view.findViewById(R.id.website);
        address = (PersianTextview) view.findViewById(R.id.address);
        socials = (LinearLayout) view.findViewById(R.id.socials);
        // loadAbout runs on each onCreateView, so the data is fetched again whenever the view is
        // rebuilt.
        loadAbout();
        return view;
    }

    private void loadAbout() {
        Loading.show(activity);
        new RemoteInteractor<AboutUsEntity>().getAbout(new IRemoteCallback<AboutUsEntity>() {
            @Override
            public void onRemoteSuccess(AboutUsEntity response) {
                Loading.dismiss();
                // The callback can arrive after the user has left; checking getView avoids binding
                // data to views that are no longer shown.
                if (getView() != null)
                    show(response);
            }

            @Override
            public void onRemoteFailure(String msg, int status) {
                Loading.dismiss();
                // RETRY calls loadAbout again, which reshows the loading dialog; any other answer
                // leaves the page, but only while the fragment is still added to its activity.
                MsgBox.show(activity, msg + " آیا مجددا سعی می کنید؟", new MsgBoxEvent() {
                    @Override
                    public void onAnswerMsgBox(MsgBox.MsgResult result) {
                        if (result == MsgBox.MsgResult.RETRY)
                            loadAbout();
                        else if (isAdded())
                            getFragmentManager().popBackStack();
                    }
                }, MsgBox.MsgButton.RETRY_CANCEL);
            }
        });
    }

    private void show(final AboutUsEntity about) {
        aboutUs.setText(PV.getString(about.about_us));
        // The image is loaded only when the image string is non-empty; the same placeholder covers
        // both loading and a failed load.
        if (!PV.getString(about.image).equals("")) {
            RequestOptions options = new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            Glide.with(this).load(about.image).apply(options).into(image);
        }
        // The phone opens in the dialer through a tel: URI, while the label shows the phone value
        // as given.
        setLink(phone, about.phone, "tel:" + PV.getString(about.phone), Intent.ACTION_DIAL);
        String site = PV.getString(about.website);
        setLink(website, site, site.startsWith("http") ? site : "http://" + site, Intent.ACTION_VIEW);
        // A null uri makes setLink only set the text or hide the field, so the address is not
        // clickable.
        setLink(address, about.address, null, null);

        // Rows from an earlier show call are cleared first so a repeated load does not duplicate
        // them.
        socials.removeAllViews();
        if (about.socials == null)
            return;
        for (final AboutUsEntity.Socials social : about.socials) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            row.setPadding(0, 8, 0, 8);
            PersianTextview title = new PersianTextview(activity);
            title.setText(PV.getString(social.title));
            title.setTypeface(PV.face_normal);
            title.setPadding(0, 0, 16, 0);
            ImageView icon = new ImageView(activity);
            // Converts 32 dp to pixels, e.g. at density 2.0 the icon is 64×64 px.
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            Glide.with(this).load(social.icon).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(icon);
            // The title is added before the icon, and the row's right gravity packs both against
            // the right edge.
            row.addView(title);
            row.addView(icon);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(Intent.ACTION_VIEW, social.link);
                }
            });
            socials.addView(row);
        }
    }

    /**
     * Hides the view when the text, after PV.getString and trimming, is empty (e.g. "   " hides
     * it); otherwise shows the text and, only if uri is non-null, makes a tap fire action on uri.
     */
    private void setLink(PersianTextview view, String text, final String uri, final String action) {
        if (PV.getString(text).trim().equals("")) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (uri != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(action, uri);
                }
            });
        }
    }

    /**
     * Any exception from startActivity, such as no app handling the intent, is caught and shown as
     * a short toast instead of crashing the page.
     */
    private void open(String action, String uri) {
        try {
            startActivity(new Intent(action, Uri.parse(uri)));
        } catch (Exception e) {
            Toast.makeText(activity, "برنامه ای برای باز کردن این لینک یافت نشد", Toast.LENGTH_SHORT).show();
        }
    }
}
