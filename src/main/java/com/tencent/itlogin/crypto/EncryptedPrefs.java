/*
 * Stores string values in SharedPreferences file "SECURE_PREF", encrypting both entry names and
 * values with AES. The key is the SHA-256 digest of "AES_KEY" followed by a device-id string. The
 * static helpers build a fresh instance on each call, so entries are readable only while the
 * device id stays the same. Values use CBC with a fixed IV. Names use ECB, so a given name always
 * encrypts to the same stored name, which is how getValue finds it again. Every crypto or encoding
 * failure surfaces as the unchecked CryptoException.
 */
package com.tencent.itlogin.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tencent.itlogin.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs
{
  private final Cipher encryptCipher;
  private final Cipher decryptCipher;
  /**
   * Encrypts entry names only, with no IV, so lookups are repeatable.
   */
  private final Cipher keyCipher;
  private final SharedPreferences prefs;
  private final boolean keysEncrypted;

  /**
   * Before API 23, permissions are granted at install time, so the method returns true without
   * checking.
   */
  public static boolean hasPhoneStatePermission(Context context)
  {
    if (Build.VERSION.SDK_INT >= 23) {
      if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0)
        Logger.logInfoWithTag("PermissionUtils", "gatherDeviceInfo has READ_PHONE_STATE .");
      else {
        Logger.logInfoWithTag("PermissionUtils", "gatherDeviceInfo no READ_PHONE_STATE .");
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the ConnectivityManager type of the active network, or -1 when there is none or it is
   * neither connected nor connecting.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager cm = 
      (ConnectivityManager)context.getSystemService("connectivity");

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = (activeNetwork != null) && 
      (activeNetwork.isConnectedOrConnecting());
    if (isConnected) {
      return activeNetwork.getType();
    }
    return -1;
  }

  private EncryptedPrefs(Context context, String SharedPrefsName, String pass, boolean keysEncrypted)
  {
    try
    {
      this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      this.keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      // The IV is the first block-size bytes of a fixed string, 16 bytes for AES.
      byte[] iv = new byte[this.encryptCipher.getBlockSize()];
      System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, this.encryptCipher.getBlockSize());
      IvParameterSpec ivParamsSpec = new IvParameterSpec(iv);
      MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      sha256.reset();
      // A SHA-256 digest always yields 32 bytes, whatever the length of pass, giving a 256-bit AES
      // key.
      byte[] keyBytes = sha256.digest(pass.getBytes("UTF-8"));
      SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
      // Mode 1 is ENCRYPT_MODE and 2 is DECRYPT_MODE. Both use the same key and IV, so
      // decryptCipher reverses encryptCipher.
      this.encryptCipher.init(1, secretKey, ivParamsSpec);
      this.decryptCipher.init(2, secretKey, ivParamsSpec);
      this.keyCipher.init(1, secretKey);
      this.prefs = context.getSharedPreferences(SharedPrefsName, 0);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e);
    }
    catch (UnsupportedEncodingException e) {
      throw new CryptoException(e);
    }
    // Keys are always encrypted, whatever the argument says
    this.keysEncrypted = true;
  }

  /**
   * A null value deletes the entry under its encrypted name. commit writes synchronously before
   * the method returns.
   */
  private void putValue(String key, String value)
  {
    if (value == null)
    {
      SharedPreferences.Editor edit = this.prefs.edit();
      edit.remove(encryptKey(key)).commit();
    } else {
      key = encryptKey(key);
      value = encryptString(value, this.encryptCipher);
      SharedPreferences.Editor edit = this.prefs.edit();
      edit.putString(key, value).commit();
    }
  }

  /**
   * Returns null when no entry exists. A stored value that fails to decrypt throws
   * CryptoException.
   */
  private String getValue(String key) {
    key = encryptKey(key);
    String value = null;
    if (this.prefs.contains(key)) {
      value = this.prefs.getString(key, "");
      value = decryptString(value);
    }
    return value;
  }

  private String encryptKey(String key) {
    if (this.keysEncrypted) {
      return encryptString(key, this.keyCipher);
    }
    return key;
  }

  /**
   * Flag 2 is Base64.NO_WRAP, so the output has no line breaks and can serve as a preference name.
   */
  private static String encryptString(String value, Cipher c)
  {
    byte[] encrypted = null;
    try {
      encrypted = doCipher(c, value.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new CryptoException(e);
    }
    return Base64.encodeToString(encrypted, 2);
  }

  private String decryptString(String preference)
  {
    byte[] encryptedWithoutIv = Base64.decode(preference, 2);
    encryptedWithoutIv = doCipher(this.decryptCipher, encryptedWithoutIv);
    try {
      return new String(encryptedWithoutIv, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      throw new CryptoException(e);
    }
  }

  /**
   * doFinal returns the cipher to its initialized state, which lets one instance be reused across
   * calls. Any failure is rethrown wrapped.
   */
  private static byte[] doCipher(Cipher cipher, byte[] input)
  {
    try {
      return cipher.doFinal(input);
    } catch (Exception e) {
      throw new CryptoException(e);
    }
  }

  /**
   * A purely numeric device id is shortened to hexadecimal, so "255" gives "ff". Anything that
   * fails to parse as a long is returned unchanged.
   */
  private static String getDeviceIdKey(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");

    Long imeiLong = Long.valueOf(0L);
    boolean isImeiNumber = false;
    try {
      imeiLong = Long.valueOf(Long.parseLong(telephonyManager.getDeviceId()));
      isImeiNumber = true;
    } catch (NumberFormatException e) {
    }
    if (isImeiNumber) {
      return Long.toHexString(imeiLong.longValue());
    }
    return telephonyManager.getDeviceId();
  }

  /**
   * Stores both values under encrypted names. Passing null for either one removes that entry.
   */
  public static void saveKeys(Context context, String cid, String des_key)
  {
    EncryptedPrefs prefs = new EncryptedPrefs(context, "SECURE_PREF", "AES_KEY" + getDeviceIdKey(context), true);

    prefs.putValue("CID_KEY", cid);
    prefs.putValue("DES_KEY", des_key);
  }

  /**
   * Returns null when no CID has been saved for this device-derived key.
   */
  public static String getCid(Context context)
  {
    String tmp = null;
    EncryptedPrefs prefs = new EncryptedPrefs(context, "SECURE_PREF", "AES_KEY" + getDeviceIdKey(context), true);

    tmp = prefs.getValue("CID_KEY");
    return tmp;
  }

  public static String getDesKey(Context context)
  {
    String tmp = null;
    EncryptedPrefs prefs = new EncryptedPrefs(context, "SECURE_PREF", "AES_KEY" + getDeviceIdKey(context), true);

    tmp = prefs.getValue("DES_KEY");
    return tmp;
  }

  /**
   * Unchecked, so callers of the helpers need no throws clause. The original cause is kept.
   */
  public static final class CryptoException extends RuntimeException {
    public CryptoException(Throwable throwable) {
      super(throwable);
    }
  }
}
