package com.mibenia.ehanex.vo;

/**
 * What is done with the returned products (U070107, CodeList1); Gson fills the fields from the
 * JSON keys of the same names.
 */
public class ReturnProdCode {
    private String ret_prod_way_cd;
    private String ret_prod_way_nm;
    /**
     * The same key name as in ReturnCode, and likewise write-only here.
     */
    private String ret_way_gb;

    public String getRet_prod_way_cd() {
        return ret_prod_way_cd;
    }

    public void setRet_prod_way_cd(String ret_prod_way_cd) {
        this.ret_prod_way_cd = ret_prod_way_cd;
    }

    public String getRet_prod_way_nm() {
        return ret_prod_way_nm;
    }

    public void setRet_prod_way_nm(String ret_prod_way_nm) {
        this.ret_prod_way_nm = ret_prod_way_nm;
    }

    public void setRet_way_gb(String ret_way_gb) {
        this.ret_way_gb = ret_way_gb;
    }
}
