/*
 * Names the SharedPreferences file and the key under which the user id is stored.
 */
package com.torlerex.util;

public interface SharedPreferenceKey {
    public static final String PREF_NAME = "cabs_demo_dron";
    public static final String KEY_USER_ID = "user_id";
}
