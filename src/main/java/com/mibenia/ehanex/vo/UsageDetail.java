/*
 * Holds one usage request's detail as received: names, contact and address parts, status codes,
 * won and dollar amounts, card and point flags, return data and three nested lists, with every
 * scalar kept as a raw string. Most fields have only a getter. Setters exist just for the three
 * USD totals, vehicle, the box-removal option, the super-safe flag and the mall ID count. Nothing
 * here parses, converts or checks a value. The list getters replace a null list with an empty one
 * and keep it, and toString writes the instance fields in declaration order, leaving out the
 * superclass's state.
 */
package com.mibenia.ehanex.vo;

import java.util.ArrayList;

/*수신 받는 정보 목록을 담는 객체*/
public class UsageDetail extends BaseInfoDetail {
    /**
     * A static constant, so it is not part of any instance's state, and toString leaves it out.
     */
    private static final String TAG = "UsageDetail";
    /**
     * The Korean and English name fields are two independent strings. Nothing here derives one
     * from the other or checks that both are present.
     */
    private String ord_nm_kor;
    private String ord_nm_eng;
    /**
     * This field holds the request status as a code, while its display name sits in
     * mst_req_status_nm. The two are stored separately, so nothing here keeps the code and the
     * name consistent.
     */
    private String req_status_cd;
    private String mst_req_status_nm; //신청 상태명

    private String vehicle;//차종
    /**
     * The three list fields start null. Their getters below swap null for an empty list on first
     * access, so after any getter call only a list can be seen, while toString run before that
     * call prints null.
     */
    private ArrayList<UsageDetailProd> usageDetailProds;
    private ArrayList<MyRepPromoInfo> myRepPromoInfo;
    private ArrayList<MyPromoInfo> myPromoInfo;

    /**
     * These dollar totals are text, not numbers. A caller that adds or compares them must parse
     * them itself and handle null, because neither the getters nor the setters convert or validate
     * anything.
     */
    private String tot_sales_tax_usd_amt; /*총 판매세 금액(USD)*/
    private String tot_shipping_usd_amt; /*총 배송 금액(USD)*/
    private String tot_discount_usd_amt; /*총 할인 금액(USD)*/

    private String remove_box_option_nm; /*박스 제거 옵션명*/
    private String packing_box_option_nm; /*포장 옵션명*/

    /**
     * The receiver phone number is kept as three separate parts, and no getter joins them. Display
     * code has to concatenate the parts itself and cope with any one of them being null.
     */
    private String rcv_tel1; /*수취인 전화번호1*/
    private String rcv_tel2; /*수취인전화번호2*/
    private String rcv_tel3; /*수취인 전화번호3*/

    private String prod_weight; //상품 무게
    /**
     * Expected and actual values come in numbered pairs here, and a third pair appears further
     * down as order_data_pay3 and order_data_comp3. Each value is its own field with its own
     * getter, and no total across them is kept.
     */
    private String order_data_pay1; //예상 면세 가액1
    private String order_data_pay2; //예상 면세 가액2
    private String order_data_comp1; //실제 면세 가액1
    private String order_data_comp2; //실제 면세 가액2

    private String ord_country_cd;/*주문 국가 코드*/
    private String ord_country_nm;/*주문 국가 명*/
    /**
     * Two triples of phone parts exist for the order, ord_phone1..3 and ord_tel1..3. They are
     * unrelated fields with their own getters, so reading one triple says nothing about the other.
     */
    private String ord_phone1; //수취인 전화번호1
    private String ord_phone2; //수취인 전화번호2
    private String ord_phone3; //수취인 전화번호3
    private String ord_tel1; //전화번호1
    private String ord_tel2; //전화번호2
    private String ord_tel3; //전화번호3

    private String ord_addr1; //주소
    private String ord_addr2; //상세주소
    /**
     * These fields are read through getZipcode1 and getZipcode2, whose names drop the ord_ prefix.
     */
    private String ord_zipcode1;// 수취인 우편번호1
    private String ord_zipcode2;// 수취인 우편번호2
    /**
     * These fees are won amounts. Their dollar versions declared later, such as discount_fee_usd
     * and internal_deli_fee_usd, are separate fields, and no exchange-rate conversion links them
     * here.
     */
    private String tot_edi_deli_fee; /*EDI운임합(원화)*/
    private String discount_fee; /*할인금액(원화)*/
    private String hap_packing_fee; /*합포장수수료(원화)*/
    private String etc_commission; /*기타수수료(원화)*/


    private String volume; /*용적무게*/
    private String volume_yn; /*분리배송 가능여부*/
    /**
     * Modification and cancellation each have their own flag, plus one combined flag. All three
     * are stored and read independently, so a screen that checks only one of them ignores the
     * other two.
     */
    private String modify_status_all; //수정,취소 활성화 여부

    private String modify_status_rcv; //수정 활성화 여부
    private String modify_status_req_cancel; //취소 활성화 여부
    private String us_sales_tax; //미국판매세

