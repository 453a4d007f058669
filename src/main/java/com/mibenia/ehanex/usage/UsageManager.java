package com.mibenia.ehanex.usage;

import android.text.TextUtils;

import com.mibenia.ehanex.vo.UsageDetail;

/**
 * Holds the order being viewed (its UsageDetail and application number, a return's own number),
 * shared by the usage, edit and payment screens.
 */
public class UsageManager {
    /**
     * Created on first use and kept for the life of the process. Each put replaces the order it
     * holds.
     */
    private static UsageManager instance;

    private UsageDetail usageDetail;
    private String ediGrpSno;

    public static UsageManager getInstance() {
        if (instance == null) {
            instance = new UsageManager();
        }
        return instance;
    }

    /**
     * usageDetail must not be null, since its ret_grp_sno is read.
     */
    public void putUsageDetail(UsageDetail usageDetail, String ediGrpSno) {
        this.usageDetail = usageDetail;
        // A return is held under its own number: its application has the same ediGrpSno.
        this.ediGrpSno = TextUtils.isEmpty(usageDetail.getRet_grp_sno()) ? ediGrpSno : usageDetail.getRet_grp_sno();
    }

    /**
     * Returns the held order whatever its number, and null before the first put.
     */
    public UsageDetail getUsageDetail() {
        return usageDetail;
    }

    /**
     * @return the held order if it is the one numbered ediGrpSno (a return's: its ret_grp_sno), else null
     */
    public UsageDetail getUsageDetail(String ediGrpSno) {
        // A null number never matches, even when the held number is null too.
        return ediGrpSno != null && ediGrpSno.equals(this.ediGrpSno) ? usageDetail : null;
    }
}
