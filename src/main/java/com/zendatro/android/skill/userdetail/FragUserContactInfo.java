/*
 * Shows one user's contact details (email, website, address and a map thumbnail) and turns taps on
 * them into dial, SMS, mail, browser or map-screen intents. The entity comes in through
 * getInstance, and onCreateView fills the views from it, hiding each blank field. Phone numbers
 * are not part of the entity: the call and SMS buttons fetch them once from the entity's url_call,
 * cache the result in phone, and reuse it on later taps. The pager calls post() when this page
 * becomes current; it redraws the map only when the entity's url matches the signed-in user's in
 * PV.home, and then uses that home data's coordinates.
 */
package com.zendatro.android.skill.userdetail;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendatro.android.skill.BaseFragment;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianButton;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.ShowOnMapActivity;
import com.zendatro.android.skill.entities.PhoneEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.bumptech.glide.Glide;

public class FragUserContactInfo extends BaseFragment implements View.OnClickListener {
    PersianTextview tell, email, web, address;
    PersianButton call, sms;
    ImageView location;
    private UserDetailEntity mUserDetailEntity;
    private View vRoot;
    /**
     * Stays null until the first successful fetch in getPhone; after that, call and SMS taps reuse
     * it without another request.
     */
    private PhoneEntity phone = null;

    public enum Action {
        CALL,
        SMS
    }

