package com.mibenia.ehanex.vo;

/**
 * A notice in the customer center's list (U020101); Gson fills the fields from the JSON keys of
 * the same names.
 */
public class NoticeListItem {
    private String artl_sno;
    private String title;
    private String ymdh;
    /**
     * Both flags are kept as the server's strings. Nothing here interprets them.
     */
    private String newflag;
    private String essen_yn;

    public String getArtl_sno() {
        return artl_sno;
    }

    public String getTitle() {
        return title;
    }

    public String getYmdh() {
        return ymdh;
    }

    public String getNewflag() {
        return newflag;
    }

    public String getEssen_yn() {
        return essen_yn;
    }
}