    /**
     * The purchase commission and the total commission are separate strings, and no sum of the
     * commissions is computed in this class.
     */
    private String buy_commission; /*매입수수료*/
    private String commission; /*총신청수수료*/
    private String coupon_disable; /*쿠폰비적용*/
    private String pay_method; /*결제수단*/
    private String pay_sno; /*등록번호*/
    private String internal_deli_fee; /*국내배송비*/
    private String hap_pojang_yn; /*합포장여부*/
    private String ipgo_cnt; /*입고수*/
    private String edi_grp_sno; /*거래번호(EDI)*/

    private String prod_amt; /*상품가액(원화)*/
    private String email; /*이메일*/
    /**
     * sett_amt and tot_sett_amt carry the same description but are distinct fields, read by
     * getSettAmt and getTotSettAmt. Nothing here copies one into the other, so they can differ.
     */
    private String sett_amt; /*총결제금액(원화)*/
    /**
     * sett_way_cd and sett_way_nm are a code and a name that are stored separately, with no lookup
     * between them.
     */
    private String sett_way_cd; /*결제방법*/
    private String sett_way_nm; /*결제방법*/

    private String bank_nm; /*은행명*/
    private String sett_ymdh; /*결제예상시간*/
    private String admt_sno; /*면세 처리번호*/
    private String bbook_no; /*출고번호*/
    private String tot_sett_amt; /*총결제금액(원화)*/

    private String pay_status_cd; //결제상태코드
    private String pay_status_nm; //결제상태명

    /*edi*/
    private String deli_status_nm;/*edi배송상태명*/
    private String edi_invc_sno; //송장번호
    private String edi_invc_sno_url; //송장번호 URL

    /*면세 상태 변화 목록*/
    private String fst_pay_status_cd; /*결제상태코드*/
    private String fst_edi_grp_sno; /*거래번호(EDI)*/
    private String fst_tot_sett_amt; /*총결제금액(원화)*/
    private String fst_deli_status_nm; /*edi배송상태명*/
    private String fst_bank_nm; /*은행명*/
    /**
     * fst_bbook and fst_bbook_no are two separate fields, each with its own getter, getFstBbook
     * and getFstBbookNo.
     */
    private String fst_bbook;
    private String fst_bbook_no;
    private String fst_edi_invc_sno;
    private String fst_sett_way_nm; /*결제방법*/
    private String fst_pay_status_nm; /*결제상태명*/
    private String fst_sett_way_cd; /*결제방법*/

    private String fst_admt_sno; /*면세 처리번호*/
    private String fst_sett_ymdh; /*입고결제예상시간*/
    private String fst_ord_type_cd; /*주문구분코드*/
    private String fst_us_sales_tax; /*판매세*/
    /**
     * The send amount and the price send amount below are distinct fields, read by
     * getFstSendSettAmt and getFstPriceSendSettAmt.
     */
    private String fst_send_sett_amt; /*정산금액(원화)*/
    private String fst_price_send_sett_amt;
    private String fst_prod_amt; /*상품가액(원화)*/
    private String fst_tot_edi_deli_fee; /*EDI운임합(원화)*/

    private String fst_commission; /*총신청수수료*/
    private String fst_prod_weight; //상품 무게
    private String fst_pay_status_gubun; //결제상태 구분
    private String fst_bound_gubun; //외항기,내항기
    private String fst_internal_deli_fee; //국내 배송비

    private String fst_buy_commission; //매입 수수료
    private String fst_pay_sno; //등록번호
    private String fst_sett_amt; //총결제금액(원)
    private String fst_volume_yn; //분리포장여부
    private String fst_discount_fee; //할인금액
    private String fst_usd_sett_amt; //$총결제금액
    private String fst_price_usd_sett_amt; //$상품가액
    private String fst_hap_packing_fee; //합포장수수료

    //카드 , 쿠폰 , 이벤트 코드
    private String edi_event_cd;
    /**
     * Several of these flags are read through getters whose names differ from the field names, for
     * example visa_card_use_yn and hana_wide_card_use_yn. Search by field name when tracing where
     * a flag is used.
     */
    private String visa_card_use_yn;
    private String hana_visa_card_use_yn;
    private String woori_visa_card_use_yn;
    private String card_cd;
    private String hana_vivae_card_use_yn;
    private String happy_mobi_card_use_yn;
    private String hana_wide_card_use_yn;

    //내포인트
    private String check_req_pay_yn;
    /**
     * The point balance and the points used are both strings with no numeric check. Comparing them
     * means parsing each one first, and nothing here stops a used amount larger than the balance.
     */
    private String my_point;
    private String point_use_amt;

    private String tax_msg; //세금 메세지
    private String tax_msg_yn; //세금 메세지 여부
    private String bound_nm; //외항기, 내항기 명

