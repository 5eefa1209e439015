package security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The pay keys of each app, by app name and id: in memory, and stored in SharedPreferences under
 * "SDK version_appId_appName_suffix" (suffixes EncodeKey, CryptEncodeKey, CryptEncodeKeyTime).
 */
public class KeyStore {
    private static final String PREFS = "pay_keys";
    private static final String SDK_VERSION = "4.06.091";
    private static final String[] SUFFIXES = {"EncodeKey", "CryptEncodeKey", "CryptEncodeKeyTime"};
    private static final int ENCODED_KEY = 0;
    private static final int KEY = 1;
    private static final int TIME = 2;

    /** Per app: encoded key, key, key time. */
    private final HashMap<String, String[]> memory = new HashMap<>();

    private static String name(String appName, String appId, String suffix) {
        return SDK_VERSION + "_" + appId + "_" + appName + "_" + suffix;
    }

    private synchronized String get(String appName, String appId, int slot) {
        String[] values = memory.get(appId + "_" + appName);
        return values == null || values[slot] == null ? "" : values[slot];
    }

    private synchronized void save(String appName, String appId, int slot, String value) {
        String app = appId + "_" + appName;
        if (!memory.containsKey(app))
            memory.put(app, new String[3]);
        memory.get(app)[slot] = value;
    }

    public String getKey(String appName, String appId) {
        return get(appName, appId, KEY);
    }

    /** The IV is the key's first 16 characters. */
    public String getIv(String appName, String appId) {
        String key = getKey(appName, appId);
        return key.substring(0, Math.min(16, key.length()));
    }

    /** The salt is the key's time. */
    public String getSalt(String appName, String appId) {
        return get(appName, appId, TIME);
    }

    /** The encoded key in memory, else the stored one; "" when neither is there. */
    public String getEncodeKey(Context context, String appName, String appId) {
        String encodeKey = get(appName, appId, ENCODED_KEY);
        return TextUtils.isEmpty(encodeKey) ? readValue(context, name(appName, appId, SUFFIXES[ENCODED_KEY])) : encodeKey;
    }

    /** Forgets the app's keys, in memory and in storage. */
    public void clear(Context context, String appName, String appId) {
        synchronized (this) {
            memory.remove(appId + "_" + appName);
        }
        if (context == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (String suffix : SUFFIXES)
            editor.remove(name(appName, appId, suffix));
        editor.apply();
    }

    public void saveEncodedKey(String appName, String appId, String value) {
        save(appName, appId, ENCODED_KEY, value);
    }

    public void saveKey(String appName, String appId, String value) {
        save(appName, appId, KEY, value);
    }

    public void saveTime(String appName, String appId, String value) {
        save(appName, appId, TIME, value);
    }

    /** The stored value of that name, "" when there is none. */
    public static String readValue(Context context, String name) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, "");
    }
}
