/*
 * Background service that listens for location fixes and pushes each one to the server through
 * RemoteInteractor while the signed-in user in PV is online. Every fix is also cached in
 * PV.currentLat and PV.currentLng. Listening starts once in onCreate and stops in onDestroy, which
 * immediately starts the service again. No binding is offered, so it runs only through
 * startService.
 */
package com.zendatro.android.skill.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.LocationEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class LocationSender extends Service implements LocationListener, IRemoteCallback<LocationEntity> {

    private LocationManager mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Permission is checked only here: if fine location is not granted at creation, no
        // listener is registered and the service stays alive without ever receiving fixes.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Both GPS and network providers feed this same listener, each at most every 60000 ms
            // and only after at least 10 m of movement, so fixes from both can interleave.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        // Updates are removed before the restart so the destroyed instance stops receiving fixes
        // while the new instance registers its own in onCreate.
        startService(new Intent(getApplicationContext(), LocationSender.class));
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // Any exception, such as PV.home not yet loaded, is swallowed; if it is thrown before
            // the cache lines, PV.currentLat and PV.currentLng keep their old values.
            if (PV.home.data.user != null && PV.home.data.user.is_online)
                new RemoteInteractor<LocationEntity>().updateLocation(location.getLatitude(), location.getLongitude(), this);
            PV.currentLat = location.getLatitude();
            PV.currentLng = location.getLongitude();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRemoteSuccess(LocationEntity entity) {
        Log.d("Location_Skill", "OK");
    }

    @Override
    public void onRemoteFailure(String message, int statusCode) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable.
        return null;
    }
}
