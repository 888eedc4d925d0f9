/* Stand-in for the China Unicom dcLoader pay SDK: every payment fails with flag 2 (unpaid). */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String message);
	}

	private static final Utils instance = new Utils();

	private Utils() {
	}

	public static Utils getInstances() {
		return instance;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		listener.PayResult(paycode, 2, "支付失败");
	}
}
