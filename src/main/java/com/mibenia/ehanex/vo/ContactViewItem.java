package com.mibenia.ehanex.vo;

/**
 * An inquiry in the member's list of inquiries; Gson fills the fields from the JSON keys of the
 * same names.
 */
public class ContactViewItem {
    /**
     * All fields are strings as sent. reply_gb is not interpreted here.
     */
    private String artl_sno;
    private String title;
    private String reg_date;
    private String reply_gb;

    public String getArtl_sno() {
        return artl_sno;
    }

    public String getTitle() {
        return title;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getReply_gb() {
        return reply_gb;
    }
}
