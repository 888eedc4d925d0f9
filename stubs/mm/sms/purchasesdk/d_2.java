/* Stand-in for the China Mobile MM SMS purchase SDK (obfuscated name d_2): init succeeds, every order fails (unpaid). */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class d_2 {
	public static final int INIT_OK = 100;
	public static final int BILL_OK = 1001;
	public static final int BILL_FAIL = 1002;

	private static final d_2 instance = new d_2();

	private String appId;
	private String appKey;

	private d_2() {
	}

	public static d_2 a() {
		return instance;
	}

	/** App info. */
	public void a(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** Init. */
	public void a(Context context, a_2 listener) {
		listener.onInitFinish(INIT_OK);
	}

	/** Order. */
	public void a(Context context, String paycode, a_2 listener, String custom) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		listener.onBillingFinish(BILL_FAIL, result);
	}

	/** The text of a status code (no comma in it). */
	public static String b(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case BILL_OK:
			return "订购成功";
		case BILL_FAIL:
			return "订购失败";
		default:
			return "未知错误";
		}
	}
}
