/*
 * Holds one product line of an order record as plain text and exposes it through getters and
 * setters, so other code fills an instance and reads it back. Every instance field is a String,
 * including quantities, prices, status codes and y/n flags, and no method here parses, validates
 * or derives one field from another. toString renders most fields on one line in its own fixed
 * order. Because all state is immutable Strings, a shallow Object.clone copy enabled by Cloneable
 * shares no changeable data with its source.
 */
package com.mibenia.ehanex.vo;

import java.io.Serializable;

/**
 * Protected fields can be read and written directly by subclasses and by classes in the same
 * package, bypassing the setters; private fields are reachable from outside only through their
 * accessors.
 */
public class UsageDetailProd implements Cloneable , Serializable {
    /**
     * Static, so it belongs to the class, takes no part in default serialization and is not
     * printed by toString.
     */
    private static final String TAG = UsageDetailProd.class.getSimpleName();
    /**
     * Fixed at 1 so serialized instances stay readable across recompiles; default serialization
     * matches fields by name, so a renamed field is left null when an old stream is read even
     * though this value still matches.
     */
    private static final long serialVersionUID = 1L;
    /**
     * bound_gubun and the other flag-like fields are raw text; nothing in this class restricts
     * them to particular values, so any check of their content happens outside it.
     */
    protected String     bound_gubun; /** 출국 /입국 구분 */
    protected String     buy_cancel_yn; /** 매입취소여부 */
    protected String     buy_prod_yn; /** 일본구매여부 */
    protected String     edi_sno; /** 편리 오더번호 */
    protected String     edi_work_gbn; /** 편리 처리 구분 */
    protected String     global_deli_comp_cd; /** 통합 배송사업자 코드 */
    protected String     global_deli_comp_nm; /** 통합 배송사업자 명 */
    protected String     global_deli_url; /** 통합 배송 조회 url */
    protected String     global_invc_sno; /** 통합송장번호 */
    /**
     * Private, unlike the protected fields around it, so subclasses reach it only through
     * getHap_yn and setHap_yn.
     */
    private String     hap_yn;
    protected String     inspection_option; /** 검품옵션 */
    protected String     insurance_yn; /** 보험신청여부 */
    protected String     ipgo_yn; /** 제휴사 상품입고 여부 */
    protected String     jehu_deli_nm; /** 배송사업자 명 */
    protected String     jehu_invc_sno; /** 제휴사 송장 번호 */
    protected String     jehu_ord_sno; /** 제휴사 오더 번호 */
    /**
     * Price held as text with no number or currency format enforced; any arithmetic needs the
     * value parsed first.
     */
    protected String     jehu_price; /** 제휴사 일본 상품가 */
    protected String     jehu_prod_cd; /** 상품코드(상품번호) */
    protected String     jehu_prod_deli_note; /** 상품별 출고 메세지 */
    protected String     jehu_prod_img_url; /** 제휴사 상품 이미지 URL */
    protected String     jehu_prod_nm_eng; /** 제휴사 상품명 (영문) */
    protected String     jehu_prod_nm_kor; /** 제휴사 상품명 (한글) */
    protected String     jehu_prod_option; /** 상품옵션 */
    protected String     jehu_prod_url; /** 제휴사 상품 URL(onlinestore url) */
    protected String     jehu_site_nm; /** 사업자 명 */
    protected String     jehu_site_url; /** 사업자 사이트 URL */
    protected String     made_in_usa; /** 원산지 */
    /**
     * max_prod_cnt and max_qty are stored limits as text; no setter in this class checks ord_qty
     * or any count against them.
     */
    private String     max_prod_cnt;
    private String     max_qty;
    /**
     * The four modify_status fields are independent strings, each with its own getter and setter;
     * setting one never changes the others.
     */
    protected String     modify_status_del; /** 수정가능 : 현재 배송지로 배송 가능 여부 */
    protected String     modify_status_fast; /** 수정가능 : 현재 특송으로 배송 가능 여부 */
    protected String     modify_status_img; /** 수정가능 : 현재 패킹방법으로 배송 가능 여부 */
    protected String     modify_status_tra; /** 수정가능 : 현재 운송방법으로 배송 가능 여부 */
    /**
     * Private like point_use_amt, use_promotionid1, use_promotionid2 and auto_pay_req_yn, and
     * printed by toString along with them.
     */
    private String     my_point;
    protected String     not_buy_cd; /** 미구매사유 코드 */
    protected String     not_buy_reason; /** 미구매사유 */
    /**
     * Order quantity as text; a value such as "2" is not multiplied into any price field by this
     * class.
     */
    protected String     ord_qty; /** 오더개수 */
    protected String     ord_type_cd; /** 주문타입 */
    private String     point_use_amt;
    private String     prod_brand;
    protected String     prod_category; /** 상품카테고리 */
    protected String     prod_category_nm; /** 상품카테고리명 */
    protected String     prod_color; /** 상품색상 */
    /**
     * Separate from jehu_prod_img_url: each image URL has its own accessors, and setting one
     * leaves the other unchanged.
     */
    private String prod_img_url; // 상품 아이콘
    private String     prod_item;
    private String     prod_nm;
    private String     prod_price;

