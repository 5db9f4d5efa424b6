/*
 * Third step of a profile editor: it collects e-mail, website, address, landline phone and a map
 * location, then moves on to FragmentProfileFour. The layout and its listeners are built once and
 * cached in view, so coming back through the back stack shows the same fields and text. lat and
 * lng are first taken from the stored user point after layout, replaced by the
 * SelectLocationActivity result (request code 100), and sent as strings on submit. A successful
 * updateProfile puts the returned user into PV.home.data.user and calls prefManager.setHome()
 * before navigating.
 */
package com.zendatro.android.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.CustomView.PersianButton;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.bumptech.glide.Glide;

public class FragmentProfileThree extends BaseFragment {
    /**
     * Cached root view; onCreateView inflates and wires listeners only while it is null, so fields
     * keep their contents between visits.
     */
    View view;

    PersianTextview mobile;
    EditText location;
    EditText web;
    EditText email;
    EditText phone;
    PersianButton next;
    ImageView selectLocation;
    /**
     * Stays 0.0 until a stored point or a picker result sets it; if neither happens, submit sends
     * "0.0" for both coordinates.
     */
    double lat;
    double lng;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FragmentProfileThree.
     */
    public static Fragment getInstance() {
        FragmentProfileThree fragment = new FragmentProfileThree();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used by the selectLocation click listener; other request
        // codes and cancelled results leave lat/lng unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras fall back to 0; a (0, 0) result skips the map reload below, but
                // lat and lng still hold those zeros for the next submit.
                lat = data.getDoubleExtra("lat", 0);
                lng = data.getDoubleExtra("lng", 0);
                if (lat != 0 || lng != 0) {
                    // Asks PV.getMapUrl for an image sized to the view's measured box, set by the
                    // post runnable, and CENTER_CROP fills that box with it.
                    Glide.with(activity).load(PV.getMapUrl(String.valueOf(lat), String.valueOf(lng), selectLocation.getMeasuredWidth(), selectLocation.getMeasuredHeight())).into(selectLocation);
                    selectLocation.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile_3, container, false);

            mobile = (PersianTextview) view.findViewById(R.id.mobile_pro3);
            email = (EditText) view.findViewById(R.id.email_pro3);
            web = (EditText) view.findViewById(R.id.site_pro3);
            next = (PersianButton) view.findViewById(R.id.btn_next_pro3);
            selectLocation = (ImageView) view.findViewById(R.id.select_location);
            location = (EditText) view.findViewById(R.id.location_pro3);
            phone = (EditText) view.findViewById(R.id.phone_pro3);
            // Posted so it runs after layout, when getMeasuredWidth is no longer 0; the same width
            // and height are then used for the map image request.
            selectLocation.post(new Runnable() {
                @Override
                public void run() {
                    // Map preview is a third as tall as it is wide
                    int width = selectLocation.getMeasuredWidth();
                    // Integer division, e.g. a width of 900 gives 300 and a width of 100 gives 33.
                    int height = width / 3;
                    selectLocation.getLayoutParams().height = height;
                    // Seeding lat/lng here means a submit without opening the picker resends the
                    // user's stored location instead of zeros.
                    if (PV.home.data.user.point != null) {
                        lat = PV.home.data.user.point.latitude;
                        lng = PV.home.data.user.point.longitude;
                        Glide.with(activity).load(PV.getMapUrl(String.valueOf(PV.home.data.user.point.latitude), String.valueOf(PV.home.data.user.point.longitude), width, height)).into(selectLocation);
                        selectLocation.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            });
            selectLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LOCATION_PROVIDERS_ALLOWED lists the enabled location providers; null or
                    // empty means none is on.
                    String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (provider == null || provider.equals("")) {
                        // Only a warning: there is no return, so the picker is opened whether or
                        // not a provider is enabled.
                        Toast.makeText(getContext(), "برای ثبت مختصات خود جی پی اس دستگاه را روشن کنید", Toast.LENGTH_LONG).show();
                    }

                    Intent i = new Intent(activity, SelectLocationActivity.class);
                    startActivityForResult(i, 100);
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty e-mail is allowed; a non-empty one must be valid
                    if ((email.getText().toString().trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) || email.getText().toString().trim().length() <= 0) {
                        // The overlay is dismissed in both callbacks, so each submit path closes
                        // it.
                        Loading.show(activity);
                        // Only the e-mail, website, address, latitude, longitude and phone
                        // positions carry values from this screen; every other argument is null.
                        // Field text is sent untrimmed.
                        new RemoteInteractor<UserDetailEntity>().updateProfile(
                                null,
                                null,
                                null,
                                null,
                                email.getText().toString(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                web.getText().toString(),
                                location.getText().toString(),
                                String.valueOf(lat),
                                String.valueOf(lng),
                                phone.getText().toString(),
                                null,
                                new IRemoteCallback<UserDetailEntity>() {
                                    @Override
                                    public void onRemoteSuccess(UserDetailEntity result) {
                                        Loading.dismiss();
                                        // Replacing the shared user with the server's copy means
                                        // later steps and loadprofile read the saved values.
                                        PV.home.data.user = result;
                                        prefManager.setHome();
                                        loadNextPage();
                                    }

                                    @Override
                                    public void onRemoteFailure(String msg, int errid) {
                                        Loading.dismiss();
                                        // On failure the user stays on this page with the typed
                                        // values intact and can press next again.
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                    }
                                });

                    } else
                        Toast.makeText(getActivity(), "لطفا ایمیل خود را درست وارد کنید", Toast.LENGTH_SHORT).show();
                }
            });

            // Runs only on first creation; on later visits the cached fields keep whatever was
            // last typed.
            loadprofile();
        }
        return view;
    }

    /**
     * Replaces fragment_container with the fourth step and adds the change to the back stack, so
     * Back returns to this cached view.
     */
    private void loadNextPage() {
        Fragment nextFragment = FragmentProfileFour.getInstance();
        FragmentTransaction ft = activity.fm.beginTransaction();
        ft.replace(R.id.fragment_container, nextFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void loadprofile() {
        // Any exception, for example a null PV.home chain, is swallowed; fields set before the
        // failing line keep their text and the rest stay empty.
        try {
            mobile.setText(PV.getString(PV.home.data.user.username));
            phone.setText(PV.getString(PV.home.data.user.landline_phone));
            email.setText(PV.getString(PV.home.data.user.email));
            web.setText(PV.getString(PV.home.data.user.website));
            location.setText(PV.getString(PV.home.data.user.address));
        } catch (Exception ignored) {
        }
    }
}
