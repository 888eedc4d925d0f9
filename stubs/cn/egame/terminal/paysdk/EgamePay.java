/* Stand-in for the China Telecom egame pay SDK: every payment fails (unpaid). */
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.HashMap;

public class EgamePay {
	public static final int PAY_FAILED = -1;

	public static void pay(Context context, HashMap<String, String> params, EgamePayListener listener) {
		listener.payFailed(params, PAY_FAILED);
	}
}
