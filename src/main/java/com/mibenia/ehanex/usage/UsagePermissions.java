package com.mibenia.ehanex.usage;

import com.mibenia.ehanex.vo.Usage;

/**
 * Which actions of the usage list are open for one application. The server decides most of them
 * and sends them as Y/N flags with each row; the return statuses (00031..00037) decide the rest.
 * ordTypeCd is the list's order type: "B" delivery, "C" purchase.
 */
public class UsagePermissions {

	public static boolean isBulkShipAvailable(Usage usage, String ordTypeCd) {
		// Open only for delivery orders, and then when the server allows either bulk shipping or
		// its cancel.
		return "B".equals(ordTypeCd) && (isBulkShipAllowed(usage) || isBulkCancelAllowed(usage));
	}

	public static boolean isBulkShipAllowed(Usage usage) {
		// Only an exact "Y" counts. Null, "N" or a lowercase "y" all give false.
		return "Y".equals(usage.getBulkYn());
	}

	public static boolean isBulkCancelAllowed(Usage usage) {
		return "Y".equals(usage.getBulkCancelYn());
	}

	/**
	 * A delivery application is cancelled before its goods come in, a purchase one before they are
	 * bought.
	 */
	public static boolean isCancelAvailable(Usage usage, String ordTypeCd) {
		// "B" reads req_ipgo_cancel_yn. Every other order type, not only "C", reads req_cancel_yn.
		return "Y".equals("B".equals(ordTypeCd) ? usage.getReqIpgoCancelYn() : usage.getReqCancelYn());
	}

	public static boolean isCancelBuyAvailable(Usage usage) {
		// Unlike isCancelAvailable, this does not look at the order type.
		return "Y".equals(usage.getBuyCancelYn());
	}

	/** The goods of a purchase application are paid for at status 00002. */
	public static boolean isPayBuyAvailable(Usage usage, String ordTypeCd) {
		// Both are exact string matches, so a null status or order type gives false.
		return "C".equals(ordTypeCd) && "00002".equals(usage.getReqStatusCd());
	}

	/** The fees are paid at status 00004; req_pay_yn then tells whether anything is due. */
	public static boolean isPayDeliveryAvailable(Usage usage) {
		return "00004".equals(usage.getReqStatusCd());
	}

	public static boolean isTrackAvailable(Usage usage) {
		return "Y".equals(usage.getTrack_label_yn());
	}

	/** A return request can be withdrawn until its fee is paid (00031, 00032). */
	public static boolean isCancelReturnAvailable(Usage usage) {
		return "00031".equals(usage.getReqStatusCd()) || "00032".equals(usage.getReqStatusCd());
	}

	/** The return fee is paid at 00032. */
	public static boolean isPayReturnAvailable(Usage usage) {
		return "00032".equals(usage.getReqStatusCd());
	}

	/** A return is tracked while it is on its way back (00034). */
	public static boolean isTrackGlobalAvailable(Usage usage) {
		return "00034".equals(usage.getReqStatusCd());
	}
}
