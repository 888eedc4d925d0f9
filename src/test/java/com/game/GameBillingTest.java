/*
 * Checks, under Robolectric, how BillingUtils answers a payment for different subscriber ids.
 * setUp clears the singleton and rebuilds it with a main-Looper Handler that records every message
 * as what:obj. pay sets the subscriber id, clears the record, makes a fixed purchase and then
 * idles. One test turns on three preference switches and expects one carrier failure message per
 * id. The other leaves the switches off and expects a refusal toast and message per carrier, and
 * nothing for an id that matches no carrier.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.obrivel.billing.BillingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBillingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> messages = new ArrayList<String>();
	private BillingUtils billing;

	@Before
	public void setUp() throws Exception {
		// Resets the static utils field by reflection, so getInstance builds a fresh instance
		// bound to this test's handler instead of reusing one from an earlier test.
		Field instance = BillingUtils.class.getDeclaredField("utils");
		instance.setAccessible(true);
		instance.set(null, null);
		// Grants READ_PHONE_STATE so that reading the shadowed subscriber id is permitted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		billing = BillingUtils.getInstance(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + ":" + msg.obj);
			}
		});
	}

	private void pay(String imsi) throws InterruptedException {
		shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		messages.clear();
		billing.billing("30000000000001", "custom", "callback01", "gold", "金币", "001");
		// Lets posted messages reach the recording handler before the caller checks messages.
		GameTestSupport.idleFor(100);
	}

	private void switchOn(String key) {
		// Stores the string true under the given key in the preferences file named by that
		// constant.
		context.getSharedPreferences(com.umeng.a.b.a.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, "true").commit();
	}

	@Test
	public void withItsSwitchOnEachCarrierRunsItsSdkAndReportsItsAnswer() throws Exception {
		switchOn("cm_0001");
		switchOn("un_00012243");
		switchOn("ct_8001");
		pay("460001234567890");
		assertEquals(List.of(BillingUtils.CM_FAIL + ":订购结果：订购失败"), messages);
		pay("460011234567890");
		assertEquals(List.of(BillingUtils.UN_FAIL + ":null"), messages);
		pay("460031234567890");
		assertEquals(List.of(BillingUtils.CT_FAIL + ":金币"), messages);
	}

	@Test
	public void withItsSwitchOffACarrierIsRefusedAndAnUnknownSimSendsNothing() throws Exception {
		pay("460021234567890");
		assertEquals("暂不支持移动计费", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(BillingUtils.CM_FAIL + ":暂不支持移动计费"), messages);
		pay("460061234567890");
		assertEquals("暂不支持联通计费", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(BillingUtils.UN_FAIL + ":暂不支持联通计费"), messages);
		pay("460051234567890");
		assertEquals("暂不支持电信计费", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(BillingUtils.CT_FAIL + ":"), messages);
		// A subscriber id with none of the prefixes used above must produce no message at all.
		pay("310150123456789");
		assertTrue(messages.isEmpty());
	}
}
