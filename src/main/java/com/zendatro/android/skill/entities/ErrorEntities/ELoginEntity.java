/*
 * Plain data holder for a login reply's message, error list and success flag.
 */
package com.zendatro.android.skill.entities.ErrorEntities;

import java.util.ArrayList;

public class ELoginEntity {
    public String msg;
    public ArrayList<String> non_field_errors;
    public boolean success;

}