    /**
     * Overrides Object.toString with one concatenated line listing most fields in an order of its
     * own rather than declaration order.
     */
    @Override
    public String toString() {
        // A null field prints as null inside quotes, e.g. an unset ord_type_cd gives
        // UsageDetailProd{ord_type_cd='null', ..., so a null and the literal text "null" look the
        // same; the recipient name, phone, address and zipcode fields are part of the output, so
        // any log of this object carries them.
        return "UsageDetailProd{" +
                "ord_type_cd='" + ord_type_cd + '\'' +
                ", jehu_site_nm='" + jehu_site_nm + '\'' +
                ", prod_category='" + prod_category + '\'' +
                ", prod_category_nm='" + prod_category_nm + '\'' +
                ", made_in_usa='" + made_in_usa + '\'' +
                ", global_deli_comp_cd='" + global_deli_comp_cd + '\'' +
                ", global_deli_comp_nm='" + global_deli_comp_nm + '\'' +
                ", edi_sno='" + edi_sno + '\'' +
                ", jehu_prod_nm_kor='" + jehu_prod_nm_kor + '\'' +
                ", jehu_prod_nm_eng='" + jehu_prod_nm_eng + '\'' +
                ", tot_jehu_price='" + tot_jehu_price + '\'' +
                ", jehu_price='" + jehu_price + '\'' +
                ", ord_qty='" + ord_qty + '\'' +
                ", prod_color='" + prod_color + '\'' +
                ", prod_size='" + prod_size + '\'' +
                ", jehu_site_url='" + jehu_site_url + '\'' +
                ", jehu_prod_url='" + jehu_prod_url + '\'' +
                ", jehu_prod_img_url='" + jehu_prod_img_url + '\'' +
                ", global_deli_url='" + global_deli_url + '\'' +
                ", modify_status_del='" + modify_status_del + '\'' +
                ", modify_status_fast='" + modify_status_fast + '\'' +
                ", status_cd='" + status_cd + '\'' +
                ", status_nm='" + status_nm + '\'' +
                ", insurance_yn='" + insurance_yn + '\'' +
                ", snd_nm='" + snd_nm + '\'' +
                ", snd_phone1='" + snd_phone1 + '\'' +
                ", snd_phone2='" + snd_phone2 + '\'' +
                ", snd_phone3='" + snd_phone3 + '\'' +
                ", snd_tel1='" + snd_tel1 + '\'' +
                ", snd_tel2='" + snd_tel2 + '\'' +
                ", snd_tel3='" + snd_tel3 + '\'' +
                ", snd_zipcode1='" + snd_zipcode1 + '\'' +
                ", snd_zipcode2='" + snd_zipcode2 + '\'' +
                ", snd_addr1='" + snd_addr1 + '\'' +
                ", snd_addr2='" + snd_addr2 + '\'' +
                ", jehu_prod_cd='" + jehu_prod_cd + '\'' +
                ", jehu_ord_sno='" + jehu_ord_sno + '\'' +
                ", jehu_prod_option='" + jehu_prod_option + '\'' +
                ", jehu_prod_deli_note='" + jehu_prod_deli_note + '\'' +
                ", jehu_deli_nm='" + jehu_deli_nm + '\'' +
                ", jehu_invc_sno='" + jehu_invc_sno + '\'' +
                ", prod_type_nm='" + prod_type_nm + '\'' +
                ", buy_prod_yn='" + buy_prod_yn + '\'' +
                ", vendor_gather_yn='" + vendor_gather_yn + '\'' +
                ", modify_status_img='" + modify_status_img + '\'' +
                ", reason='" + reason + '\'' +
                ", inspection_option='" + inspection_option + '\'' +
                ", not_buy_cd='" + not_buy_cd + '\'' +
                ", global_invc_sno='" + global_invc_sno + '\'' +
                ", modify_status_tra='" + modify_status_tra + '\'' +
                ", not_buy_reason='" + not_buy_reason + '\'' +
                ", reason_dtl='" + reason_dtl + '\'' +
                ", req_status_cd='" + req_status_cd + '\'' +
                ", req_status_nm='" + req_status_nm + '\'' +
                ", prod_weight_req='" + prod_weight_req + '\'' +
                ", rnum='" + rnum + '\'' +
                ", bound_gubun='" + bound_gubun + '\'' +
                ", ipgo_yn='" + ipgo_yn + '\'' +
                ", edi_work_gbn='" + edi_work_gbn + '\'' +
                ", buy_cancel_yn='" + buy_cancel_yn + '\'' +
                ", trans_gb='" + trans_gb + '\'' +
                ", my_point='" + my_point + '\'' +
                ", auto_pay_req_yn='" + auto_pay_req_yn + '\'' +
                ", point_use_amt='" + point_use_amt + '\'' +
                ", use_promotionid1='" + use_promotionid1 + '\'' +
                ", use_promotionid2='" + use_promotionid2 + '\'' +
                ", ret_sno='" + ret_sno + '\'' +
                ", ret_status_cd='" + ret_status_cd + '\'' +
                ", ret_status_nm='" + ret_status_nm + '\'' +
                ", prod_brand='" + prod_brand + '\'' +
                ", prod_item='" + prod_item + '\'' +
                ", max_qty='" + max_qty + '\'' +
                ", status='" + status + '\'' +
                ", hap_yn='" + hap_yn + '\'' +
                ", max_prod_cnt='" + max_prod_cnt + '\'' +
                ", prod_img_url='" + prod_img_url + '\'' +
                '}';
    }