    /**
     * The third actual and expected pair sits apart from the first two pairs but is read the same
     * way, each through its own getter.
     */
    private String order_data_comp3; //실제 면세 가액3
    private String order_data_pay3; //예상 면세 가액3
    private String sett_amt_usd; //정산금액($)

    /*교환,반품*/
    private String ret_way_cd; //반송타입코드
    private String ret_way_nm; //반송타입명

    private String ret_prod_way_cd; //상품반송타입코드
    private String ret_prod_way_nm; //상품반송타입명
    private String ret_label_cnte; //반품 라벨 내용
    private String ret_label_yn; //반품 라벨 출력 여부
    private String ret_label_url; //반품 라벨 URL
    private String ret_label_phone; //반품 라벨 전화번호

    private String ret_req_note; // 요청사항
    private String ret_modify_yn; //수정 가능 여부
    private String ret_cancel_yn;
    private String ret_edi_deli_fee;

    /**
     * The won and dollar return fees are separate fields, just like the return EDI fees, so
     * updating one currency leaves the other unchanged.
     */
    private String ret_fee; //반송비
    private String ret_grp_sno; //반송 거래번호
    private String ret_deli_comp_cd; //반송택배사코드
    private String ret_deli_comp_nm; //반송택배사명

    private String ret_invc_sno; //반송송장번호
    private String ret_fee_usd; //$반송비
    private String ret_edi_deli_fee_usd; //$반송 EDI운임
    private String buy_commission_usd; //$매입수수료

    private String internal_deli_fee_usd; //$국내배송비
    private String us_sales_tax_usd; //$판매세
    private String discount_fee_usd; //$할인금액

    /**
     * The partner amount appears in won and in dollars as two independent strings.
     */
    private String tot_jehu_price; //제휴 금액(원화)
    private String tot_jehu_price_usd; //제휴 금액($)

    private String the_slim_yn; //슬림 여부
    private String trucking_fee; //트럭킹 수수료
    private String the_slim_fee; //슬림 수수료
    private String jehucard_use_yn; //제휴신용카드 사용여부

    /**
     * The super pass flag, note and fee are read through snake-case getters. Of this group only
     * super_safe_yn and mall_id_cnt also have setters.
     */
    private String super_pass_yn; //슈퍼패스 여부
    private String sp_return_note; //슈퍼패스 반송 메모
    private String super_pass_fee; //슈퍼패스 수수료(원화)
    private String mall_id_cnt; //몰 아이디 수
    private String super_safe_yn; //슈퍼세이프 여부


    /**
     * The three USD total accessors use camelCase names over snake-case fields. Their setters
     * store whatever string they are given, null included.
     */
    public String getTotSalesTaxUsdAmt() {
        return tot_sales_tax_usd_amt;
    }

    public void setTotSalesTaxUsdAmt(String tot_sales_tax_usd_amt) {
        this.tot_sales_tax_usd_amt = tot_sales_tax_usd_amt;
    }

    public String getTotShippingUsdAmt() {
        return tot_shipping_usd_amt;
    }

    public void setTotShippingUsdAmt(String tot_shipping_usd_amt) {
        this.tot_shipping_usd_amt = tot_shipping_usd_amt;
    }

    public String getTotDiscountUsdAmt() {
        return tot_discount_usd_amt;
    }

    public void setTotDiscountUsdAmt(String tot_discount_usd_amt) {
        this.tot_discount_usd_amt = tot_discount_usd_amt;
    }

    /**
     * From here on, many getters keep the snake-case field name while others use camelCase. Both
     * styles coexist, so callers must use the exact name shown.
     */
    public String getTrucking_fee() {
        return trucking_fee;
    }

    public String getThe_slim_fee() {
        return the_slim_fee;
    }

    public String getThe_slim_yn() {
        return the_slim_yn;
    }

    public String getJehucard_use_yn() {
        return jehucard_use_yn;
    }

    public String getWooriVisaCardUseYn() {
        return woori_visa_card_use_yn;
    }

    public String getMyPoint() {
        return my_point;
    }

    public String getPointUseAmt() {
        return point_use_amt;
    }

    public String getTot_jehu_price() {
        return tot_jehu_price;
    }

    public String getTot_jehu_price_usd() {
        return tot_jehu_price_usd;
    }

    public String getInternal_deli_fee_usd() {
        return internal_deli_fee_usd;
    }

    public String getUs_sales_tax_usd() {
        return us_sales_tax_usd;
    }

    public String getDiscount_fee_usd() {
        return discount_fee_usd;
    }

    public String getRet_invc_sno() {
        return ret_invc_sno;
    }

    public String getRet_deli_comp_cd() {
        return ret_deli_comp_cd;
    }

    public String getRet_deli_comp_nm() {
        return ret_deli_comp_nm;
    }

    public String getRet_grp_sno() {
        return ret_grp_sno;
    }

    public String getRet_fee() {
        return ret_fee;
    }

    public String getRet_edi_deli_fee() {
        return ret_edi_deli_fee;
    }

