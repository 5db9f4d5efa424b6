/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package com.zendatro.android.skill;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zendatro.android.skill.permission.C2D_MESSAGE";
  }
}
