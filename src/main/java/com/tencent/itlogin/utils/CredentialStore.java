/*
 * Keeps one credential key string in the "Auth_Info" shared preferences under an encoded entry
 * name, plus a static in-memory copy shared by every instance. saveCredential updates both the
 * cache and the stored entry. getCredential returns the cached key when there is one; otherwise it
 * reads and parses the stored entry and refills the cache. clearCredential removes both, so the
 * next read goes back to preferences. hasCredential looks only at the preferences entry.
 */
package com.tencent.itlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.itlogin.entity.Credential;

import java.text.NumberFormat;
import java.text.ParseException;

public final class CredentialStore {
	private Context context = null;
	private static Credential mCredential = null;
	private static Object lockThis = new Object();

	public CredentialStore(Context c) {
		this.context = c;
	}

	private String get(String key) {
		String strRet = "";

		SharedPreferences preference = this.context.getSharedPreferences("Auth_Info", 0);
		if (preference.contains(key)) {
			strRet = preference.getString(key, "");
		}

		return strRet;
	}

	public final void saveCredential(String uin, String key) {
		synchronized (this.lockThis) {
			Credential s = new Credential();
			s.setKey(key);
			mCredential = s;

			// The entry name is built by TextCodec from fixed strings; the same expression is
			// repeated in hasCredential, getCredential and clearCredential, and all four must
			// match or reads miss the entry.
			String keyKey = TextCodec.encode(TextCodec.decode("MHkwZTBL"), Integer.parseInt(TextCodec.decode("MDU2Nw==")));
			// The stored text is key length, then uin, then key; for example key "abc" with uin
			// "123" gives "3123abc" before encoding.
			String valueKey = key.length() + uin + key;
			String a = TextCodec.encode(valueKey);
			SharedPreferences preference = this.context.getSharedPreferences("Auth_Info", 0);
			SharedPreferences.Editor editor = preference.edit();
			// commit writes synchronously, so the entry is on disk before the lock is released.
			editor.putString(keyKey, a).commit();

		}
	}

	public final boolean hasCredential() {
		String value = get(TextCodec.encode(TextCodec.decode("MHkwZTBL"), Integer.parseInt(TextCodec.decode("MDU2Nw=="))));
		// Only the stored entry is checked, so a cached key whose entry was removed elsewhere
		// counts as absent.
		if (value != null && value != "")
			return true;
		else
			return false;
	}

	public final Credential getCredential() throws ParseException {
		synchronized (this.lockThis) {
			Credential s = new Credential();
			// The key is copied into a new object, so callers never hold the shared cached
			// instance.
			if (mCredential != null) {
				s.setKey(mCredential.getKey());

			} else {
				String value = get(TextCodec.encode(TextCodec.decode("MHkwZTBL"), Integer.parseInt(TextCodec.decode("MDU2Nw=="))));
				// Undoes the TextCodec.encode applied in saveCredential.
				value = TextCodec.decode(value);
				if (value != null && value != "") {
					// stored as key length, uin, key: strip the length prefix, then take the trailing key
					Long len = (Long) NumberFormat.getInstance().parse(value);
					value = value.substring((len + "").length(), value.length());
					value = value.substring((int) (value.length() - len), value.length());

					fillCredential(value, s);
				} else {
					// When nothing is stored, the cache gets an empty key, so later calls return
					// it without reading preferences again.
					fillCredential("", s);
				}
			}

			return s;
		}
	}

	/**
	 * Sets the static cache and the caller's object to the same key.
	 */
	private static void fillCredential(String key, Credential c) {
		mCredential = new Credential();
		mCredential.setKey(key);
		c.setKey(key);
	}

	/**
	 * Removes the stored entry and empties the static cache.
	 */
	public final boolean clearCredential() {
		SharedPreferences preferences = this.context.getSharedPreferences("Auth_Info", 0);
		String ssid = TextCodec.encode(TextCodec.decode("MHkwZTBL"), Integer.parseInt(TextCodec.decode("MDU2Nw==")));
		preferences.edit().remove(ssid).commit();
		mCredential = null;
		return true;
	}
}