    /**
     * These fields are declared after toString, which has no effect: instance methods may use
     * fields declared anywhere in the class.
     */
    protected String     prod_size; /** 상품사이즈 */
    protected String     prod_type_nm;
    protected String     prod_weight_req; /** 상품중량대상 */
    protected String     reason;
    protected String     reason_dtl;
    protected String     req_status_cd;
    protected String     req_status_nm;
    /**
     * The three ret_ fields are private and their getters keep underscore names: getRet_sno,
     * getRet_status_cd, getRet_status_nm.
     */
    private String ret_sno; // 반송묶음번호
    private String     ret_status_cd; // 반송 상태 코드
    private String     ret_status_nm; // 반송 상태
    protected String     rnum; /** 로우넘버(입력) */
    /**
     * Recipient data is kept in parts: two address lines, snd_phone and snd_tel in three parts
     * each, and two zipcode parts; nothing here joins them, so a full number or address must be
     * assembled from its parts.
     */
    protected String     snd_addr1; /** 수취인주소1 */
    protected String     snd_addr2; /** 수취인주소2 */
    protected String     snd_nm; /** 수취인명 */
    protected String     snd_phone1; /** 수취인전화1 */
    protected String     snd_phone2; /** 수취인전화2 */
    protected String     snd_phone3; /** 수취인전화3 */
    protected String     snd_tel1; /** 수취인 핸드폰1 */
    protected String     snd_tel2; /** 수취인 핸드폰2 */
    protected String     snd_tel3; /** 수취인 핸드폰3 */
    protected String     snd_zipcode1; /** 수취인우편번호1 */
    protected String     snd_zipcode2; /** 수취인우편번호2 */
    /**
     * status is unrelated in code to status_cd, status_nm, req_status_cd and ret_status_cd; each
     * is set and read on its own.
     */
    private String     status;
    protected String     status_cd; /** 상품 Status(주문상태코드) */
    protected String     status_nm; /** 상품 Status(주문상태명) */
    /**
     * Total price is stored, not computed from jehu_price or ord_qty.
     */
    protected String     tot_jehu_price; /** 제휴사 일본 전체 가격 */
    protected String     trans_gb; /** 운송타입 */
    private String     use_promotionid1;
    private String     use_promotionid2;
    private String     vehicle;
    protected String     vendor_gather_yn; /** 일본 합배송 여부 */
	/**
	 * Kept as text like the other _yn flags; toString prints it between my_point and
	 * point_use_amt.
	 */
	private String auto_pay_req_yn;
    /**
     * Getters return the stored reference directly, which is null when the matching setter was
     * never called; Strings are immutable, so nothing a caller does with the returned value
     * changes this object.
     */
    public String getBoundGubun() {
        return bound_gubun;
    }

