/*
 * A read-only record of one inquiry entry. Gson sets the private fields directly, and the class
 * offers getters only, so nothing in the app changes an item after parsing. Keys absent from the
 * reply stay null.
 */
package com.mibenia.ehanex.vo;

/**
 * The question or one answer of an inquiry (U010602); Gson fills the fields from the JSON keys of
 * the same names.
 */
public class ContactDetailItem {
    private String title;
    private String reg_date;
    private String cnte;
    private String ctgr_sno;
    private String edi_grp_sno;
    private String attch_file;
    /**
     * Up to four attachments are held. Each pairs a file field with a name field, and the second
     * to fourth pairs add the suffixes 2, 3 and 4. Any pair can be null independently.
     */
    private String attch_file_nm;
    private String attch_file2;
    private String attch_file_nm2;
    private String attch_file3;
    private String attch_file_nm3;
    private String attch_file4;
    private String attch_file_nm4;

    public String getTitle() {
        return title;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getCnte() {
        return cnte;
    }

    public String getCtgr_sno() {
        return ctgr_sno;
    }

    public String getEdi_grp_sno() {
        return edi_grp_sno;
    }

    public String getAttch_file() {
        return attch_file;
    }

    public String getAttch_file_nm() {
        return attch_file_nm;
    }

    public String getAttch_file2() {
        return attch_file2;
    }

    public String getAttch_file_nm2() {
        return attch_file_nm2;
    }

    public String getAttch_file3() {
        return attch_file3;
    }

    public String getAttch_file_nm3() {
        return attch_file_nm3;
    }

    public String getAttch_file4() {
        return attch_file4;
    }

    public String getAttch_file_nm4() {
        // Each getter returns the parsed string as is, including null for an attachment that was
        // not sent.
        return attch_file_nm4;
    }
}
