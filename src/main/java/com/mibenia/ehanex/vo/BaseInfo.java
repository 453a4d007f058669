package com.mibenia.ehanex.vo;

/**
 * What every application carries: the center it ships through (bound_gubun, "00001".."00012"), its
 * order type (ord_type_cd, "B" delivery, "C" purchase) and whether the goods are inspected
 * (inspection_option). Gson fills the fields from the JSON keys of the same names.
 */
public class BaseInfo {
    /**
     * Each field is kept as the server's string, unchecked. A key missing from the JSON leaves its
     * field null.
     */
    private String bound_gubun;
    private String ord_type_cd;
    private String inspection_option;

    public String getBound_gubun() {
        return bound_gubun;
    }

    public void setBound_gubun(String bound_gubun) {
        this.bound_gubun = bound_gubun;
    }

    public String getOrd_type_cd() {
        return ord_type_cd;
    }

    public void setOrd_type_cd(String ord_type_cd) {
        this.ord_type_cd = ord_type_cd;
    }

    public String getInspection_option() {
        return inspection_option;
    }

    public void setInspection_option(String inspection_option) {
        this.inspection_option = inspection_option;
    }
}