    public String getBuyCancelYn() {
        return buy_cancel_yn;
    }

    public String getBuyProdYn() {
        return buy_prod_yn;
    }

    public String getEdiSno() {
        return edi_sno;
    }

    public String getEdiWorkGbn() {
        return edi_work_gbn;
    }

    public String getGlobalDeliCompCd() {
        return global_deli_comp_cd;
    }

    public String getGlobalDeliCompNm() {
        return global_deli_comp_nm;
    }

    public String getGlobalDeliUrl() {
        return global_deli_url;
    }

    public String getGlobalInvcSno() {
        return global_invc_sno;
    }

    /**
     * Underscore-style accessor: under JavaBeans naming the property is hap_yn, while camel-case
     * pairs such as getBuyCancelYn give buyCancelYn, so code that maps by property name sees two
     * naming styles in one class.
     */
    public String getHap_yn() {
        return hap_yn;
    }

    public String getInspectionOption() {
        return inspection_option;
    }

    public String getInsuranceYn() {
        return insurance_yn;
    }

    public String getIpgoYn() {
        return ipgo_yn;
    }

    public String getJehuInvcSno() {
        return jehu_invc_sno;
    }

    public String getJehuOrdSno() {
        return jehu_ord_sno;
    }

    public String getJehuPrice() {
        return jehu_price;
    }

    public String getJehuProdCd() {
        return jehu_prod_cd;
    }

    /**
     * Reads jehu_deli_nm; the getter's name adds Prod, so under JavaBeans naming its property is
     * jehuProdDeliNm rather than a name taken from the field.
     */
    public String getJehuProdDeliNm() {
        return jehu_deli_nm;
    }

    public String getJehuProdImgUrl() {
        return jehu_prod_img_url;
    }

    public String getJehuProdNmEng() {
        return jehu_prod_nm_eng;
    }

    public String getJehuProdNmKor() {
        return jehu_prod_nm_kor;
    }

    public String getJehuProdOption() { return jehu_prod_option; }

    public String getJehuProdUrl() {
        return jehu_prod_url;
    }

    public String getJehuSiteNm() {
        return jehu_site_nm;
    }

    public String getJehuSiteUrl() {
        return jehu_site_url;
    }

