/*
 * Keeps the login in the Android AccountManager as one account of ACCOUNT_TYPE, with the session
 * token stored as its auth token of ACCOUNT_AUTH_TYPE. The setters create the account and then
 * attach the token. Every reader uses the first account returned for that type, so any later
 * accounts are ignored. Removal and the asynchronous token fetch report their outcome through
 * RemoveAccountCallback and GetAuthTokenCallback, while the other readers return null or false
 * when no account exists.
 */
package dk.melvono.falconcore.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import dk.melvono.falconcore.base.BaseApp;

import java.io.IOException;

public class AuthenticationUtils {
    public static final String ACCOUNT_TYPE = "com.falconsocial";
    public static final String ACCOUNT_AUTH_TYPE = "FalconSession";

    /**
     * The boolean from addAccountExplicitly is not checked, so if an account with this name
     * already exists, the token is still set on that existing account.
     */
    public static void setAccountInformation(String username, String password, String token) {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        final Account account = new Account(username, ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, password, null);
        accountManager.setAuthToken(account, ACCOUNT_AUTH_TYPE, token);
    }

    /**
     * Same as the three-argument form, but with a fixed account name and password for callers that
     * only have a token.
     */
    public static void setAccountInformation(String token) {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        final Account account = new Account("Falcon", ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, "Falcon", null);
        accountManager.setAuthToken(account, ACCOUNT_AUTH_TYPE, token);
    }

    /**
     * With no account, only onNoAccountsToRemove is called. Otherwise removal runs asynchronously,
     * and the null handler makes AccountManager deliver the result on the main thread.
     */
    public static void removeAccountInformation(final Activity activity, final RemoveAccountCallback callback) {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        Account account;
        Account[] accountsByType = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accountsByType.length > 0) {
            account = accountsByType[0];
        } else {
            callback.onNoAccountsToRemove();
            return;
        }

        // The Boolean-result removeAccount is used below API 22. From API 22 the Bundle-result
        // overload is used, and it takes the activity in case the authenticator needs to launch a
        // screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    removeAccountAction(future, callback);
                }
            }, null);
        } else {
            accountManager.removeAccount(account, activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    removeAccountAction(future, callback);
                }
            }, null);
        }
    }

    /**
     * The removal result, a Boolean or a Bundle holding one, tells whether the account went.
     */
    private static void removeAccountAction(AccountManagerFuture<?> future, RemoveAccountCallback callback) {
        try {
            Object result = future.getResult();
            // A Bundle counts as success only when KEY_BOOLEAN_RESULT is true, and a missing key
            // reads as false. Any other result must be exactly Boolean.TRUE, so null is a failure.
            if (result instanceof Bundle ? !((Bundle) result).getBoolean(AccountManager.KEY_BOOLEAN_RESULT) : !Boolean.TRUE.equals(result)) {
                callback.onAccountRemoveFailed();
                return;
            }
            callback.onAccountRemoved();
        } catch (OperationCanceledException | AuthenticatorException | IOException ex) {
            Log.v("removeAccountInfo", "Exception");
            callback.onAccountRemoveFailed();
        }
    }

    /**
     * @return Returns null if unable to get.
     */
    public static String getAccountUsername() {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        Account account;

        Account[] accountsByType = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accountsByType.length > 0) {
            account = accountsByType[0];
        } else {
            return null;
        }

        // With the token-only setter in use, this returns the fixed name "Falcon".
        return account.name;
    }

    public static String getStoredAuthToken() {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        Account account;

        Account[] accountsByType = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accountsByType.length > 0) {
            account = accountsByType[0];
        } else {
            return null;
        }

        // peekAuthToken reads only the cached token and never calls the authenticator. It returns
        // null if no token was set or the token was invalidated.
        return AccountManager.get(BaseApp.getAppContext()).peekAuthToken(account, ACCOUNT_AUTH_TYPE);
    }

    /**
     * Returns false and stores nothing when no account exists yet. Use setAccountInformation to
     * create the account first.
     */
    public static boolean setStoredAuthToken(String authToken) {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        Account account;

        Account[] accountsByType = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accountsByType.length > 0) {
            account = accountsByType[0];
            AccountManager.get(BaseApp.getAppContext()).setAuthToken(account, ACCOUNT_AUTH_TYPE, authToken);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A false return means there is no account and the callback is never called. A true return
     * only means the request was started, and the result arrives later through the callback.
     */
    public static boolean getAuthToken(final GetAuthTokenCallback callback) {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());
        Account account;

        Account[] accountsByType = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accountsByType.length > 0) {
            account = accountsByType[0];
        } else {
            return false;
        }

        // Because notifyAuthFailure is false, no notification is shown when the authenticator
        // needs user input. The bundle then holds an intent instead of KEY_AUTHTOKEN, so the code
        // below reports onTokenFailed.
        accountManager.getAuthToken(account, ACCOUNT_AUTH_TYPE, null, false, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {

                try {
                    Bundle bnd = future.getResult();
                    String authToken = null;

                    if (bnd != null) {
                        authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);

                        if (authToken != null) {
                            callback.onTokenRetrieved(authToken);
                        } else {
                            callback.onTokenFailed();
                        }
                    } else {
                        callback.onTokenFailed();
                    }
                } catch (Exception ex) {
                    callback.onTokenFailed();
                }
            }
        }, null);

        return true;
    }

    public static void invalidateAuthToken() {
        AccountManager accountManager = AccountManager.get(BaseApp.getAppContext());

        Account[] accountsByType = accountManager.getAccountsByType(ACCOUNT_TYPE);

        if (accountsByType.length > 0) {
            String token = accountManager.peekAuthToken(accountsByType[0], ACCOUNT_AUTH_TYPE);
            // After this call, getStoredAuthToken returns null, and getAuthToken has to obtain a
            // new token from the authenticator.
            accountManager.invalidateAuthToken(ACCOUNT_TYPE, token);
        }
    }
}
