/*
 * Looks up resource ids by type and name in the running app's own package through
 * Resources.getIdentifier, which returns 0 when no such resource exists. getIdByName and
 * getResourceId are plain aliases of getIdentifier.
 */
package com.game.base;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class GameMResource {

	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdByName(Context context, String type, String name) {
		return getIdentifier(context, type, name);
	}

	public static int getResourceId(Context context, String type, String name) {
		return getIdentifier(context, type, name);
	}
}
