/*
 * Lazily created singleton that wraps one static map of keys to strings or arbitrary objects;
 * since the map is static, every caller shares it. Callers reach it through getHolder.
 */
package com.tordelio.app.utils;

import java.util.HashMap;

public class AuthSessionHolder {
	private static AuthSessionHolder authSessionHolder = null;
	public static HashMap values = new HashMap();

	private AuthSessionHolder() {
	}

	public static AuthSessionHolder getHolder() {
		if (authSessionHolder == null) {
			authSessionHolder = new AuthSessionHolder();
		}
		return authSessionHolder;
	}

	public void addValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		String ret = null;
		if (values.containsKey(key)) {
			// A key stored through addObject with a non-String value throws ClassCastException
			// here.
			ret = (String) values.get(key);
		}
		return ret;
	}

	public void addObject(String key, Object value) {
		values.put(key, value);
	}

	public Object getObject(String key) {
		Object ret = null;
		if (values.containsKey(key)) {
			ret = values.get(key);
		}
		return ret;
	}

	public void removeObject(String key) {
		if (values.containsKey(key)) {
			values.remove(key);
		}
	}
}
