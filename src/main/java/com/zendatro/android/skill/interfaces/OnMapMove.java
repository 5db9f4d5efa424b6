/*
 * Callback carrying a latitude and longitude pair as doubles.
 */
package com.zendatro.android.skill.interfaces;

public interface OnMapMove {
    public void onMove(double latitude,
                       double longitude);
}
