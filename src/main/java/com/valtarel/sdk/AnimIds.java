package com.valtarel.sdk;

/**
 * Resource identifiers for Anims.
 *
 */
public final class AnimIds
{
    /**
     * Each value is pinned in res/values/public.xml, so the build gives the anim of the same name
     * this ID.
     */
    public static final int defaultdialog_fadein = 2130903064;
    /**
     * Pinned like fadein; change it only together with res/values/public.xml.
     */
    public static final int defaultdialog_fadeout = 2130903065;
    public static final int defaultdialog_hold = 2130903066;
}
