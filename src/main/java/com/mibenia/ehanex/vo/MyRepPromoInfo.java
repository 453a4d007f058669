package com.mibenia.ehanex.vo;

/**
 * An additional (representative) coupon the member holds, as the server lists it under
 * lstMyRepPromoInfo, with the keys of a coupon (Gson fills the fields from the JSON keys of the
 * same names).
 */
public class MyRepPromoInfo extends MyPromoInfo {
}
