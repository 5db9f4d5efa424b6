/*
 * Latitude and longitude in degrees, as Map passes them to LatLng; both default to 0.0.
 */
package com.zendatro.android.skill.entities;

public class PointEntity {
    public double latitude;
    public double longitude;
}
