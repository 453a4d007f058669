package kr.co.kcp.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the card payment company's helper (KCP), which no registry serves: a(packageName)
 * tells whether the app of that package (a card company's) is installed, from the PackageManager.
 */
public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public boolean a(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
