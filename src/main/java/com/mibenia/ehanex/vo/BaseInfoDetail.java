/*
 * A plain data holder that adds the receiver and order-form fields to BaseInfo. Every field is a
 * String, and its getter and setter store and return it unchanged, with no checks, defaults or
 * conversion. A key missing from the JSON leaves its field null, so null means unset for all of
 * them. Flags such as auto_pay_req_yn, jumin_no_yn and sample_yn are kept as strings, not
 * booleans, so "Y", "N", other text and null all stay distinct.
 */
package com.mibenia.ehanex.vo;

/**
 * The part of a whole application that the order form (Service) and the order detail the server
 * sends (UsageDetail) share: packing note, coupons and auto-pay, and the receiver.
 * Gson fills the fields from the JSON keys of the same names.
 */
public class BaseInfoDetail extends BaseInfo {
    /**
     * Strings throughout, so numbers and flags keep the exact text the server or the form
     * supplied.
     */
    private String jehu_prod_deli_note;
    private String auto_pay_req_yn;
    private String promotion_code;
    /**
     * Two coupon slots, numbered 1 and 2, each held under its own key rather than in a list.
     */
    private String use_promotionId1;
    private String use_promotionId2;
    /**
     * The two name fields are set independently, and changing one never updates the other.
     */
    private String rcv_nm_kor;
    private String rcv_nm_eng;
    private String jumin_no_yn;
    /**
     * One value is split over three string parts, and nothing here joins them or checks their
     * lengths.
     */
    private String jumin_no1;
    private String jumin_no2;
    private String jumin_no3;
    private String sample_yn;
    /**
     * The receiver's phone is held in three parts and the zip code in two, each its own JSON key.
     * A caller that needs one value must join the parts itself, in order.
     */
    private String rcv_phone1;
    private String rcv_phone2;
    private String rcv_phone3;
    private String rcv_zipcode1;
    private String rcv_zipcode2;
    /**
     * Two address lines, stored exactly as given.
     */
    private String rcv_addr1;
    private String rcv_addr2;
    private String rcv_country_cd;

    public String getJehu_prod_deli_note() {
        return jehu_prod_deli_note;
    }

    public void setJehu_prod_deli_note(String jehu_prod_deli_note) {
        this.jehu_prod_deli_note = jehu_prod_deli_note;
    }

    /**
     * Returns the raw flag text, so a caller decides what counts as yes, and null stays possible.
     */
    public String getAuto_pay_req_yn() {
        return auto_pay_req_yn;
    }

    public void setAuto_pay_req_yn(String auto_pay_req_yn) {
        this.auto_pay_req_yn = auto_pay_req_yn;
    }

    public String getPromotion_code() {
        return promotion_code;
    }

    public void setPromotion_code(String promotion_code) {
        this.promotion_code = promotion_code;
    }

    public String getUse_promotionId1() {
        return use_promotionId1;
    }

    public void setUse_promotionId1(String use_promotionId1) {
        this.use_promotionId1 = use_promotionId1;
    }

    public String getUse_promotionId2() {
        return use_promotionId2;
    }

    public void setUse_promotionId2(String use_promotionId2) {
        this.use_promotionId2 = use_promotionId2;
    }

    public String getRcv_nm_kor() {
        return rcv_nm_kor;
    }

    public void setRcv_nm_kor(String rcv_nm_kor) {
        this.rcv_nm_kor = rcv_nm_kor;
    }

    public String getRcv_nm_eng() {
        return rcv_nm_eng;
    }

    public void setRcv_nm_eng(String rcv_nm_eng) {
        this.rcv_nm_eng = rcv_nm_eng;
    }

    public String getJumin_no_yn() {
        return jumin_no_yn;
    }

    public void setJumin_no_yn(String jumin_no_yn) {
        this.jumin_no_yn = jumin_no_yn;
    }

    /**
     * Each part has its own getter, so code that needs the whole value calls all three.
     */
    public String getJumin_no1() {
        return jumin_no1;
    }

    public void setJumin_no1(String jumin_no1) {
        this.jumin_no1 = jumin_no1;
    }

    public String getJumin_no2() {
        return jumin_no2;
    }

    public void setJumin_no2(String jumin_no2) {
        this.jumin_no2 = jumin_no2;
    }

    public String getJumin_no3() {
        return jumin_no3;
    }

    public void setJumin_no3(String jumin_no3) {
        this.jumin_no3 = jumin_no3;
    }

    public String getSample_yn() {
        return sample_yn;
    }

    public void setSample_yn(String sample_yn) {
        this.sample_yn = sample_yn;
    }

    public String getRcv_phone1() {
        return rcv_phone1;
    }

    public void setRcv_phone1(String rcv_phone1) {
        this.rcv_phone1 = rcv_phone1;
    }

    public String getRcv_phone2() {
        return rcv_phone2;
    }

    public void setRcv_phone2(String rcv_phone2) {
        this.rcv_phone2 = rcv_phone2;
    }

    public String getRcv_phone3() {
        return rcv_phone3;
    }

    public void setRcv_phone3(String rcv_phone3) {
        this.rcv_phone3 = rcv_phone3;
    }

    public String getRcv_zipcode1() {
        return rcv_zipcode1;
    }

    public void setRcv_zipcode1(String rcv_zipcode1) {
        this.rcv_zipcode1 = rcv_zipcode1;
    }

    public String getRcv_zipcode2() {
        return rcv_zipcode2;
    }

    public void setRcv_zipcode2(String rcv_zipcode2) {
        this.rcv_zipcode2 = rcv_zipcode2;
    }

    public String getRcv_addr1() {
        return rcv_addr1;
    }

    public void setRcv_addr1(String rcv_addr1) {
        this.rcv_addr1 = rcv_addr1;
    }

    public String getRcv_addr2() {
        return rcv_addr2;
    }

    public void setRcv_addr2(String rcv_addr2) {
        this.rcv_addr2 = rcv_addr2;
    }

    /**
     * Only the country code is kept here, and Service adds rcv_country_nm beside it for the name.
     */
    public String getRcv_country_cd() {
        return rcv_country_cd;
    }

    public void setRcv_country_cd(String rcv_country_cd) {
        this.rcv_country_cd = rcv_country_cd;
    }
}
