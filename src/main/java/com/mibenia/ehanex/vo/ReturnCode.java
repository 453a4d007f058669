package com.mibenia.ehanex.vo;

/**
 * A way of returning an order (U070107, CodeList); Gson fills the fields from the JSON keys of
 * the same names.
 */
public class ReturnCode {
    private String ret_way_cd;
    private String ret_way_nm;
    private String ret_way_gb;

    public String getRet_way_cd() {
        return ret_way_cd;
    }

    public void setRet_way_cd(String ret_way_cd) {
        this.ret_way_cd = ret_way_cd;
    }

    public String getRet_way_nm() {
        return ret_way_nm;
    }

    public void setRet_way_nm(String ret_way_nm) {
        this.ret_way_nm = ret_way_nm;
    }

    /**
     * This setter has no matching getter, and this class never reads the field.
     */
    public void setRet_way_gb(String ret_way_gb) {
        this.ret_way_gb = ret_way_gb;
    }
}
