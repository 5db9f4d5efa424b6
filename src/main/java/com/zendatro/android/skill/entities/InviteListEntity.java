/*
 * One page of invites, each pairing an update time with an invite user; unlike the other pages,
 * results starts null.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class InviteListEntity {
    public int count;
    public String next;
    public String previous;

    public ArrayList<UserDetail> results;

    public class UserDetail {
        public String update_at;

        public UserDetailEntity invite;
    }
}
