/*
 * Shows a page of users as swipeable cards under a Google Map, with a marker for each user who has
 * a last point, and keeps the selected card and marker in step. getInstance stores the move
 * callback and a fallback city, onCreateView inflates the layout and asks for the map
 * asynchronously, and onMapReady centres the camera and calls setPager. setPager rebuilds cards
 * and markers from mapEntities, which onLoad replaces. Marker clicks and page changes both go
 * through the pager's page listener, which swaps the highlighted header and icon using
 * prevPosition.
 */
package com.zendatro.android.skill.Map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.UserMapAdapter;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.CustomView.KKViewPager;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.R;
import com.zendatro.android.skill.UserBaseFragment;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.PhoneEntity;
import com.zendatro.android.skill.entities.PointEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.interfaces.OnMapMove;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Map extends UserBaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    OnMapMove onMove;
    SupportMapFragment mapFragment;
    KKViewPager fliper;
    ImageView loadMore;
    ImageView refresh;
    UserMapAdapter adp;
    HomeItemEntity mapEntities = new HomeItemEntity();
    private GoogleMap mMap;
    View view;
    PointEntity city;
    /**
     * Parallel to mapEntities.results: entry i is card i's marker, or null when that user has no
     * last_point, so index i is valid for both lists.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Index of the highlighted card; onPageSelected resets its header and icon before marking the
     * new one.
     */
    int prevPosition;
    /**
     * Set only in onMapReady; until then setPager leaves every distance text unset.
     */
    Location currentLocation;

    /**
     * Fields are set directly on the new fragment; city must be non-null, because onMapReady reads
     * it when there is no GPS fix.
     */
    public static UserBaseFragment getInstance(OnMapMove onMove, PointEntity city) {
        Map map = new Map();
        map.onMove = onMove;
        map.city = city;
        return map;
    }

    /**
     * Multiplies by screen density: 60dp at density 2.0 gives 120px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onLoad(HomeItemEntity result, boolean more) {
        mapEntities = result;
        setPager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.location_fragment, container, false);
        fliper = view.findViewById(R.id.fliper);
        adp = new UserMapAdapter();
        refresh = view.findViewById(R.id.refresh);
        loadMore = view.findViewById(R.id.loadmore);
        // The page listener is attached before any adapter exists, so the first selection made by
        // moveToFirst is kept in step by hand.
        fliper.setOnPageChangeListener(listener);
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later; until then mMap is null, which is why it calls setPager again to
        // build markers.
        mapFragment.getMapAsync(this);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is not ready yet, so there is no camera centre to report.
                if (mMap == null)
                    return;
                LatLng latLng = mMap.getCameraPosition().target;
                // Hands the current camera centre to the onMove callback.
                onMove.onMove(latLng.latitude, latLng.longitude);
            }
        });
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        // Reads only the GPS provider's cached fix; no new fix is requested.
        LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location lastKnownLocation = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation != null) {
            mMap.clear();
            currentLocation = lastKnownLocation;
        } else {
            // With no cached fix, the city from getInstance stands in as the current location for
            // centring and distances.
            currentLocation = new Location("gps");
            currentLocation.setLatitude(city.latitude);
            currentLocation.setLongitude(city.longitude);
        }
        final LatLng myPos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(myPos));
        // The camera is moved first and then zoomed with animation to level 14.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        mMap.setMyLocationEnabled(true);
        // Rebuilds the cards now that mMap exists, so markers and distances can be added.
        setPager();
    }

    private void setPager() {
        try {
            // The adapter is detached before its views are cleared so the pager never shows
            // removed views.
            fliper.setAdapter(null);
            adp.clear(fliper);
            // Markers and cards are rebuilt together so their indices stay aligned.
            markers.clear();
            try {
                // mMap is null before onMapReady, so a failed clear is ignored here.
                mMap.clear();
            } catch (Exception e) {
            }
            for (int i = 0; i < mapEntities.results.size(); i++) {
                // One card per result; its index i is also the marker's tag.
                final View v = getLayoutInflater().inflate(R.layout.listitem_map, null);
                UserDetailEntity entity = mapEntities.results.get(i);
                PersianTextview name = v.findViewById(R.id.user_name);
                PersianTextview desc = v.findViewById(R.id.title_skill);
                PersianTextview distanse = v.findViewById(R.id.distance);
                PersianTextview call = v.findViewById(R.id.btn_call);
                CircleImageView avatar = v.findViewById(R.id.avatar_user);
                RatingBar rate = v.findViewById(R.id.rate);

                try {
                    RequestOptions options = new RequestOptions();
                    options.error(R.drawable.test);
                    options.placeholder(R.drawable.test);
                    // Image load errors are swallowed; the placeholder or error drawable shows
                    // instead.
                    Glide.with(activity).setDefaultRequestOptions(options).load(entity.avatar).into(avatar);
                } catch (Exception e) {
                }
                name.setText(entity.first_name + " " + entity.last_name);
                desc.setText(entity.skill_category);
                // The average is truncated: 3.8 becomes 3.
                rate.setProgress((int) entity.review_avg);
                if (currentLocation != null) {
                    try {
                        float[] results = new float[1];
                        try {
                            // distanceBetween writes metres into results[0]; a null last_point
                            // throws here, is caught, and leaves the distance text unset.
                            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), entity.last_point.latitude, entity.last_point.longitude, results);
                            try {
                                // Metres become whole kilometres, dropping the fraction: 2750 m
                                // shows as 2.
                                distanse.setText(String.valueOf((int) (results[0] / 1000)));
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                    }
                }
                if (entity.last_point != null) {
                    LatLng latLng = new LatLng(entity.last_point.latitude, entity.last_point.longitude);
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(bitmapDescriptorFromVector(activity, R.drawable.ic_marker)));
                    // The tag is the card index, read back by onMarkerClick.
                    marker.setTag(i);
                    markers.add(marker);
                } else
                    markers.add(null);
                // Both the card and the call button carry the entity; onclick reads it from the
                // tag.
                call.setTag(entity);
                v.setTag(entity);
                call.setOnClickListener(onclick);
                adp.addView(v);
            }
            fliper.setAdapter(adp);
            // Highlights card 0 and its marker, since the page listener does not fire for the
            // first page.
            moveToFirst();
        } catch (Exception e) {
            Log.d("MAP", "setPager", e);
        }
    }

    /**
     * Marks card 0's header and sets prevPosition to 0; only if card 0 has a marker does it select
     * that icon and centre the camera at zoom 14.
     */
    private void moveToFirst() {
        if (mapEntities.results.size() == 0)
            return;
        adp.getView(0).findViewById(R.id.header).setBackgroundResource(R.color.colorPrimary);
        prevPosition = 0;
        if (markers.get(0) == null)
            return;
        markers.get(0).setIcon(bitmapDescriptorFromVector(activity, R.drawable.ic_marker_select));
        LatLng latLng1 = new LatLng(mapEntities.results.get(0).last_point.latitude, mapEntities.results.get(0).last_point.longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng1));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserDetailEntity entity = (UserDetailEntity) view.getTag();
            callPhone(entity);
        }
    };

    /**
     * Decodes the resource into a bitmap, scales it to a 60dp square, draws the drawable onto that
     * bitmap and wraps the result as a marker icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        Bitmap b = BitmapFactory.decodeResource(getResources(), vectorResId);
        b = getResizedBitmap(b, (int) pxFromDp(context, 60), (int) pxFromDp(context, 60));
        Canvas canvas = new Canvas(b);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(b);
    }

    /**
     * Scales each side on its own: a 30×30 bitmap resized to 120×120 uses factor 4.0 both ways;
     * the input bitmap is recycled, so callers must not use it afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    /**
     * Shows the loading view, fetches the number from entity.url_call, and dismisses the loading
     * view on both success and failure.
     */
    private void callPhone(UserDetailEntity entity) {
        Loading.show(activity);
        new RemoteInteractor<PhoneEntity>().getPhone(entity.url_call, new IRemoteCallback<PhoneEntity>() {
            @Override
            public void onRemoteSuccess(PhoneEntity result) {
                Loading.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + result.data.phone.mobile));
                    // ACTION_DIAL opens the dialer with the mobile number filled in, without
                    // placing the call; failures to start it are ignored.
                    startActivity(intent);
                } catch (Exception e) {

                }
            }

            @Override
            public void onRemoteFailure(String message, int statusCode) {
                Loading.dismiss();
                // The server's message is shown as a short toast.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int position = (int) marker.getTag();
        // Changing the page runs onPageSelected, which recentres the camera and swaps the icons.
        fliper.setCurrentItem(position, true);
        // Returning false lets the map's default marker-click behaviour still run.
        return false;
    }

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Only cards with a marker move the camera; the zoom stays as it is.
            if (markers.get(i) != null) {
                LatLng latLng1 = new LatLng(mapEntities.results.get(i).last_point.latitude, mapEntities.results.get(i).last_point.longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng1));
            }
            adp.getView(i).findViewById(R.id.header).setBackgroundResource(R.color.colorPrimary);
            // The previous card's header goes back to the accent colour after the new one is
            // marked.
            adp.getView(prevPosition).findViewById(R.id.header).setBackgroundResource(R.color.colorAccent);
            if (markers.get(prevPosition) != null)
                markers.get(prevPosition).setIcon(bitmapDescriptorFromVector(activity, R.drawable.ic_marker));
            if (markers.get(i) != null)
                markers.get(i).setIcon(bitmapDescriptorFromVector(activity, R.drawable.ic_marker_select));
            // Stored so the next change can restore this card and marker.
            prevPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
