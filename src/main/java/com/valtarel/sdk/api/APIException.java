/*
 * Checked exception that carries a result code and its text; ApiClient copies both into the JSON
 * it passes to callbacks.
 */
package com.valtarel.sdk.api;

public class APIException extends Exception {

    private String code;
    private String msg;
    
    public APIException(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
    
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Joins both parts; for example, code 907 gives "[error] code : 907, msg : SDK License
     * Expired".
     */
    @Override
    public String getMessage() {
        StringBuilder msg = new StringBuilder();
        msg.append("[error] code : ").append(this.code)
            .append(", msg : ").append(this.msg);
        return msg.toString();
    }
    
}