    public String getRet_cancel_yn() {
        return ret_cancel_yn;
    }

    public String getRet_modify_yn() {
        return ret_modify_yn;
    }

    public String getRet_label_url() {
        return ret_label_url;
    }

    public String getRet_label_phone() {
        return ret_label_phone;
    }

    public String getRet_label_yn() {
        return ret_label_yn;
    }

    public String getRet_label_cnte() {
        return ret_label_cnte;
    }

    public String getRet_way_cd() {
        return ret_way_cd;
    }

    public String getRet_way_nm() {
        return ret_way_nm;
    }

    public String getRet_prod_way_cd() {
        return ret_prod_way_cd;
    }

    public String getRet_prod_way_nm() {
        return ret_prod_way_nm;
    }

    public String getRet_fee_usd() {
        return ret_fee_usd;
    }

    public String getRet_edi_deli_fee_usd() {
        return ret_edi_deli_fee_usd;
    }


    public String getBound_nm() {
        return bound_nm;
    }

    public String getBuy_commission_usd() {
        return buy_commission_usd;
    }

    public String getOrder_data_pay3() {
        return order_data_pay3;
    }

    public String getTaxMsg() {
        return tax_msg;
    }

    public String getTaxMsgYn() {
        return tax_msg_yn;
    }

    public String getOrder_data_comp3() {
        return order_data_comp3;
    }

    public String getSett_amt_usd() {
        return sett_amt_usd;
    }

    /**
     * Returns hana_wide_card_use_yn, even though the getter's name contains an extra word that the
     * field name lacks.
     */
    public String getHana_wide_traffic_card_use_yn() {
        return hana_wide_card_use_yn;
    }

    /**
     * Returns the request status display name that pairs with req_status_cd, which is read through
     * getReqStatusCd.
     */
    public String getMstReqStatusNm() {
        return mst_req_status_nm;
    }

    public String getHappyMobiCardUseYn() {
        return happy_mobi_card_use_yn;
    }

    public String getHanaVivaeCardUseYn() {
        return hana_vivae_card_use_yn;
    }

    public String getFstPriceSendSettAmt() {
        return fst_price_send_sett_amt;
    }

    public String getFstPriceUsdSettAmt() {
        return fst_price_usd_sett_amt;
    }

    public String getFstUsdSettAmt() {
        return fst_usd_sett_amt;
    }

    public String getFstTotSettAmt() {
        return fst_tot_sett_amt;
    }

    public String getFstHapPackingFee() {
        return fst_hap_packing_fee;
    }

    public String getFstDiscountFee() {
        return fst_discount_fee;
    }

    public String getFstVolumeYn() {
        return fst_volume_yn;
    }

    public String getHanaVisaCardUseYn() {
        return hana_visa_card_use_yn;
    }

    public String getEdiEventCd() {
        return edi_event_cd;
    }

    public String getFstSettAmt() {
        return fst_sett_amt;
    }

    /**
     * Returns visa_card_use_yn. The getter name and the field name differ, so a text search for
     * one does not find the other.
     */
    public String getShinhanVisaCardUseYn() {
        return visa_card_use_yn;
    }

    /**
     * vehicle is one of the few fields with a setter here, and getVehicle further down reads it
     * back unchanged.
     */
    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getPayStatusNm() {
        return pay_status_nm;
    }

    public String getOrdCountryNm() {
        return ord_country_nm;
    }

    public String getOrdCountryCd() {
        return ord_country_cd;
    }

    public String getPayStatusCd() {
        return pay_status_cd;
    }

    public String getModifyStatusAll() {
        return modify_status_all;
    }

    public String getVolumeYn() {
        return volume_yn;
    }

    public String getVolume() {
        return volume;
    }


    public String getFstSettWayNm() {
        return fst_sett_way_nm;
    }

    public String getFstAdmtSno() {
        return fst_admt_sno;
    }

    public String getFstPaySno() {
        return fst_pay_sno;
    }

    public String getFstSettWayCd() {
        return fst_sett_way_cd;
    }


    public String getFstOrdTypeCd() {
        return fst_ord_type_cd;
    }

    public String getFstBbook() {
        return fst_bbook;
    }

    public String getFstProdAmt() {
        return fst_prod_amt;
    }

    public String getPackingBoxOptionNm() {
        return packing_box_option_nm;
    }

    public String getRemoveBoxOptionNm() {
        return remove_box_option_nm;
    }

    /**
     * Stores the box-removal option name as given. The packing option has no setter in this class.
     */
    public void setRemoveBoxOptionNm(String remove_box_option_nm) {
        this.remove_box_option_nm = remove_box_option_nm;
    }

    public String getFstCommission() {
        return fst_commission;
    }

    public String getFstBuyCommission() {
        return fst_buy_commission;
    }

    public String getFstInternalDeliFee() {
        return fst_internal_deli_fee;
    }

    public String getFstBoundGubun() {
        return fst_bound_gubun;
    }

