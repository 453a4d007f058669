/*
 * Holds one temporary application record and passes it between Android components as a Parcelable.
 * The CREATOR rebuilds instances through the Parcel constructor, which calls readFromParcel.
 * writeToParcel emits the same ten strings and three ints in the same order, so the two methods
 * must change together. Getters expose the stored values, and only the selection flag can be
 * changed after construction.
 */
package com.mibenia.ehanex.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TempApplication implements Parcelable
{
	private String bound_gubun;
	private String edi_grp_sno; // 신청번호
	private String ord_date; // 신청일자
    private String in_ymdh;
	private String upd_ymdh; // 수정일자
	private String inspection_option;
	private String the_slim_yn; // 더 슬림 배송신청 여부
	private String super_pass_yn; // 슈퍼패스 여부
	private String prod_nm; // 상품
	private String ord_type;
	private int cnt;
	private int rnum;
	private int rk;

	/**
	 * This flag is neither written to nor read from the parcel, so a copy rebuilt from a Parcel
	 * always starts unchecked (false).
	 */
	private boolean isChecked; //임시 신청 선택 체크용

	/**
	 * Parcelable requires this static creator; createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<TempApplication> CREATOR = new Parcelable.Creator<TempApplication>()
	{
		@Override
		public TempApplication createFromParcel(Parcel source)
		{
			return new TempApplication(source);
		}

		@Override
		public TempApplication[] newArray(int size)
		{
			return new TempApplication[size];
		}
	};

	/**
	 * This is the only constructor, so every instance gets its fields from a Parcel.
	 */
	public TempApplication(Parcel parcel)
	{
		readFromParcel(parcel);
	}

	@Override
	public int describeContents()
	{
		// Returns 0 because writeToParcel writes only strings and ints, with no file descriptors.
		return 0;
	}

	/**
	 * Reads must follow the exact write order in writeToParcel: ten strings, then cnt, rnum and
	 * rk. Moving or adding a field on one side only shifts every later read onto the wrong value.
	 */
	private void readFromParcel(Parcel parcel)
	{        
		bound_gubun = parcel.readString();
		edi_grp_sno = parcel.readString();
		ord_date = parcel.readString();
        in_ymdh = parcel.readString();
		upd_ymdh = parcel.readString();
		inspection_option = parcel.readString();
		the_slim_yn = parcel.readString();
		super_pass_yn = parcel.readString();
		prod_nm = parcel.readString();
		ord_type = parcel.readString();
		cnt = parcel.readInt();
		rnum = parcel.readInt();
		rk = parcel.readInt();
	}

	public String getBound_gubun()
	{
		return this.bound_gubun;
	}

	public int getCnt()
	{
		return this.cnt;
	}

	public String getEdi_grp_sno()
	{
		return this.edi_grp_sno;
	}

    public String getIn_ymdh()
    {
        return this.in_ymdh;
    }

	public String getInspection_option()
	{
		return this.inspection_option;
	}

	public String getOrd_date()
	{
		return this.ord_date;
	}

	public String getOrd_type()
	{
		return this.ord_type;
	}

	public String getProd_nm()
	{
		return this.prod_nm;
	}

	public int getRk()
	{
		return this.rk;
	}

	public int getRnum()
	{
		return this.rnum;
	}

	public String getSuper_pass_yn()
	{
		return this.super_pass_yn;
	}

	public String getThe_slim_yn()
	{
		return this.the_slim_yn;
	}

	public String getUpd_ymdh()
	{
		return this.upd_ymdh;
	}

	public boolean isChecked()
	{
		return this.isChecked;
	}

	/**
	 * This is the only mutator; list screens can toggle selection without touching the parceled
	 * data.
	 */
	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	/**
	 * Mirrors readFromParcel field for field; flags is ignored, and isChecked is deliberately not
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel outparcel, int flags)
	{
		outparcel.writeString(bound_gubun);
		outparcel.writeString(edi_grp_sno);
		outparcel.writeString(ord_date);
		outparcel.writeString(in_ymdh);
		outparcel.writeString(upd_ymdh);
		outparcel.writeString(inspection_option);
		outparcel.writeString(the_slim_yn);
		outparcel.writeString(super_pass_yn);
		outparcel.writeString(prod_nm);
		outparcel.writeString(ord_type);
		outparcel.writeInt(cnt);
		outparcel.writeInt(rnum);
		outparcel.writeInt(rk);
	}

}
