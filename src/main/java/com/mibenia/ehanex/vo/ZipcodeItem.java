/*
 * Holds one postal lookup result, an address line and a two-part zipcode, plus a selected flag,
 * all read and written through plain accessors.
 */
package com.mibenia.ehanex.vo;

public class ZipcodeItem {
	private String addr1;
	private String zipcode1;
	private String zipcode2;
	/**
	 * Starts unselected; only setSelected changes it.
	 */
	private boolean selected = false;

	public String getAddr1() {
		return addr1;
	}
	
	public String getZipcode1() {
		return zipcode1;
	}

	public String getZipcode2() {
		return zipcode2;
	}	
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}
	
	public void setSelected(boolean bln) {
		selected = bln;
	}
	
	public void setZipcode1(String zipcode1) {
		this.zipcode1 = zipcode1;
	}

	public void setZipcode2(String zipcode2) {
		this.zipcode2 = zipcode2;
	}
	
}