    public String getMadeInUsa() {
        return made_in_usa;
    }

    /**
     * Returns the limit as stored text; comparing it numerically needs parsing, since as strings
     * "10".compareTo("9") is negative and 10 would sort below 9.
     */
    public String getMax_prod_cnt() {
        return max_prod_cnt;
    }

    public String getMax_qty() {
        return max_qty;
    }

    public String getModifyStatusDel() {
        return modify_status_del;
    }

    public String getModifyStatusFast() {
        return modify_status_fast;
    }

    public String getModifyStatusImg() {
        return modify_status_img;
    }

    public String getModifyStatusTra() {
        return modify_status_tra;
    }

    public String getNotBuyCd() {
        return not_buy_cd;
    }

    public String getNotBuyReason() {
        return not_buy_reason;
    }

    public String getOrdQty() {
        return ord_qty;
    }

    public String getOrdTypeCd() {
        return ord_type_cd;
    }

    public String getProdCategory() {
        return prod_category;
    }

    public String getProdCategoryNm() {
        return prod_category_nm;
    }

    public String getProdColor() {
        return prod_color;
    }

    public String getProdSize() {
        return prod_size;
    }

    public String getProdTypeNm() {
        return prod_type_nm;
    }

    public String getProdWeightReq() {
        return prod_weight_req;
    }

    public String getProd_brand() {
        return prod_brand;
    }

    public String getProd_img_url() {
        return prod_img_url;
    }

    public String getProd_item() {
        return prod_item;
    }

    public String getProd_nm() {
        return prod_nm;
    }

    public String getProd_price() {
        return prod_price;
    }

    public String getReason() {
        return reason;
    }

    public String getReasonDtl() {
        return reason_dtl;
    }

    public String getReqStatusCd() {
        return req_status_cd;
    }

    public String getReqStatusNm() {
        return req_status_nm;
    }

    public String getRet_sno() {
        return ret_sno;
    }

    public String getRet_status_cd() {
        return ret_status_cd;
    }

    public String getRet_status_nm() {
        return ret_status_nm;
    }

    public String getRnum() {
        return rnum;
    }

    public String getSndAddr1() {
        return snd_addr1;
    }

    public String getSndAddr2() {
        return snd_addr2;
    }

    public String getSndNm() {
        return snd_nm;
    }

    public String getSndPhone1() { return snd_phone1; }

    public String getSndPhone2() {
        return snd_phone2;
    }

    public String getSndPhone3() { return snd_phone3; }

    public String getSndTel1() {
        return snd_tel1;
    }

    public String getSndTel2() {
        return snd_tel2;
    }

    public String getSndTel3() { return snd_tel3; }

    public String getSndZipcode1() {
        return snd_zipcode1;
    }

