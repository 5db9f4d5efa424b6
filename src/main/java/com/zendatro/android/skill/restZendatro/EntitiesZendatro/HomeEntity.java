/*
 * Plain data holder whose public fields mirror the body returned by the home endpoint of
 * ZendatroApiInterface; it has no behavior of its own.
 */
package com.zendatro.android.skill.restZendatro.EntitiesZendatro;

public class HomeEntity {

    public Version software_version;
    public About about_us;

    /**
     * Version and About are non-static inner classes, so each instance belongs to an enclosing
     * HomeEntity.
     */
    public class Version {
        public int parameter_number;
        public String parameter_name;
        public String update_link;
        public String domain;
        public boolean is_update;
        public boolean is_force_update;
    }

    public class About {
        public boolean show_it;
        public String title;
        public String url;
        public String icon;
    }
}
