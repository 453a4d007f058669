package com.valtarel.sdk;

/**
 * Resource identifiers for Layouts.
 *
 */
public final class LayoutIds
{
    /**
     * Pinned in res/values/public.xml, so the build gives the layout of the same name this ID.
     */
    public static final int defaultdialog_activity = 2130837540;
}
