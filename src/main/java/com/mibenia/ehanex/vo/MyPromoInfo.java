package com.mibenia.ehanex.vo;

/**
 * A coupon the member holds, as the server lists it under lstMyPromoInfo (Gson fills the fields
 * from the JSON keys of the same names).
 */
public class MyPromoInfo {
    private String promotionId;
    private String promotionNm;
    private String repUseYn;
    private String couponCreateGubun;
    private String eventCd;
    /**
     * Kept exactly as sent. Neither this flag nor repUseYn is checked here, and each is null when
     * its key is absent.
     */
    private String cpnDuplUseYn;

    /**
     * Only the id and the name have setters. The other fields are written by Gson alone.
     */
    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionNm() {
        return promotionNm;
    }

    public void setPromotionNm(String promotionNm) {
        this.promotionNm = promotionNm;
    }

    public String getRepUseYn() {
        return repUseYn;
    }

    public String getCouponCreateGubun() {
        return couponCreateGubun;
    }

    public String getEventCd() {
        return eventCd;
    }

    public String getCpnDuplUseYn() {
        return cpnDuplUseYn;
    }
}
