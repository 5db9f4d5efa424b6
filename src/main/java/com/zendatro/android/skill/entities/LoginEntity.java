/*
 * A success flag and a message string.
 */
package com.zendatro.android.skill.entities;

public class LoginEntity {
    public boolean success;
    public String msg;
}