    public String getFstPayStatusGubun() {
        return fst_pay_status_gubun;
    }

    public String getFstProdWeight() {
        return fst_prod_weight;
    }

    public String getFstUsSalesTax() {
        return fst_us_sales_tax;
    }


    public String getFstTotEdiDeliFee() {
        return fst_tot_edi_deli_fee;
    }

    public String getFstSendSettAmt() {
        return fst_send_sett_amt;
    }

    public String getFstSettYmdh() {
        return fst_sett_ymdh;
    }

    public String getOrderDataComp1() {
        return order_data_comp1;
    }

    public String getOrderDataComp2() {
        return order_data_comp2;
    }

    public String getFstPayStatusCd() {
        return fst_pay_status_cd;
    }

    public String getFstEdiGrpSno() {
        return fst_edi_grp_sno;
    }

    public String getFstDeliStatusNm() {
        return fst_deli_status_nm;
    }

    public String getFstBankNm() {
        return fst_bank_nm;
    }

    public String getFstEdiInvcSno() {
        return fst_edi_invc_sno;
    }


    public String getFstBbookNo() {
        return fst_bbook_no;
    }

    public String getFstPayStatusNm() {
        return fst_pay_status_nm;
    }


    public String getEdiInvcSno() {
        return edi_invc_sno;
    }

    public String getEdiInvcSnoUrl() {
        return edi_invc_sno_url;
    }

    public String getOrdNmKor() {
        return ord_nm_kor;
    }

    public String getOrdNmEng() {
        return ord_nm_eng;
    }


    /**
     * Creates and stores an empty list the first time the field is null, then returns that same
     * list object on every later call. Items a caller adds to the returned list therefore stay in
     * this object. For example, on a fresh instance toString shows usageDetailProds=null, and
     * after one call to this getter it shows usageDetailProds=[].
     */
    public ArrayList<UsageDetailProd> getUsageDetailProds() {
        if(usageDetailProds==null){
           usageDetailProds= new ArrayList<>();
        }
        return usageDetailProds;
    }

    /**
     * Same lazy creation as the product list. The method name ends in Infos while the field is
     * myRepPromoInfo.
     */
    public ArrayList<MyRepPromoInfo> getMyRepPromoInfos() {
        if(myRepPromoInfo==null){
            myRepPromoInfo= new ArrayList<>();
        }
        return myRepPromoInfo;
    }

    /**
     * Same lazy creation, so a caller can add to the returned list without checking it for null
     * first.
     */
    public ArrayList<MyPromoInfo> getMyPromoInfo() {
        if(myPromoInfo==null){
            myPromoInfo= new ArrayList<>();
        }
        return myPromoInfo;
    }


    //신청 상태 코드

    public String getReqStatusCd() {
        // Requests with no status code return null here, because no default is ever assigned.
        return req_status_cd;
    }



    /**
     * getUs_sales_tax and getUsSalesTax both return us_sales_tax, so the value reads the same
     * under either name, and changing the field affects both.
     */
    public String getUs_sales_tax() {
        return us_sales_tax;
    }

    public String getUsSalesTax() {
        return us_sales_tax;
    }

    /**
     * getInternal_deli_fee and getInternalDeliFee below both return internal_deli_fee.
     */
    public String getInternal_deli_fee() {
        return internal_deli_fee;
    }



    public String getInternalDeliFee() {
        return internal_deli_fee;
    }

    public String getAdmtSno() {
        return admt_sno;
    }

    public String getBbookNo() {
        return bbook_no;
    }

    public String getTotSettAmt() {
        return tot_sett_amt;
    }


    public String getSettWayCd() {
        return sett_way_cd;
    }

    public String getSettWayNm() {
        return sett_way_nm;
    }

    public String getBankNm() {
        return bank_nm;
    }

    public String getSettYmdh() {
        return sett_ymdh;
    }


    public String getEmail() {
        return email;
    }

    public String getSettAmt() {
        return sett_amt;
    }

    public String getEdiGrpSno() {
        return edi_grp_sno;
    }

    public String getProdAmt() {
        return prod_amt;
    }



    public String getIpgoCnt() {
        return ipgo_cnt;
    }

    public String getHapPojangYn() {
        return hap_pojang_yn;
    }

    public String getPayMethod() {
        return pay_method;
    }

    public String getCommission() {
        return commission;
    }

    /**
     * getBuy_commission and getBuyCommission return the same field.
     */
    public String getBuy_commission() {
        return buy_commission;
    }
    public String getBuyCommission() {
        return buy_commission;
    }

    public String getCouponDisable() {
        return coupon_disable;
    }

    public String getRcvTel1() {
        return rcv_tel1;
    }

    public String getRcvTel2() {
        return rcv_tel2;
    }

    public String getRcvTel3() {
        return rcv_tel3;
    }

    public String getProdWeight() {
        return prod_weight;
    }

    public String getOrderDataPay1() {
        return order_data_pay1;
    }

