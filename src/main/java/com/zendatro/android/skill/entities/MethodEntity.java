/*
 * A name and an icon, used both as a notification type and as a payment method.
 */
package com.zendatro.android.skill.entities;

public class MethodEntity {
    public String name;
    public String icon;
}
