package com.mibenia.ehanex.vo;

import java.util.ArrayList;

/**
 * A packing way of the code list C233 (U000007); only those with status Y are offered. Gson fills
 * the fields from the JSON keys of the same names.
 */
public class PackingWayInfo {
    private String status;
    private String codeNm;
    private String codeValu;
    /**
     * Null, not empty, when the key is missing from the reply.
     */
    private ArrayList<String> notes;

    public String getStatus() {
        return status;
    }

    public String getCodeNm() {
        return codeNm;
    }

    public String getCodeValu() {
        return codeValu;
    }

    public ArrayList<String> getNotes() {
        return notes;
    }
}
