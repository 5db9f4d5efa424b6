/*
 * Fixed set of page identifiers, with NONE as a value distinct from every named page.
 */
package com.zendatro.android.skill.enums;

public enum SelectedPage {
    HOME,
    PROFILE,
    ADD_SKILL,
    CATEGORY,
    NONE
}
