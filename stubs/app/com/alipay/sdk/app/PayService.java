// Stand-in for the Alipay payment (billing) service, which is not available here: it never
// takes money, so every payment it is handed stays unpaid.
package com.alipay.sdk.app;

/**
 * Payment stand-in used by PayActivity.
 */
public class PayService {
	/** Hands the payment order string to the service; answers whether it was paid (never). */
	public static boolean pay(String payInfo) {
		System.out.println("PayService: payment not available, order left unpaid: " + payInfo);
		return false;
	}
}
