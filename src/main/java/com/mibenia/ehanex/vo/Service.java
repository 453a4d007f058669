/*
 * Keeps one shared application object in a static field that the order-form screens read and edit
 * through getInstance, which makes an empty one on first use. newInstance() swaps in a fresh
 * object, and newInstance(Service) installs a given one. A reference taken before either call
 * keeps pointing at the old object and stops seeing later edits. The three list getters create
 * their lists lazily, so they never return null.
 */
package com.mibenia.ehanex.vo;

import java.util.ArrayList;

/**
 * The application being filled in. One instance at a time is current: the order form's screens
 * all edit the one that getInstance returns, newInstance starts a fresh one, and a loaded draft
 * becomes current through newInstance(Service). Gson fills the fields from the JSON keys of the
 * same names (the keys RequestBuilder.buildServiceOrderJson sends); the products arrive under
 * "list" and are added to getArrProd by the caller.
 */
public class Service extends BaseInfoDetail {
    /**
     * Static, so it outlives any one screen. Once set, only newInstance changes it.
     */
    private static Service instance;

    private String edi_grp_sno;
    private String jehu_site_url;
    private String global_deli_comp_cd;
    private String global_deli_comp_nm;
    private String global_invc_sno;
    private String insurance_yn;
    private String remove_box_option;
    private String jehu_prod_deli_name;
    private String tot_sales_tax_amt;
    private String tot_shipping_amt;
    private String tot_discount_amt;
    private String tot_price;
    private String rcv_country_nm;
    private String rep_use_yn1;
    private String rep_use_yn2;
    private String usePromotionName1;
    private String usePromotionName2;
    private String the_slim_yn;
    private String vehicle;
    private String super_pass_yn;
    private String super_safe_yn;
    private String weight;
    private String weight_unit;
    private String tariff_fee;
    private String surtax_fee;
    /** Set when the member imports a saved draft: then a change of service is not asked about. */
    private boolean continue_application;

    /**
     * Gson leaves these lists null when their keys are absent, which is why each is read through a
     * getter that creates it on demand.
     */
    private ArrayList<ServiceDetailProd> arrProd;
    private ArrayList<MyPromoInfo> myPromoInfo;
    private ArrayList<MyRepPromoInfo> myRepPromoInfo;

    public static Service getInstance() {
        if (instance == null) {
            // The first call makes an empty application, and later calls return that same object
            // until newInstance replaces it.
            instance = new Service();
        }
        return instance;
    }

    public static Service newInstance() {
        // Delegates to newInstance(Service) so both paths set the static field the same way.
        return newInstance(new Service());
    }

    public static Service newInstance(Service service) {
        // No copy is made, so the caller's object becomes current and its later edits are the
        // current application's edits. Passing null makes the next getInstance create a new empty
        // one.
        instance = service;
        return instance;
    }

    public ArrayList<ServiceDetailProd> getArrProd() {
        // Created on first access and then kept, so items added to the returned list show up on
        // the next call.
        if (arrProd == null) {
            arrProd = new ArrayList<>();
        }
        return arrProd;
    }

    /**
     * @return the product at index, or null when there is none
     */
    public ServiceDetailProd getProd(int index) {
        // Bounds are checked instead of throwing. With two products, index 1 returns the second,
        // while 2 or -1 returns null.
        return index >= 0 && index < getArrProd().size() ? getArrProd().get(index) : null;
    }

    public ArrayList<MyPromoInfo> getMyPromoInfo() {
        // Same lazy creation as getArrProd, so an application with no coupons gives an empty list
        // rather than null.
        if (myPromoInfo == null) {
            myPromoInfo = new ArrayList<>();
        }
        return myPromoInfo;
    }

    public ArrayList<MyRepPromoInfo> getMyRepPromoInfos() {
        // Holds MyRepPromoInfo, a subclass of MyPromoInfo, in a list kept apart from
        // getMyPromoInfo's.
        if (myRepPromoInfo == null) {
            myRepPromoInfo = new ArrayList<>();
        }
        return myRepPromoInfo;
    }

    public boolean isContinue_application() {
        // False for a new application, because a boolean field starts false until
        // setContinue_application changes it.
        return continue_application;
    }

    public void setContinue_application(boolean continue_application) {
        this.continue_application = continue_application;
    }

    /**
     * This class has no setter for the group number, so it comes only from Gson and is null on a
     * new application.
     */
    public String getEdi_grp_sno() {
        return edi_grp_sno;
    }

    public String getJehu_site_url() {
        return jehu_site_url;
    }

    public void setJehu_site_url(String jehu_site_url) {
        this.jehu_site_url = jehu_site_url;
    }

