/*
 * Lazily created single instance holding one menu listener shared by every CommonFooterDef; each
 * setListener replaces the previous one, and getListener returns null until one is set.
 */
package com.mibenia.ehanex.base;

public class MenuClickManager {

    private static MenuClickManager mInstance;

    public static MenuClickManager getInstance() {

        if (mInstance == null)
            mInstance = new MenuClickManager();
        return mInstance;
    }

    private CommonFooterDef.OnMenuClickListener listener;

    public CommonFooterDef.OnMenuClickListener getListener() {
        return listener;
    }

    public void setListener(CommonFooterDef.OnMenuClickListener listener) {
        this.listener = listener;
    }
}
