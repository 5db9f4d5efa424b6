/*
 * Pairs a token string with the user details sent alongside it.
 */
package com.zendatro.android.skill.entities;

public class GetTokenEntity {
    public String token;
    public UserDetailEntity user;
}
