/*
 * Process-wide singleton that reads saved Google Sign-In data from the
 * "com.google.android.gms.signin" preferences file. getInstance creates it once under a static
 * lock, using the application context. Reads go through getString, which holds an instance lock.
 * getDefaultGoogleSignInAccount does two lookups: first the default account id, then the record
 * stored under "googleSignInAccount:<id>".
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

import checks.ArgChecks;

/**
 * Persistence layer for the Google Sign-In state.
 */
public class SignInAccountStore {

  private static final Lock sStaticLock = new ReentrantLock();

  @GuardedBy("sLk")
  private static SignInAccountStore sInstance;
  private final Lock mLock = new ReentrantLock();

  @GuardedBy("mLk")
  private final SharedPreferences mPrefs;

  @RecentlyNonNull
  public static SignInAccountStore getInstance(@RecentlyNonNull Context context) {
    ArgChecks.checkNotNull(context);
    sStaticLock.lock();
    try {
      if (sInstance == null) {
        sInstance = new SignInAccountStore(context.getApplicationContext());
      }
      return sInstance;
    } finally {
      sStaticLock.unlock();
    }
  }

  /**
   * Joins the prefix and the id with a colon, so ("googleSignInAccount", "abc") gives
   * "googleSignInAccount:abc"; the builder's capacity is exactly the result length.
   */
  private static final String buildKey(String str, String str2) {
    int length = str.length();
    int length2 = String.valueOf(str2).length();
    return new StringBuilder(length + 1 + length2).append(str).append(":").append(str2).toString();
  }

  @RecentlyNullable
  protected final String getString(@RecentlyNonNull String str) {
    mLock.lock();
    try {
      String string = mPrefs.getString(str, null);
      return string;
    } finally {
      mLock.unlock();
    }
  }

  @RecentlyNullable
  public GoogleSignInAccount getDefaultGoogleSignInAccount() {
    String string = getString("defaultGoogleSignInAccount");
    // A missing or empty default id means no account is stored, so the lookup stops here.
    if (TextUtils.isEmpty(string)) {
      return null;
    }
    String string2 = getString(buildKey("googleSignInAccount", string));
    if (string2 == null) {
      return null;
    }

    // A stored record that raises JSONException is reported as no account instead of failing the
    // caller.
    try {
      return GoogleSignInAccount.v(string2);
    } catch (JSONException unused) {
      return null;
    }
  }

  SignInAccountStore(Context context) {
    mPrefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }
}
