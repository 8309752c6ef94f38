/*
 * Serves the system AccountManager for the app's account type by answering token requests and
 * refusing every other account operation. getAuthToken first checks the requested type. It then
 * takes a cached token from AccountManager. Only when none is cached does it ask the network
 * interface that BaseApp holds, passing the account name and the stored password. Successes and
 * failures both come back as Bundles, and every failure comes from one helper that pairs an
 * AccountManager error code with a message.
 */
package dk.melvono.falconcore.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import dk.melvono.falconcore.base.BaseApp;

/**
 * The account authenticator for ACCOUNT_TYPE. Accounts are created by the app itself once a
 * session exists (AuthenticationUtils.setAccountInformation), so it only hands out session tokens.
 */
public class FalconAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public FalconAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns the account's stored token. Without one, asks the AuthenticationNetwork that BaseApp
     * holds for a new session; AccountManager calls this off the main thread, so it may block.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Any other type is rejected before the token store is read. This includes null, since
        // equals on the constant returns false for null.
        if (!AuthenticationUtils.ACCOUNT_AUTH_TYPE.equals(authTokenType)) {
            return error(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "Unknown token type: " + authTokenType);
        }

        AccountManager accountManager = AccountManager.get(mContext);
        // peekAuthToken only reads the cache and does not call back into this authenticator, so it
        // cannot recurse.
        String authToken = accountManager.peekAuthToken(account, authTokenType);

        AuthenticationNetwork network = BaseApp.getAuthenticatorNetworkInterface();
        // The network is asked only when the cache is empty and BaseApp has an interface. This
        // method does not call setAuthToken with the fetched token.
        if (TextUtils.isEmpty(authToken) && network != null) {
            authToken = network.getAuthToken(account.name, accountManager.getPassword(account));
        }

        // A failed fetch, an empty result and a missing network interface all end here as bad
        // authentication, not bad arguments.
        if (TextUtils.isEmpty(authToken)) {
            return error(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, "No session");
        }

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string itself is used as its label.
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Every feature query is answered false, whatever features are listed.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    // Signing in happens in the app's own screens, never through the account settings.

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return error(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Not supported");
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return error(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Not supported");
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return error(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Not supported");
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return error(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Not supported");
    }

    /**
     * Builds the failure form of a result: an error code and a readable message, with no account
     * or token keys.
     */
    private static Bundle error(int code, String message) {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, code);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
        return result;
    }
}