    /**
     * The entity is kept both in the field and as JSON under "user", so a fragment the system
     * recreates with an empty field can rebuild it in onCreateView.
     */
    public static BaseFragment getInstance(UserDetailEntity mUserDetailEntity) {
        FragUserContactInfo mFrag = new FragUserContactInfo();
        mFrag.mUserDetailEntity = mUserDetailEntity;
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(mUserDetailEntity));
        mFrag.setArguments(args);
        return mFrag;
    }

    @Override
    public void post() {
        super.post();
        try {
            // Only the signed-in user's own profile takes this path, and its coordinates come from
            // PV.home rather than the entity; a latitude of exactly 0 counts as no location.
            if (mUserDetailEntity.url.equals(PV.home.data.user.url)) {
                if (PV.home.data.user.point.latitude == 0) {
                    location.setVisibility(View.GONE);
                }
                // Posting waits for layout so the measured width is known. A 900px-wide view gets
                // height 300, and the same size is passed to getMapUrl so the fetched image fits
                // the view.
                location.post(new Runnable() {
                    @Override
                    public void run() {
                        //Fit Image Height For Width
                        int width = location.getMeasuredWidth();
                        int height = width /3 ;
                        location.getLayoutParams().height = height;

                        //LoadMap Image Into Location
                        if (PV.home.data.user.point != null) {
                            Glide.with(activity).load(PV.getMapUrl(String.valueOf(PV.home.data.user.point.latitude),
                                    String.valueOf(PV.home.data.user.point.longitude),width,height))
                                    .into(location);

                            location.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is null when the system created this fragment from its arguments instead of
        // through getInstance.
        if (mUserDetailEntity == null)
            mUserDetailEntity = new Gson().fromJson(getArguments().getString("user"), UserDetailEntity.class);
        vRoot = inflater.inflate(R.layout.frag_user_contant_info, container, false);
        call = (PersianButton) vRoot.findViewById(R.id.pbtn_call);
        sms = (PersianButton) vRoot.findViewById(R.id.pbtn_sms);
        tell = (PersianTextview) vRoot.findViewById(R.id.ptv_tell);
        email = (PersianTextview) vRoot.findViewById(R.id.ptv_email);
        web = (PersianTextview) vRoot.findViewById(R.id.ptv_web);
        address = (PersianTextview) vRoot.findViewById(R.id.ptv_address);
        location = (ImageView) vRoot.findViewById(R.id.pbtn_map);
        tell.setOnClickListener(this);
        email.setOnClickListener(this);
        web.setOnClickListener(this);
        call.setOnClickListener(this);
        sms.setOnClickListener(this);
        location.setOnClickListener(this);

        // A point whose latitude is exactly 0 hides the view, but the posted block below still
        // loads an image into it because it checks only that point is non-null.
        if (mUserDetailEntity.point == null || mUserDetailEntity.point.latitude == 0) {
            location.setVisibility(View.GONE);
        }

        location.post(new Runnable() {
            @Override
            public void run() {
                //Fit Image Height For Width
                int width = location.getMeasuredWidth();
                int height = width /3 ;
                location.getLayoutParams().height = height;

                //LoadMap Image Into Location
                if (mUserDetailEntity.point != null) {
                    Glide.with(activity).load(PV.getMapUrl(String.valueOf(mUserDetailEntity.point.latitude),
                            String.valueOf(mUserDetailEntity.point.longitude),width,height))
                            .into(location);

                    location.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        });


        // Each optional field is shown only when non-blank after trimming; otherwise GONE removes
        // it from the layout so it leaves no gap.
        if (mUserDetailEntity.email != null && !mUserDetailEntity.email.trim().equals("")) {
            email.setText(mUserDetailEntity.email);
        }else{
            email.setVisibility(View.GONE);
        }

        if (mUserDetailEntity.address != null && !mUserDetailEntity.address.trim().equals("")) {
            address.setText(mUserDetailEntity.address);
        }else{
            address.setVisibility(View.GONE);
        }

        if (mUserDetailEntity.website != null && !mUserDetailEntity.website.trim().equals("")) {
            web.setText(mUserDetailEntity.website);
        }else{
            web.setVisibility(View.GONE);
        }

        return vRoot;
    }

    /**
     * Dials the phone field, not mobile; phone is set only by getPhone's success callback.
     * ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
     */
    public void openCall() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone.data.phone.phone));
        startActivity(callIntent);
    }

    public void openEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail apps; when no app handles it, the
        // address is copied to the clipboard and a toast confirms it.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mUserDetailEntity.email});
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("skill", mUserDetailEntity.email);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "آدرس ایمیل کپی شد.", Toast.LENGTH_SHORT).show();
        }
    }

    public void openWeb() {
        try {
            Uri webpage = Uri.parse(mUserDetailEntity.website.startsWith("http") ? mUserDetailEntity.website : "http://" + mUserDetailEntity.website);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Guests get only a toast. Signed-in users use the cached numbers when present; otherwise a
     * loading dialog is shown while the numbers are fetched, and the action runs once they arrive.
     */
    private void getPhone(final Action action) {
        if (activity.isGuestUser()) {
            Toast.makeText(activity, "برای استفاده از این قابلیت ابتدا باید وارد برنامه شوید", Toast.LENGTH_SHORT).show();
        } else {
            if (phone != null) {
                if (action == Action.CALL) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone.data.phone.mobile));
                    startActivity(callIntent);
                } else {
                    // Uri.fromParts puts the mobile number in the scheme-specific part of an sms:
                    // URI and encodes it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone.data.phone.mobile, null)));
                }
            } else {
                Loading.show(activity);
                new RemoteInteractor<PhoneEntity>().getPhone(mUserDetailEntity.url_call, new IRemoteCallback<PhoneEntity>() {
                    @Override
                    public void onRemoteSuccess(PhoneEntity phoneEntity) {
                        Loading.dismiss();
                        // The number is shown and cached before the isAdded check, so it is kept
                        // even if the fragment has been detached; the return stops startActivity,
                        // which needs an attached fragment.
                        tell.setVisibility(View.VISIBLE);
                        tell.setText(phoneEntity.data.phone.phone);
                        phone = phoneEntity;
                        if (!isAdded())
                            return;
                        if (action == Action.CALL) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phoneEntity.data.phone.mobile));
                            startActivity(callIntent);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneEntity.data.phone.mobile, null)));
                        }
                    }

                    @Override
                    public void onRemoteFailure(String error, int withErrorLevel) {
                        // phone stays null on failure, so the next tap sends the request again.
                        Loading.dismiss();
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The call and SMS buttons go through the fetch-and-cache path, while tapping the tell
        // text dials the cached phone field directly.
        switch (view.getId()) {
            case R.id.pbtn_call:
                getPhone(Action.CALL);
                break;
            case R.id.pbtn_sms:
                getPhone(Action.SMS);
                break;
            case R.id.ptv_tell:
                openCall();
                break;
            case R.id.ptv_email:
                openEmail();
                break;
            case R.id.ptv_web:
                openWeb();
                break;
            case R.id.pbtn_map:
                // Without coordinates only a toast is shown; otherwise the map screen gets the
                // full name joined by a space and the latitude and longitude as extras.
                if (mUserDetailEntity.point == null) {
                    Toast.makeText(activity, "مختصات مکانی یافت نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(activity, ShowOnMapActivity.class);
                intent.putExtra("title", mUserDetailEntity.first_name + " " + mUserDetailEntity.last_name);
                intent.putExtra("lat", mUserDetailEntity.point.latitude);
                intent.putExtra("lng", mUserDetailEntity.point.longitude);
                startActivity(intent);
                break;
        }
    }
}