    public String getGlobal_deli_comp_cd() {
        return global_deli_comp_cd;
    }

    public void setGlobal_deli_comp_cd(String global_deli_comp_cd) {
        this.global_deli_comp_cd = global_deli_comp_cd;
    }

    public String getGlobal_deli_comp_nm() {
        return global_deli_comp_nm;
    }

    public void setGlobal_deli_comp_nm(String global_deli_comp_nm) {
        this.global_deli_comp_nm = global_deli_comp_nm;
    }

    public String getGlobal_invc_sno() {
        return global_invc_sno;
    }

    public void setGlobal_invc_sno(String global_invc_sno) {
        this.global_invc_sno = global_invc_sno;
    }

    public String getInsurance_yn() {
        return insurance_yn;
    }

    public void setInsurance_yn(String insurance_yn) {
        this.insurance_yn = insurance_yn;
    }

    public String getRemove_box_option() {
        return remove_box_option;
    }

    public void setRemove_box_option(String remove_box_option) {
        this.remove_box_option = remove_box_option;
    }

    public String getJehu_prod_deli_name() {
        return jehu_prod_deli_name;
    }

    public void setJehu_prod_deli_name(String jehu_prod_deli_name) {
        this.jehu_prod_deli_name = jehu_prod_deli_name;
    }

    /**
     * The accessor names are camel case while the field, and so the JSON key Gson reads, is
     * tot_sales_tax_amt. Renaming the field would change the key it reads.
     */
    public String getTotSalesTaxAmt() {
        return tot_sales_tax_amt;
    }

    public void setTotSalesTaxAmt(String tot_sales_tax_amt) {
        this.tot_sales_tax_amt = tot_sales_tax_amt;
    }

    public String getTotShippingAmt() {
        return tot_shipping_amt;
    }

    public void setTotShippingAmt(String tot_shipping_amt) {
        this.tot_shipping_amt = tot_shipping_amt;
    }

    public String getTotDiscountAmt() {
        return tot_discount_amt;
    }

    public void setTotDiscountAmt(String tot_discount_amt) {
        this.tot_discount_amt = tot_discount_amt;
    }

    /**
     * Amounts are strings stored as given, and nothing here parses or sums them, so a total is
     * never checked against its parts.
     */
    public String getTotPrice() {
        return tot_price;
    }

    public void setTotPrice(String tot_price) {
        this.tot_price = tot_price;
    }

    public String getRcv_country_nm() {
        return rcv_country_nm;
    }

    public void setRcv_country_nm(String rcv_country_nm) {
        this.rcv_country_nm = rcv_country_nm;
    }

    /**
     * Two flag slots numbered 1 and 2, matching the two coupon ids in BaseInfoDetail, each with
     * its own name field below.
     */
    public String getRepUseYn1() {
        return rep_use_yn1;
    }

    public void setRepUseYn1(String rep_use_yn1) {
        this.rep_use_yn1 = rep_use_yn1;
    }

    public String getRepUseYn2() {
        return rep_use_yn2;
    }

    public void setRepUseYn2(String rep_use_yn2) {
        this.rep_use_yn2 = rep_use_yn2;
    }

    public String getUsePromotionName1() {
        return usePromotionName1;
    }

    public void setUsePromotionName1(String usePromotionName1) {
        this.usePromotionName1 = usePromotionName1;
    }

    public String getUsePromotionName2() {
        return usePromotionName2;
    }

    public void setUsePromotionName2(String usePromotionName2) {
        this.usePromotionName2 = usePromotionName2;
    }

    public String getThe_slim_yn() {
        return the_slim_yn;
    }

    public void setThe_slim_yn(String the_slim_yn) {
        this.the_slim_yn = the_slim_yn;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * This holds the choice for the application being filled in. For an existing order,
     * SuperPassActivityEx saves it on the order's own super_pass_yn instead.
     */
    public String getSuper_pass_yn() {
        return super_pass_yn;
    }

    public void setSuper_pass_yn(String super_pass_yn) {
        this.super_pass_yn = super_pass_yn;
    }

    public String getSuper_safe_yn() {
        return super_safe_yn;
    }

    public void setSuper_safe_yn(String super_safe_yn) {
        this.super_safe_yn = super_safe_yn;
    }

    /**
     * Weight and unit are separate strings, so a reader needs both, because the number alone
     * carries no unit.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight_unit() {
        return weight_unit;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public void setTariff_fee(String tariff_fee) {
        this.tariff_fee = tariff_fee;
    }

    public void setSurtax_fee(String surtax_fee) {
        this.surtax_fee = surtax_fee;
    }
}
