/*
 * Holds one TBL_MSG row as public strings, filled from a cursor's current row or left empty for
 * the caller to set field by field.
 */
package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_MSG: a received push message and its read and delete state.
 */
public class MessageRecord {

    /**
     * Each field from here to msgGrpCd takes the column of the same name in upper snake case, e.g.
     * userMsgId from USER_MSG_ID and map1 from MAP1.
     */
    public String userMsgId;
    public String msgGrpNm;
    public String appLink;
    public String iconName;
    public String msgId;
    public String pushTitle;
    public String pushMsg;
    public String msgText;
    public String map1;
    public String map2;
    public String map3;
    public String msgType;
    public String readYn;
    public String delYn;
    public String expireDate;
    public String regDate;
    public String msgGrpCd;
    /** Times the message was pushed; TBL_MSG has no column for it. */
    public String pushCount;

    /**
     * Leaves every field null, pushCount included.
     */
    public MessageRecord() {
    }

    /**
     * Reads all seventeen columns with getColumnIndexOrThrow, so a query selecting fewer throws
     * IllegalArgumentException. Values stay text, the dates and the read and delete columns
     * included, and pushCount is left null.
     */
    public MessageRecord(Cursor cursor) {
        userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
        msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
        appLink = cursor.getString(cursor.getColumnIndexOrThrow("APP_LINK"));
        iconName = cursor.getString(cursor.getColumnIndexOrThrow("ICON_NAME"));
        msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
        pushTitle = cursor.getString(cursor.getColumnIndexOrThrow("PUSH_TITLE"));
        pushMsg = cursor.getString(cursor.getColumnIndexOrThrow("PUSH_MSG"));
        msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
        map1 = cursor.getString(cursor.getColumnIndexOrThrow("MAP1"));
        map2 = cursor.getString(cursor.getColumnIndexOrThrow("MAP2"));
        map3 = cursor.getString(cursor.getColumnIndexOrThrow("MAP3"));
        msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
        readYn = cursor.getString(cursor.getColumnIndexOrThrow("READ_YN"));
        delYn = cursor.getString(cursor.getColumnIndexOrThrow("DEL_YN"));
        expireDate = cursor.getString(cursor.getColumnIndexOrThrow("EXPIRE_DATE"));
        regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
        msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
    }
}
