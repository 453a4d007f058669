package com.mibenia.ehanex.vo;

/**
 * An additional (representative) coupon the member holds, as the server lists it under
 * lstMyRepPromoInfo (Gson fills the fields from the JSON keys of the same names).
 */
public class MyRepPromoInfo {
    private String promotionId;
    private String promotionNm;
    private String repUseYn;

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
}
