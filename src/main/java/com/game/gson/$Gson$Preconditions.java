package com.game.gson;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 */
public final class $Gson$Preconditions {
	public static <T> T a(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}

	public static void a(boolean condition) {
		if (!condition) {
			throw new IllegalArgumentException();
		}
	}
}