    public String getSndZipcode2() {
        return snd_zipcode2;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCd() {
        return status_cd;
    }

    public String getStatusNm() {
        return status_nm;
    }

    public String getTotJehuPrice() {
        return tot_jehu_price;
    }

    public String getTransGb() {
        return trans_gb;
    }

    /**
     * vehicle has its own getter and setter but is not part of the toString output.
     */
    public String getVehicle() {
        return vehicle;
    }

    public String getVendorGatherYn() {
        return vendor_gather_yn;
    }

	/**
	 * Setters store the argument as is, with no trimming, null check or format check; passing null
	 * clears the field, and a later toString shows it as 'null'.
	 */
	public void setBoundGubun(String bound_gubun) {
        this.bound_gubun = bound_gubun;
    }

    public void setBuyCancelYn(String buy_cancel_yn) {
        this.buy_cancel_yn = buy_cancel_yn;
    }

    public void setBuyProdYn(String buy_prod_yn) {
        this.buy_prod_yn = buy_prod_yn;
    }

    public void setEdiSno(String edi_sno) {
        this.edi_sno = edi_sno;
    }

    public void setEdiWorkGbn(String edi_work_gbn) {
        this.edi_work_gbn = edi_work_gbn;
    }

    public void setGlobalDeliCompCd(String global_deli_comp_cd) {
        this.global_deli_comp_cd = global_deli_comp_cd;
    }

    public void setGlobalDeliCompNm(String global_deli_comp_nm) {
        this.global_deli_comp_nm = global_deli_comp_nm;
    }

    public void setGlobalDeliUrl(String global_deli_url) {
        this.global_deli_url = global_deli_url;
    }

    public void setGlobalInvcSno(String global_invc_sno) {
        this.global_invc_sno = global_invc_sno;
    }

    /**
     * Pairs with getHap_yn under the same underscore property name hap_yn.
     */
    public void setHap_yn(String hap_yn) {
        this.hap_yn = hap_yn;
    }

    public void setInspectionOption(String inspection_option) {
        this.inspection_option = inspection_option;
    }

    public void setInsuranceYn(String insurance_yn) {
        this.insurance_yn = insurance_yn;
    }

    public void setIpgoYn(String ipgo_yn) {
        this.ipgo_yn = ipgo_yn;
    }

    public void setJehuInvcSno(String jehu_invc_sno) {
        this.jehu_invc_sno = jehu_invc_sno;
    }

    public void setJehuOrdSno(String jehu_ord_sno) {
        this.jehu_ord_sno = jehu_ord_sno;
    }

    public void setJehuPrice(String jehu_price) {
        this.jehu_price = jehu_price;
    }

    public void setJehuProdCd(String jehu_prod_cd) {
        this.jehu_prod_cd = jehu_prod_cd;
    }

    /**
     * Writes jehu_prod_deli_note, which toString prints; getJehuProdDeliNm reads a different
     * field, jehu_deli_nm, so the two names do not form a pair.
     */
    public void setJehuProdDeliNote(String jehu_prod_deli_note) {
        this.jehu_prod_deli_note = jehu_prod_deli_note;
    }

    public void setJehuProdImgUrl(String jehu_prod_img_url) {
        this.jehu_prod_img_url = jehu_prod_img_url;
    }

    public void setJehuProdNmEng(String jehu_prod_nm_eng) {
        this.jehu_prod_nm_eng = jehu_prod_nm_eng;
    }

    public void setJehuProdNmKor(String jehu_prod_nm_kor) {
        this.jehu_prod_nm_kor = jehu_prod_nm_kor;
    }

    public void setJehuProdOption(String jehu_prod_option) {
        this.jehu_prod_option = jehu_prod_option;
    }

    public void setJehuProdUrl(String jehu_prod_url) {
        this.jehu_prod_url = jehu_prod_url;
    }

    public void setJehuSiteNm(String jehu_site_nm) {
        this.jehu_site_nm = jehu_site_nm;
    }

    public void setJehuSiteUrl(String jehu_site_url) {
        this.jehu_site_url = jehu_site_url;
    }

    public void setMadeInUsa(String made_in_usa) {
        this.made_in_usa = made_in_usa;
    }

    /**
     * Accepts any text; nothing compares it with max_qty or ord_qty.
     */
    public void setMax_prod_cnt(String max_prod_cnt) {
        this.max_prod_cnt = max_prod_cnt;
    }

    public void setMax_qty(String max_qty) {
        this.max_qty = max_qty;
    }

    public void setModifyStatusDel(String modify_status_del) {
        this.modify_status_del = modify_status_del;
    }

    public void setModifyStatusFast(String modify_status_fast) {
        this.modify_status_fast = modify_status_fast;
    }

    public void setModifyStatusImg(String modify_status_img) {
        this.modify_status_img = modify_status_img;
    }

    public void setModifyStatusTra(String modify_status_tra) {
        this.modify_status_tra = modify_status_tra;
    }

    public void setNotBuyCd(String not_buy_cd) {
        this.not_buy_cd = not_buy_cd;
    }

    public void setNotBuyReason(String not_buy_reason) {
        this.not_buy_reason = not_buy_reason;
    }

    /**
     * Changes only ord_qty; tot_jehu_price and the limit fields keep their values.
     */
    public void setOrdQty(String ord_qty) {
        this.ord_qty = ord_qty;
    }

    public void setOrdTypeCd(String ord_type_cd) {
        this.ord_type_cd = ord_type_cd;
    }

    public void setProdCategory(String prod_category) {
        this.prod_category = prod_category;
    }

    public void setProdCategoryNm(String prod_category_nm) {
        this.prod_category_nm = prod_category_nm;
    }

    public void setProdColor(String prod_color) {
        this.prod_color = prod_color;
    }

    public void setProdSize(String prod_size) {
        this.prod_size = prod_size;
    }

    public void setProdTypeNm(String prod_type_nm) {
        this.prod_type_nm = prod_type_nm;
    }

    public void setProdWeightReq(String prod_weight_req) {
        this.prod_weight_req = prod_weight_req;
    }

    public void setProd_brand(String prod_brand) {
        this.prod_brand = prod_brand;
    }

    public void setProd_img_url(String prod_img_url) {
		this.prod_img_url = prod_img_url;
    }

    public void setProd_item(String prod_item) {
        this.prod_item = prod_item;
    }

    public void setProd_nm(String prod_nm) {
        this.prod_nm = prod_nm;
    }

    public void setProd_price(String prod_price) {
        this.prod_price = prod_price;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonDtl(String reason_dtl) {
        this.reason_dtl = reason_dtl;
    }

    public void setReqStatusCd(String req_status_cd) {
        this.req_status_cd = req_status_cd;
    }

    public void setReqStatusNm(String req_status_nm) {
        this.req_status_nm = req_status_nm;
    }

    public void setRnum(String rnum) {
        this.rnum = rnum;
    }

    public void setSndAddr1(String snd_addr1) {
        this.snd_addr1 = snd_addr1;
    }

    public void setSndAddr2(String snd_addr2) {
        this.snd_addr2 = snd_addr2;
    }

    public void setSndNm(String snd_nm) {
        this.snd_nm = snd_nm;
    }

    /**
     * Phone parts are set one at a time; setting snd_phone1 alone leaves snd_phone2 and snd_phone3
     * with whatever they held, null if never set.
     */
    public void setSndPhone1(String snd_phone1) {
        this.snd_phone1 = snd_phone1;
    }

    public void setSndPhone2(String snd_phone2) {
        this.snd_phone2 = snd_phone2;
    }

    public void setSndPhone3(String snd_phone3) { this.snd_phone3 = snd_phone3; }

    public void setSndTel1(String snd_tel1) {
        this.snd_tel1 = snd_tel1;
    }

    public void setSndTel2(String snd_tel2) {
        this.snd_tel2 = snd_tel2;
    }

    public void setSndTel3(String snd_tel3) { this.snd_tel3 = snd_tel3; }

    public void setSndZipcode1(String snd_zipcode1) {
        this.snd_zipcode1 = snd_zipcode1;
    }

    public void setSndZipcode2(String snd_zipcode2) {
        this.snd_zipcode2 = snd_zipcode2;
    }

    /**
     * Sets only status; status_cd and status_nm keep their values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCd(String status_cd) {
        this.status_cd = status_cd;
    }

    public void setStatusNm(String status_nm) {
        this.status_nm = status_nm;
    }

    /**
     * Only this setter changes tot_jehu_price: after setting ord_qty "2" and jehu_price "1000",
     * the field stays null, or at its old value, until it is called here, e.g. with "2000".
     */
    public void setTotJehuPrice(String tot_jehu_price) {
        this.tot_jehu_price = tot_jehu_price;
    }

    public void setTransGb(String trans_gb) {
        this.trans_gb = trans_gb;
    }

	public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setVendorGatherYn(String vendor_gather_yn) {
        this.vendor_gather_yn = vendor_gather_yn;
    }
}
