/* Stand-in for the China Mobile MM SMS purchase SDK's listener (obfuscated name a_2). */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface a_2 {
	void onBillingFinish(int statusCode, HashMap result);

	void onInitFinish(int statusCode);
}
