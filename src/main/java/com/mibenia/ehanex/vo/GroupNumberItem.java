package com.mibenia.ehanex.vo;

/**
 * An application the member can pick for an inquiry (U010603); Gson fills the fields from the
 * JSON keys of the same names.
 */
public class GroupNumberItem {
    /**
     * edi_grp_sno identifies the application. The status and center stay as raw codes.
     */
    private String edi_grp_sno;
    private String bound_gubun;
    private String req_status_cd;
    private String prod_nm;
    private String vehicle;

    public String getEdi_grp_sno() {
        return edi_grp_sno;
    }

    public String getBound_gubun() {
        return bound_gubun;
    }

    public String getReq_status_cd() {
        return req_status_cd;
    }

    public String getProd_nm() {
        return prod_nm;
    }

    public String getVehicle() {
        return vehicle;
    }
}
