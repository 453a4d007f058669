package com.mibenia.ehanex.vo;

/**
 * One line of the member's point history (U070001); Gson fills the fields from the JSON keys of
 * the same names.
 */
public class Point {
    private String poiType;
    /**
     * The amount and both dates stay strings. They are not parsed here.
     */
    private String baseAmt;
    private String baseYmdh;
    private String validLtYmdh;
    private String baseDesc;

    public String getPoiType() {
        return poiType;
    }

    public String getBaseAmt() {
        return baseAmt;
    }

    public String getBaseYmdh() {
        return baseYmdh;
    }

    public String getValidLtYmdh() {
        return validLtYmdh;
    }

    public String getBaseDesc() {
        return baseDesc;
    }
}
