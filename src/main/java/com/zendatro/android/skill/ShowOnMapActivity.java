/*
 * Shows one titled marker on a map, read from the launching intent's extras title, lat and lng.
 * The title also fills the heading view. Once the map is ready, any earlier markers are cleared,
 * the marker is added and the camera centres on it at zoom 15.
 */
package com.zendatro.android.skill;

import android.os.Bundle;
import android.widget.TextView;

import com.zendatro.android.skill.Classes.PV;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowOnMapActivity extends BaseActivity implements OnMapReadyCallback {

    String title;
    LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_on_map);
        title = PV.getString(getIntent().getStringExtra("title"));
        // Missing coordinates default to 0, so an intent without lat and lng puts the marker at
        // 0,0.
        position = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        ((TextView) findViewById(R.id.title)).setText(title);
        ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(position).title(title));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
    }
}
