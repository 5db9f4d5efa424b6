/*
 * Plain holder pairing each user-detail field name with a list of error strings. Every field
 * starts null until something assigns it.
 */
package com.zendatro.android.skill.entities.ErrorEntities;

import java.util.ArrayList;

public class EUserDetailsEntity {
    public ArrayList<String> first_name;
    public ArrayList<String> last_name;
    public ArrayList<String> username;
    public ArrayList<String> sex;
    public ArrayList<String> email;
    public ArrayList<String> invited_by;
    public ArrayList<String> birthdate;
}