    public String getOrderDataPay2() {
        return order_data_pay2;
    }

    public String getOrdPhone1() {
        return ord_phone1;
    }

    public String getOrdPhone2() {
        return ord_phone2;
    }

    public String getOrdPhone3() {
        return ord_phone3;
    }

    public String getOrdTel1() {
        return ord_tel1;
    }

    public String getOrdTel2() {
        return ord_tel2;
    }

    public String getOrdTel3() {
        return ord_tel3;
    }


    public String getModifyStatusRcv() {
        return modify_status_rcv;
    }

    public String getModifyStatusReqCancel() {
        return modify_status_req_cancel;
    }

    public String getDeliStatusNm() {
        return deli_status_nm;
    }

    public String getOrdAddr1() {
        return ord_addr1;
    }

    public String getOrdAddr2() {
        return ord_addr2;
    }

    /**
     * Returns ord_zipcode1 even though the getter name has no ord_ prefix.
     */
    public String getZipcode1() {
        return ord_zipcode1;
    }

    public String getZipcode2() {
        return ord_zipcode2;
    }

    public String getTotEdiDeliFee() {
        return tot_edi_deli_fee;
    }

    /**
     * getDiscountFee and getDiscount_fee return the same won discount field. The dollar discount
     * is read separately through getDiscount_fee_usd.
     */
    public String getDiscountFee() {
        return discount_fee;
    }

    public String getDiscount_fee() {
        return discount_fee;
    }

    public String getHapPackingFee() {
        return hap_packing_fee;
    }


    public String getEtcCommission() {
        return etc_commission;
    }

    public String getVehicle() {
        return  vehicle;
    }

    public String getCheckReqPayYn() {
        return check_req_pay_yn;
    }

    public String getMall_id_cnt() {
        return mall_id_cnt;
    }

    public String getSp_return_note() {
        return sp_return_note;
    }
    public String getSuper_pass_yn() {
        return super_pass_yn;
    }
    public String getSuper_pass_fee() {
        return super_pass_fee;
    }
    public String getSuper_safe_yn() {
        return super_safe_yn;
    }

    /**
     * Stores the flag as given, with no check on its content, null included.
     */
    public void setSuper_safe_yn(String super_safe_yn) {
        this.super_safe_yn = super_safe_yn;
    }

    /**
     * The mall ID count is held as a string, so a caller that needs a number must parse it.
     */
    public void setMall_id_cnt(String mall_id_cnt) {
        this.mall_id_cnt = mall_id_cnt;
    }

    public String getPaySno() {
        return pay_sno;
    }

    public String getRet_req_note() {
        return ret_req_note;
    }

    public String getCardCd() {
        return card_cd;
    }

