/* Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil), no Google
 * server behind it: the account must be a "com.google" account of the AccountManager. The first
 * request of an (account, scope) pair needs the user's consent (UserRecoverableAuthException
 * "NeedPermission"); asking records it in SharedPreferences, which stands for the user granting it
 * on the consent screen, and later requests get a token computed from account and scope. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		boolean known = false;
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			known |= account.name.equals(accountName);
		}
		if (!known) {
			throw new GoogleAuthException("BadUsername");
		}
		String key = accountName + "|" + scope;
		SharedPreferences consent = context.getSharedPreferences("com.google.android.gms.auth", Context.MODE_PRIVATE);
		if (!consent.getBoolean(key, false)) {
			consent.edit().putBoolean(key, true).commit();
			Intent grant = new Intent("com.google.android.gms.auth.GRANT_PERMISSION")
					.putExtra("authAccount", accountName).putExtra("scope", scope);
			throw new UserRecoverableAuthException("NeedPermission", grant);
		}
		return "ya29." + UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "");
	}

	public static void invalidateToken(Context context, String token) {
		if (token != null) {
			AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
		}
	}
}
