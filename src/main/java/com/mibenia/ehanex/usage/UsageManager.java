package com.mibenia.ehanex.usage;

import com.mibenia.ehanex.vo.UsageDetail;

/**
 * Holds the order being viewed (its UsageDetail and application number), shared by the usage,
 * edit and payment screens.
 */
public class UsageManager {
    private static UsageManager instance;

    private UsageDetail usageDetail;
    private String ediGrpSno;

    public static UsageManager getInstance() {
        if (instance == null) {
            instance = new UsageManager();
        }
        return instance;
    }

    public void putUsageDetail(UsageDetail usageDetail, String ediGrpSno) {
        this.usageDetail = usageDetail;
        this.ediGrpSno = ediGrpSno;
    }

    public UsageDetail getUsageDetail() {
        return usageDetail;
    }

    /**
     * @return the held order if it is the one numbered ediGrpSno, else null
     */
    public UsageDetail getUsageDetail(String ediGrpSno) {
        return ediGrpSno != null && ediGrpSno.equals(this.ediGrpSno) ? usageDetail : null;
    }
}