    /**
     * Appends each instance field as name='value'. The three lists are printed through their own
     * toString without quotes. A null field prints as the text null, so an unset ord_nm_kor gives
     * UsageDetail{ord_nm_kor='null', and so on. The call to super.toString() is absent, so
     * BaseInfoDetail's fields do not appear.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder().append("UsageDetail{ord_nm_kor='").append(ord_nm_kor).append('\'')
                .append(", ord_nm_eng='").append(ord_nm_eng).append('\'').append(", req_status_cd='")
                .append(req_status_cd).append('\'').append(", mst_req_status_nm='").append(mst_req_status_nm)
                .append('\'').append(", vehicle='").append(vehicle).append('\'').append(", usageDetailProds=")
                .append(usageDetailProds).append(", myRepPromoInfo=").append(myRepPromoInfo).append(", myPromoInfo=")
                .append(myPromoInfo).append(", tot_sales_tax_usd_amt='").append(tot_sales_tax_usd_amt).append('\'')
                .append(", tot_shipping_usd_amt='").append(tot_shipping_usd_amt).append('\'')
                .append(", tot_discount_usd_amt='").append(tot_discount_usd_amt).append('\'')
                .append(", remove_box_option_nm='").append(remove_box_option_nm).append('\'')
                .append(", packing_box_option_nm='").append(packing_box_option_nm).append('\'').append(", rcv_tel1='")
                .append(rcv_tel1).append('\'').append(", rcv_tel2='").append(rcv_tel2).append('\'')
                .append(", rcv_tel3='").append(rcv_tel3).append('\'').append(", prod_weight='").append(prod_weight)
                .append('\'').append(", order_data_pay1='").append(order_data_pay1).append('\'')
                .append(", order_data_pay2='").append(order_data_pay2).append('\'').append(", order_data_comp1='")
                .append(order_data_comp1).append('\'').append(", order_data_comp2='").append(order_data_comp2)
                .append('\'').append(", ord_country_cd='").append(ord_country_cd).append('\'')
                .append(", ord_country_nm='").append(ord_country_nm).append('\'').append(", ord_phone1='")
                .append(ord_phone1).append('\'').append(", ord_phone2='").append(ord_phone2).append('\'')
                .append(", ord_phone3='").append(ord_phone3).append('\'').append(", ord_tel1='").append(ord_tel1)
                .append('\'').append(", ord_tel2='").append(ord_tel2).append('\'').append(", ord_tel3='")
                .append(ord_tel3).append('\'').append(", ord_addr1='").append(ord_addr1).append('\'')
                .append(", ord_addr2='").append(ord_addr2).append('\'').append(", ord_zipcode1='").append(ord_zipcode1)
                .append('\'').append(", ord_zipcode2='").append(ord_zipcode2).append('\'')
                .append(", tot_edi_deli_fee='").append(tot_edi_deli_fee).append('\'').append(", discount_fee='")
                .append(discount_fee).append('\'').append(", hap_packing_fee='").append(hap_packing_fee).append('\'')
                .append(", etc_commission='").append(etc_commission).append('\'').append(", volume='").append(volume)
                .append('\'').append(", volume_yn='").append(volume_yn).append('\'').append(", modify_status_all='")
                .append(modify_status_all).append('\'').append(", modify_status_rcv='").append(modify_status_rcv)
                .append('\'').append(", modify_status_req_cancel='").append(modify_status_req_cancel).append('\'')
                .append(", us_sales_tax='").append(us_sales_tax).append('\'').append(", buy_commission='")
                .append(buy_commission).append('\'').append(", commission='").append(commission).append('\'')
                .append(", coupon_disable='").append(coupon_disable).append('\'').append(", pay_method='")
                .append(pay_method).append('\'').append(", pay_sno='").append(pay_sno).append('\'')
                .append(", internal_deli_fee='").append(internal_deli_fee).append('\'').append(", hap_pojang_yn='")
                .append(hap_pojang_yn).append('\'').append(", ipgo_cnt='").append(ipgo_cnt).append('\'')
                .append(", edi_grp_sno='").append(edi_grp_sno).append('\'').append(", prod_amt='").append(prod_amt)
                .append('\'').append(", email='").append(email).append('\'').append(", sett_amt='").append(sett_amt)
                .append('\'').append(", sett_way_cd='").append(sett_way_cd).append('\'').append(", sett_way_nm='")
                .append(sett_way_nm).append('\'').append(", bank_nm='").append(bank_nm).append('\'')
                .append(", sett_ymdh='").append(sett_ymdh).append('\'').append(", admt_sno='").append(admt_sno)
                .append('\'').append(", bbook_no='").append(bbook_no).append('\'').append(", tot_sett_amt='")
                .append(tot_sett_amt).append('\'').append(", pay_status_cd='").append(pay_status_cd).append('\'')
                .append(", pay_status_nm='").append(pay_status_nm).append('\'').append(", deli_status_nm='")
                .append(deli_status_nm).append('\'').append(", edi_invc_sno='").append(edi_invc_sno).append('\'')
                .append(", edi_invc_sno_url='").append(edi_invc_sno_url).append('\'').append(", fst_pay_status_cd='")
                .append(fst_pay_status_cd).append('\'').append(", fst_edi_grp_sno='").append(fst_edi_grp_sno)
                .append('\'').append(", fst_tot_sett_amt='").append(fst_tot_sett_amt).append('\'')
                .append(", fst_deli_status_nm='").append(fst_deli_status_nm).append('\'').append(", fst_bank_nm='")
                .append(fst_bank_nm).append('\'').append(", fst_bbook='").append(fst_bbook).append('\'')
                .append(", fst_bbook_no='").append(fst_bbook_no).append('\'').append(", fst_edi_invc_sno='")
                .append(fst_edi_invc_sno).append('\'').append(", fst_sett_way_nm='").append(fst_sett_way_nm)
                .append('\'').append(", fst_pay_status_nm='").append(fst_pay_status_nm).append('\'')
                .append(", fst_sett_way_cd='").append(fst_sett_way_cd).append('\'').append(", fst_admt_sno='")
                .append(fst_admt_sno).append('\'').append(", fst_sett_ymdh='").append(fst_sett_ymdh).append('\'')
                .append(", fst_ord_type_cd='").append(fst_ord_type_cd).append('\'').append(", fst_us_sales_tax='")
                .append(fst_us_sales_tax).append('\'').append(", fst_send_sett_amt='").append(fst_send_sett_amt)
                .append('\'').append(", fst_price_send_sett_amt='").append(fst_price_send_sett_amt).append('\'')
                .append(", fst_prod_amt='").append(fst_prod_amt).append('\'').append(", fst_tot_edi_deli_fee='")
                .append(fst_tot_edi_deli_fee).append('\'').append(", fst_commission='").append(fst_commission)
                .append('\'').append(", fst_prod_weight='").append(fst_prod_weight).append('\'')
                .append(", fst_pay_status_gubun='").append(fst_pay_status_gubun).append('\'')
                .append(", fst_bound_gubun='").append(fst_bound_gubun).append('\'').append(", fst_internal_deli_fee='")
                .append(fst_internal_deli_fee).append('\'').append(", fst_buy_commission='").append(fst_buy_commission)
                .append('\'').append(", fst_pay_sno='").append(fst_pay_sno).append('\'').append(", fst_sett_amt='")
                .append(fst_sett_amt).append('\'').append(", fst_volume_yn='").append(fst_volume_yn).append('\'')
                .append(", fst_discount_fee='").append(fst_discount_fee).append('\'').append(", fst_usd_sett_amt='")
                .append(fst_usd_sett_amt).append('\'').append(", fst_price_usd_sett_amt='")
                .append(fst_price_usd_sett_amt).append('\'').append(", fst_hap_packing_fee='")
                .append(fst_hap_packing_fee).append('\'').append(", edi_event_cd='").append(edi_event_cd).append('\'')
                .append(", visa_card_use_yn='").append(visa_card_use_yn).append('\'')
                .append(", hana_visa_card_use_yn='").append(hana_visa_card_use_yn).append('\'')
                .append(", woori_visa_card_use_yn='").append(woori_visa_card_use_yn).append('\'').append(", card_cd='")
                .append(card_cd).append('\'').append(", hana_vivae_card_use_yn='").append(hana_vivae_card_use_yn)
                .append('\'').append(", happy_mobi_card_use_yn='").append(happy_mobi_card_use_yn).append('\'')
                .append(", hana_wide_card_use_yn='").append(hana_wide_card_use_yn).append('\'')
                .append(", check_req_pay_yn='").append(check_req_pay_yn).append('\'').append(", my_point='")
                .append(my_point).append('\'').append(", point_use_amt='").append(point_use_amt).append('\'')
                .append(", tax_msg='").append(tax_msg).append('\'').append(", tax_msg_yn='").append(tax_msg_yn)
                .append('\'').append(", bound_nm='").append(bound_nm).append('\'').append(", order_data_comp3='")
                .append(order_data_comp3).append('\'').append(", order_data_pay3='").append(order_data_pay3)
                .append('\'').append(", sett_amt_usd='").append(sett_amt_usd).append('\'').append(", ret_way_cd='")
                .append(ret_way_cd).append('\'').append(", ret_way_nm='").append(ret_way_nm).append('\'')
                .append(", ret_prod_way_cd='").append(ret_prod_way_cd).append('\'').append(", ret_prod_way_nm='")
                .append(ret_prod_way_nm).append('\'').append(", ret_label_cnte='").append(ret_label_cnte).append('\'')
                .append(", ret_label_yn='").append(ret_label_yn).append('\'').append(", ret_label_url='")
                .append(ret_label_url).append('\'').append(", ret_label_phone='").append(ret_label_phone).append('\'')
                .append(", ret_req_note='").append(ret_req_note).append('\'').append(", ret_modify_yn='")
                .append(ret_modify_yn).append('\'').append(", ret_cancel_yn='").append(ret_cancel_yn).append('\'')
                .append(", ret_edi_deli_fee='").append(ret_edi_deli_fee).append('\'').append(", ret_fee='")
                .append(ret_fee).append('\'');
        // Continues the same builder in a second chain and closes the output with '}' after
        // super_safe_yn. The output contains the email, address and phone parts as they are held,
        // so any log of this string carries those values.
        return builder.append(", ret_grp_sno='").append(ret_grp_sno).append('\'').append(", ret_deli_comp_cd='")
                .append(ret_deli_comp_cd).append('\'').append(", ret_deli_comp_nm='").append(ret_deli_comp_nm)
                .append('\'').append(", ret_invc_sno='").append(ret_invc_sno).append('\'').append(", ret_fee_usd='")
                .append(ret_fee_usd).append('\'').append(", ret_edi_deli_fee_usd='").append(ret_edi_deli_fee_usd)
                .append('\'').append(", buy_commission_usd='").append(buy_commission_usd).append('\'')
                .append(", internal_deli_fee_usd='").append(internal_deli_fee_usd).append('\'')
                .append(", us_sales_tax_usd='").append(us_sales_tax_usd).append('\'').append(", discount_fee_usd='")
                .append(discount_fee_usd).append('\'').append(", tot_jehu_price='").append(tot_jehu_price).append('\'')
                .append(", tot_jehu_price_usd='").append(tot_jehu_price_usd).append('\'').append(", the_slim_yn='")
                .append(the_slim_yn).append('\'').append(", trucking_fee='").append(trucking_fee).append('\'')
                .append(", the_slim_fee='").append(the_slim_fee).append('\'').append(", jehucard_use_yn='")
                .append(jehucard_use_yn).append('\'').append(", super_pass_yn='").append(super_pass_yn).append('\'')
                .append(", sp_return_note='").append(sp_return_note).append('\'').append(", super_pass_fee='")
                .append(super_pass_fee).append('\'').append(", mall_id_cnt='").append(mall_id_cnt).append('\'')
                .append(", super_safe_yn='").append(super_safe_yn).append('\'').append('}').toString();
    }
}
