/*
 * Shared constants: the keys for group and subgroup numbers, and six MIDDLE/THRESHOLD pairs.
 */
package com.fendenex.triflexvision.Helper;

public final class Constants {

    // Intent extra keys
    public static String EXTRA_GROUP_NR = "group";
    public static String EXTRA_SUBGROUP_NR = "subgroup";
    
    /**
     * The values rise in steps of 30 from 0 to 330, each THRESHOLD lying 30 above its MIDDLE and
     * 30 below the next MIDDLE where there is one.
     */
    public static final int MIDDLE1 = 0;
    public static final int THRESHOLD1 = 30;

    public static final int MIDDLE2 = 60;
    public static final int THRESHOLD2 = 90;

    public static final int MIDDLE3 = 120;
    public static final int THRESHOLD3 = 150;

    public static final int MIDDLE4 = 180;
    public static final int THRESHOLD4 = 210;

    public static final int MIDDLE5 = 240;
    public static final int THRESHOLD5 = 270;

    public static final int MIDDLE6 = 300;
    public static final int THRESHOLD6 = 330;
}
