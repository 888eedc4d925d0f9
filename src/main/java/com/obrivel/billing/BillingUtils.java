/*
 * Routes one purchase to one of three billing paths chosen by the IMSI prefix, after checking a
 * per-path flag from a.f keyed by a prefix plus a channel string. Every outcome goes to the
 * caller's main handler as a what-code from the constants below, usually with a string obj. The cm
 * path is asynchronous: billing stores purchase and mListener, and handlerCmmm starts the flow.
 * IAPListener.onInitFinish then posts INIT_FINISH to mHandler, which posts BILL_START, which runs
 * the purchase call. onBillingFinish reports the final result.
 */
package com.obrivel.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.a.b.a;
import com.unicom.dcLoader.Utils;
import com.unicom.dcLoader.Utils.UnipayPayResultListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mm.sms.purchasesdk.a_2;
import mm.sms.purchasesdk.d_2;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class BillingUtils {
	// INIT_FINISH and BILL_START only travel through the inner mHandler; the other codes go to the
	// caller's mHandlerMain.
	public static final int INIT_FINISH = 10000;
	public static final int BILL_START = 10001;
	public static final int CM_SUCCESS = 10002;
	public static final int CM_FAIL = 10003;
	public static final int UN_SUCCESS = 10004;
	public static final int UN_FAIL = 10005;
	public static final int UN_CANCEL = 10006;
	public static final int CT_SUCCESS = 10007;
	public static final int CT_FAIL = 10008;
	public static final int CT_CANCEL = 10009;

	// Singleton: only the first getInstance call's context and handler are kept; later arguments
	// are ignored.
	private static BillingUtils utils = null;
	// sdk自带参数
	IAPListener mListener;
	// Set only on the cm path in billing; mHandler's BILL_START step reuses this instance.
	d_2 purchase;
	Context mContext;
	Handler mHandlerMain;

	public static BillingUtils getInstance(Context context,
			Handler handlerMain) {
		if (utils == null) {
			utils = new BillingUtils(context, handlerMain);
		}
		return utils;
	}

	private BillingUtils(Context context, Handler handler) {
		this.mContext = context;
		this.mHandlerMain = handler;
	}

	// Uses the same prefix groups as billing and returns 0, 1 or 2, or -1 when the IMSI is null or
	// matches no prefix.
	public int judgeSim() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		int sim = -1;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {
				// 中国移动
				sim = 0;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				// 中国联通
				sim = 1;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				// 中国电信
				sim = 2;
			}
		}
		return sim;
	}

	// Each branch uses only its own arguments: mmPaycode, custom and utCallbackId for cm;
	// unPaycode for un; toolsAlias and toolsDesc for ct. A null IMSI or an unmatched prefix
	// returns without sending any message.
	public void billing(String mmPaycode, String custom, String utCallbackId,
			String toolsAlias, String toolsDesc, String unPaycode) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {
				// 中国移动
				String cmChannel = getCmChannel();
				// Drops the first character of the channel, so "X123" gives the key "cm_123".
				String newCmChannel = cmChannel.substring(1,
						cmChannel.length());
				// Only a value that Boolean.parseBoolean reads as true enables the branch; a null
				// or any other value takes the disabled path.
				if (Boolean.parseBoolean(a.f(mContext,
						"cm_" + newCmChannel))) {
					// 中国移动
					purchase = d_2.a();
					// The listener reports back to mHandler and carries utCallbackId as its
					// payCode. That value later comes back as the paycode in BILL_START.
					mListener = new IAPListener(mHandler, utCallbackId);
					purchase.a(mmPaycode, custom);
					handlerCmmm();
				} else {
					Toast.makeText(mContext, "暂不支持移动计费", Toast.LENGTH_LONG)
							.show();
					mHandlerMain.obtainMessage(CM_FAIL, "暂不支持移动计费")
					.sendToTarget();
				}
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				// 中国联通
				String unChannel = getUnChannel();
				if (Boolean.parseBoolean(a.f(mContext,
						"un_" + unChannel))) {
					handlerUnicom(unPaycode);
				} else {
					Toast.makeText(mContext, "暂不支持联通计费", Toast.LENGTH_LONG)
							.show();
					mHandlerMain.obtainMessage(UN_FAIL, "暂不支持联通计费")
							.sendToTarget();
				}
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				// 中国电信
				String utChannel = getUtChannel();
				if (Boolean.parseBoolean(a.f(mContext,
						"ct_" + utChannel))) {
					handlerUT(toolsAlias, toolsDesc);
				} else {
					Toast.makeText(mContext, "暂不支持电信计费", Toast.LENGTH_LONG)
							.show();
					// Unlike the other disabled branches, this sends an empty string as obj.
					mHandlerMain.obtainMessage(CT_FAIL, "")
							.sendToTarget();
				}
			}
		}
	}

	// Created with the no-argument constructor when the field is initialised, so it runs on the
	// Looper of the thread that builds the singleton.
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_FINISH:
				try {
					String msgStr = (String) msg.obj;
					// For obj "text,abc", msgs[1] is "abc". Without a comma the index throws, and
					// the catch reports CM_FAIL.
					String[] msgs = msgStr.split(",");
					String paycode = msgs[1];
					mHandler.obtainMessage(BILL_START, paycode)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandlerMain.obtainMessage(CM_FAIL, "支付异常")
							.sendToTarget();
				}
				break;

			case BILL_START:
				try {
					String paycode = (String) msg.obj;
					// Second purchase call, now with the paycode from INIT_FINISH; any exception
					// is reported as CM_FAIL.
					purchase.a(mContext, paycode, mListener, "test");
				} catch (Exception e) {
					e.printStackTrace();
					mHandlerMain.obtainMessage(CM_FAIL, "支付异常")
							.sendToTarget();
				}
				break;

			default:
				break;
			}
		}

	};

	// Joins every line of the asset with no separator. If reading fails, it sends UN_FAIL and
	// returns the text read so far, which is "" if open failed.
	private String getUnChannel() {
		String unChannel = "";

		try {
			InputStreamReader is = new InputStreamReader(mContext
					.getResources().getAssets()
					.open("premessable.txt"));
			BufferedReader br = new BufferedReader(is);
			String line = null;
			while ((line = br.readLine()) != null) {
				unChannel += line;
			}
		} catch (Exception e) {
			mHandlerMain.obtainMessage(UN_FAIL).sendToTarget();
			e.printStackTrace();
		}
		return unChannel;
	}

	// Returns the MM_CHANNEL meta-data string, or "" when it is absent or empty.
	// NameNotFoundException also sends CM_FAIL.
	private String getCmChannel() {
		String channel = "";
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = info.metaData.getString("MM_CHANNEL");
			if (!TextUtils.isEmpty(channel)) {
				return channel;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			mHandlerMain.obtainMessage(CM_FAIL, "渠道号异常").sendToTarget();
		}
		return "";
	}

	private String getUtChannel() {
		String channel = "";
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key, so this gives "0" and the key "ct_0"
			// rather than an empty string.
			channel = String.valueOf(info.metaData.getInt("EGAME_CHANNEL"));
			if (!TextUtils.isEmpty(channel)) {
				return channel;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			mHandlerMain.obtainMessage(CT_FAIL, "渠道号异常").sendToTarget();
		}
		return "";
	}

	/**
	 * 中国移动支付代码
	 */
	private void handlerCmmm() {
		try {
			// Only starts the cm flow; the result first arrives through mListener.onInitFinish.
			purchase.a(mContext, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			mHandlerMain.obtainMessage(CM_FAIL, "支付异常").sendToTarget();
		}
	}

	private void handlerUT(String toolsAlias, String toolsDesc) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("toolsAlias", toolsAlias);
			params.put("toolsDesc", toolsDesc);
			// Each callback forwards the toolsDesc entry of the map it receives as the message
			// obj.
			EgamePay.pay(mContext, params, new EgamePayListener() {
				@Override
				public void paySuccess(Map<String, String> params) {
					mHandlerMain
							.obtainMessage(CT_SUCCESS,
									params.get("toolsDesc"))
							.sendToTarget();
				}

				@Override
				public void payFailed(Map<String, String> params, int errorInt) {
					mHandlerMain
							.obtainMessage(CT_FAIL,
									params.get("toolsDesc"))
							.sendToTarget();
				}

				@Override
				public void payCancel(Map<String, String> params) {
					mHandlerMain
							.obtainMessage(CT_CANCEL,
									params.get("toolsDesc"))
							.sendToTarget();
				}
			});
		} catch (Exception e) {
			mHandlerMain.obtainMessage(CT_FAIL, "支付异常").sendToTarget();
			e.printStackTrace();
		}
	}

	// 中国联通支付代码
	private void handlerUnicom(String paycode) {
		try {
			Utils.getInstances().pay(mContext, paycode, new UnipayPayResultListener() {

				@Override
				public void PayResult(String resultPaycode, int flag, String message) {
					// Flags 9 and 15 both report UN_SUCCESS, 2 reports UN_FAIL and 3 reports
					// UN_CANCEL. Any other flag sends nothing.
					if (flag == 9) {
						mHandlerMain.sendEmptyMessage(UN_SUCCESS);
					}
					if (flag == 15) {
						mHandlerMain.sendEmptyMessage(UN_SUCCESS);

					} else if (flag == 2) {
						mHandlerMain.sendEmptyMessage(UN_FAIL);

					} else if (flag == 3) {
						mHandlerMain.sendEmptyMessage(UN_CANCEL);
					}
				}
			});
		} catch (Exception e) {
			mHandlerMain.obtainMessage(UN_FAIL).sendToTarget();
			e.printStackTrace();
		}
	}

	// Receives the cm callbacks. It sends init results to iapHandler and final billing results to
	// mHandlerMain.
	public class IAPListener implements a_2 {
		private final String TAG = "IAPListener";

		private String payCode;

		private Handler iapHandler;

		public IAPListener(Handler paramHandler, String paycode) {
			this.iapHandler = paramHandler;
			payCode = paycode;
		}

		/**
		 * Status 1001 with a null result returns without sending any message. With Paycode "P1"
		 * and TradeID "T9", obj gets ",Paycode:P1,tradeid:T9" appended to the success text. A
		 * blank Paycode or TradeID is left out.
		 */
		public void onBillingFinish(int statusCode, HashMap result) {
			Log.d(this.TAG, "billing finish, status code = " + statusCode);
			String str = "订购结果：订购成功";
			if (statusCode == 1001) {
				if (result == null) {
					return;
				}
				String pcode = (String) result.get("Paycode");
				if ((pcode != null) && (pcode.trim().length() != 0)) {
					str += ",Paycode:" + pcode;
				}
				String id = (String) result.get("TradeID");
				if ((id != null) && (id.trim().length() != 0)) {
					str += ",tradeid:" + id;
				}
				mHandlerMain.obtainMessage(CM_SUCCESS, str)
						.sendToTarget();
			} else {
				// Any status other than 1001 reports CM_FAIL with the text from d_2.b.
				str = "订购结果：" + d_2.b(statusCode);
				mHandlerMain.obtainMessage(CM_FAIL, str)
						.sendToTarget();
			}
		}

		public void onInitFinish(int statuCode) {
			Log.d(this.TAG, "Init finish, status code = " + statuCode);
			// Posts INIT_FINISH for every status code, so BILL_START follows even when init
			// reports a failure status.
			String result = "初始化结果：" + d_2.b(statuCode);
			this.iapHandler.obtainMessage(INIT_FINISH,
					result + "," + payCode).sendToTarget();
		}

	}
}
