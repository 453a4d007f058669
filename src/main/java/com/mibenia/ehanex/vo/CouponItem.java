package com.mibenia.ehanex.vo;

/**
 * A coupon in the member's coupon list (U050003); Gson fills the fields from the JSON keys of the
 * same names.
 */
public class CouponItem {
    private String id;
    private String promotionNm;
    private String promotionYmdh;
    /**
     * ordTypeCd and theFastUseYn stay as the server's strings. promotionYmdh is not parsed into a
     * date here.
     */
    private String ordTypeCd;
    private String theFastUseYn;
    private String vehicle;

    public String getId() {
        return id;
    }

    public String getPromotionNm() {
        return promotionNm;
    }

    public String getPromotionYmdh() {
        return promotionYmdh;
    }

    public String getOrdTypeCd() {
        return ordTypeCd;
    }

    public String getTheFastUseYn() {
        return theFastUseYn;
    }

    public String getVehicle() {
        return vehicle;
    }
}
