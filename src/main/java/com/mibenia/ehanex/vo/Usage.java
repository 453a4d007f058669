/*
 * Carries one usage record as a plain holder of string values, adding its own fields to those of
 * BaseInfo. Each getter returns the stored reference unchanged, so a field that was never set
 * comes back null. Only price and vehicle have setters, so this class assigns no other field
 * itself. Values that look numeric or date-like, such as counts, price, amounts and timestamps,
 * stay strings, and callers must parse them.
 */
package com.mibenia.ehanex.vo;

public class Usage extends BaseInfo
{
    /**
     * Resolves to the simple class name, "Usage".
     */
    private static final String TAG = Usage.class.getSimpleName();

    /**
     * Even rnum, prod_cnt, ipgo_cnt and tot_buy_amt are Strings, so a value such as "3" must be
     * converted before any arithmetic.
     */
    private String rnum;
	private String edi_grp_sno;
	private String ret_grp_sno;
	private String prod_cnt;
	private String req_status_cd;
	private String status_cd;
	private String ord_date;
	private String req_date;
	private String price;
	private String bulk_yn;
	private String edit_gb;
	private String hold_ymdh;
	private String hold_yn;
	private String bulk_gb;
	private String invc_sno;
	private String point_valance;
	private String worker_text;
	private String edi_work_gbn;
	private String track_label_yn;
	private String req_status_nm;
	private String bound_nm;
	private String trans_gb;
	private String req_pay_yn;
	private String buy_prod_yn;
	private String req_cancel_yn;
	private String bulk_cancel_yn;
	private String buy_cancel_yn;
	private String hap_pojang_yn;
	private String prod_nm;
	private String req_ipgo_cancel_yn;
	private String tot_buy_amt;
	private String ipgo_cnt;
	private String vehicle;
	private String global_invc_sno;
	private String global_deli_comp_cd;
	private String global_deli_comp_nm;

    /**
     * Holds a URL as returned by getGlobal_deli_url; this class neither checks nor builds it.
     */
    private String global_deli_url;

	public String getBoundNm()
	{
		return this.bound_nm;
	}

	public String getBulkCancelYn()
	{
		return this.bulk_cancel_yn;
	}

	public String getBulkGb()
	{
		return this.bulk_gb;
	}

	public String getBulkYn()
	{
		return this.bulk_yn;
	}

	public String getBuyCancelYn()
	{
		return this.buy_cancel_yn;
	}

	public String getBuyProdYn()
	{
		return this.buy_prod_yn;
	}

	public String getEdiGrpSno()
	{
		return this.edi_grp_sno;
	}

	public String getEdi_work_gbn()
	{
		return this.edi_work_gbn;
	}

	public String getEditGb()
	{
		return this.edit_gb;
	}

	/**
	 * Returns the same field as getGlobal_deli_comp_cd, so the two getters always agree.
	 */
	public String getGlobalDeliCompCd()
	{
		return this.global_deli_comp_cd;
	}

	public String getGlobalInvcSno()
	{
		return this.global_invc_sno;
	}

	/**
	 * Reads global_deli_comp_cd, like getGlobalDeliCompCd above; either name may be used.
	 */
	public String getGlobal_deli_comp_cd()
	{
		return this.global_deli_comp_cd;
	}

	public String getGlobal_deli_comp_nm()
	{
		return this.global_deli_comp_nm;
	}

    public String getGlobal_deli_url()
    {
        return this.global_deli_url;
    }

	public String getHapPojangYn()
	{
		return this.hap_pojang_yn;
	}

	public String getHold_ymdh()
	{
		return this.hold_ymdh;
	}

	public String getHold_yn()
	{
		return this.hold_yn;
	}

	public String getInvcSno()
	{
		return this.invc_sno;
	}

	public String getIpgoCnt()
	{
		return this.ipgo_cnt;
	}

	public String getOrdDate()
	{
		return this.ord_date;
	}

	public String getPoint_valance()
	{
		return this.point_valance;
	}

	public String getPrice()
	{
		return this.price;
	}

	public String getProdCnt()
	{
		return this.prod_cnt;
	}

	public String getProdNm()
	{
		return this.prod_nm;
	}

	public String getReqCancelYn()
	{
		return this.req_cancel_yn;
	}

	public String getReqDate()
	{
		return this.req_date;
	}

	public String getReqIpgoCancelYn()
	{
		return this.req_ipgo_cancel_yn;
	}

	public String getReqPayYn()
	{
		return this.req_pay_yn;
	}

	public String getReqStatusCd()
	{
		return this.req_status_cd;
	}

	public String getReqStatusNm()
	{
		return this.req_status_nm;
	}

	public String getRetGrpSno()
	{
		return this.ret_grp_sno;
	}

	public String getRnum()
	{
		return this.rnum;
	}

	public String getStatusCd()
	{
		return this.status_cd;
	}

	public String getTotBuyAmt()
	{
		return this.tot_buy_amt;
	}

	public String getTrack_label_yn()
	{
		return this.track_label_yn;
	}

	public String getTransGb()
	{
		return this.trans_gb;
	}

	public String getVehicle()
	{
		return this.vehicle;
	}

	public String getWorkerText()
	{
		return this.worker_text;
	}

	/**
	 * Replaces the stored price string as given, with no format check; passing null clears it.
	 */
	public void setPrice(String price)
	{
		this.price = price;
	}

	/**
	 * Overwrites vehicle as given; getVehicle then returns this exact reference.
	 */
	public void setVehicle(String vehicle)
	{
		this.vehicle = vehicle;
	}
}
