package com.mibenia.ehanex.vo;

/**
 * An amount of points that can be charged (U070004); Gson fills the fields from the JSON keys of
 * the same names.
 */
public class PointCode {
    private String codeNm;
    /**
     * The amount stays a string as sent.
     */
    private String codeValu;

    public String getCodeNm() {
        return codeNm;
    }

    public String getCodeValu() {
        return codeValu;
    }
}
