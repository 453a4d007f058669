package com.mibenia.ehanex.payment;

/**
 * The amount checks of the payment screens. Amounts are whole numbers as text, as
 * Utils.stripCurrency leaves them.
 */
public class PaymentValidator {

	/**
	 * @return true when amount is more than limit, e.g. the points to use beyond the points held
	 */
	public static boolean isGreaterThan(String limit, String amount) {
		// Both values are parsed as long after trimming. Commas, currency signs or null throw an
		// exception.
		return Long.parseLong(amount.trim()) > Long.parseLong(limit.trim());
	}

	/**
	 * @return true when the discounts cover the whole (100%) of the amount, so nothing is left to
	 *         pay on a payment page
	 */
	public static boolean isNothingToPay(String amount) {
		// Zero or any negative amount both count as nothing to pay.
		return Long.parseLong(amount.trim()) <= 0;
	}
}
