/*
 * A list of non-field error strings; it stays null unless set.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class ErrorsEntity {
    public ArrayList<String> non_field_errors;
}
