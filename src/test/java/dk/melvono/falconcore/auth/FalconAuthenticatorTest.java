/*
 * Robolectric test that binds FalconAuthenticationService and drives getAuthToken through its
 * IAccountAuthenticator binder with a response stub. It checks that a stored session token comes
 * back for the account auth type but not for another type.
 */
package dk.melvono.falconcore.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The authenticator as AccountManager reaches it: through the binder of FalconAuthenticationService.
 * Getting a new session when there is no token runs in SessionExpiryTest, through a 401.
 */
@RunWith(RobolectricTestRunner.class)
public class FalconAuthenticatorTest {

    /**
     * Account passed to every getAuthToken call, carrying the app's account type.
     */
    private final Account account = new Account("Falcon", AuthenticationUtils.ACCOUNT_TYPE);

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so AccountManager calls made under Robolectric are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
    }

    @Test
    public void storedTokenIsHandedBack() throws Exception {
        // Stores the session token that the first request must return.
        AuthenticationUtils.setAccountInformation("stored-session");

        IAccountAuthenticator authenticator = bindAuthenticator();
        Bundle result = getAuthToken(authenticator, AuthenticationUtils.ACCOUNT_AUTH_TYPE);

        assertEquals("stored-session", result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(AuthenticationUtils.ACCOUNT_TYPE, result.getString(AccountManager.KEY_ACCOUNT_TYPE));
        // An unknown token type must give no token, whether the authenticator answers with a
        // bundle or through onError.
        assertNull(getAuthToken(authenticator, "OtherType").getString(AccountManager.KEY_AUTHTOKEN));
    }

    private IAccountAuthenticator bindAuthenticator() {
        // setupService creates the service and runs its onCreate; onBind with the authenticator
        // intent returns the binder, wrapped here for in-process calls.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(FalconAuthenticationService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    private Bundle getAuthToken(IAccountAuthenticator authenticator, String tokenType) throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { result.set(value); }
            @Override public void onRequestContinued() { }
            // Errors become an empty Bundle, so getString returns null instead of the test failing
            // on a null result.
            @Override public void onError(int errorCode, String errorMessage) { result.set(new Bundle()); }
        }, account, tokenType, new Bundle());
        // Read right after the call, so the answer must arrive before getAuthToken returns; a
        // later answer leaves null here.
        return result.get();
    }
}
