// Stand-in for Google account sign-in through Play services (GoogleAuthUtil, which
// GoogleAccountCredential.getToken() asks for the OAuth token the Drive client sends): there is no sign-in
// service here, so a token is issued for a Google account present on the device (AccountManager, type
// "com.google") and refused (GoogleAuthException) for any other. A Robolectric shadow, registered for every
// run in src/test/resources/robolectric.properties; DriveServer takes the token as a bearer token.
package com.garlenix.android.tmt.standin.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "standin." + Integer.toHexString((accountName + " " + scope).hashCode());
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    @Implementation
    protected static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        return getToken(context, account.name, scope);
    }
}
