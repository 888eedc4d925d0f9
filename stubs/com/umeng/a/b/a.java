/* Stand-in for the Umeng online-config SDK (obfuscated com.umeng.a.b.a): the parameter saved on this device, no server. */
package com.umeng.a.b;

import android.content.Context;

public class a {
	public static final String PREFS_NAME = "umeng_online_config";

	/** The online parameter saved under key, null when none. */
	public static String f(Context context, String key) {
		Object value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().get(key);
		return value == null ? null : String.valueOf(value);
	}
}
