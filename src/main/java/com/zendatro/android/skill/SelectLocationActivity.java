/*
 * Lets the user pick a point on a map and returns the camera's centre as the result. onCreate asks
 * the map fragment for the map, and onMapReady stores it, turns on the my-location layer when fine
 * location is granted and centres on a start point at zoom 15. Confirm sends the centre back in
 * the extras lat and lng with RESULT_OK and finishes. Before the map is ready, confirm does
 * nothing.
 */
package com.zendatro.android.skill;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.CityEntity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class SelectLocationActivity extends BaseActivity implements OnMapReadyCallback {

    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMapAsync(this);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null)
                    return;
                LatLng target = mMap.getCameraPosition().target;
                Intent data = new Intent();
                data.putExtra("lat", target.latitude);
                data.putExtra("lng", target.longitude);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Google Maps throws a SecurityException if the my-location layer is enabled without
        // location permission, hence the check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition(), 15.0f));
    }

    private LatLng startPosition() {
        // The start point is the device's stored position when either coordinate is non-zero.
        // Otherwise it is the first city with a point, replaced by the first default one that has
        // a point. For cities A (point), B (default, no point) and C (default, point), C wins.
        // Failing all of these, the fixed fallback below is used.
        if (PV.currentLat != 0 || PV.currentLng != 0)
            return new LatLng(PV.currentLat, PV.currentLng);
        if (PV.home.data != null && PV.home.data.city != null) {
            CityEntity city = null;
            for (CityEntity item : PV.home.data.city)
                if (item.point != null && (city == null || (item.is_default && !city.is_default)))
                    city = item;
            if (city != null)
                return new LatLng(city.point.latitude, city.point.longitude);
        }
        return new LatLng(35.6892, 51.3890);
    }
}
