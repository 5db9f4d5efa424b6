/*
 * Only a success flag, false by default.
 */
package com.zendatro.android.skill.entities;

public class ShakeEntity {
    public boolean success=false;
}
