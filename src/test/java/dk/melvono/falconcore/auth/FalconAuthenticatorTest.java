package dk.melvono.falconcore.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.network.AuthHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * The authenticator as AccountManager reaches it: through the binder of FalconAuthenticationService.
 */
@RunWith(RobolectricTestRunner.class)
public class FalconAuthenticatorTest {

    private final Account account = new Account("Falcon", AuthenticationUtils.ACCOUNT_TYPE);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, Paths.get("stubs/server/data.json"));
        server.start();
        App.getSharedPreferences().edit()
           .putString("BASE_URL_KEY", server.origin())
           .putString(AuthHelper.AUTH_BASE_URL_KEY, server.origin())
           .commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedTokenIsHandedBack() throws Exception {
        AuthenticationUtils.setAccountInformation("stored-session");

        IAccountAuthenticator authenticator = bindAuthenticator();
        Bundle result = getAuthToken(authenticator, AuthenticationUtils.ACCOUNT_AUTH_TYPE);

        assertEquals("stored-session", result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(AuthenticationUtils.ACCOUNT_TYPE, result.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertNull(getAuthToken(authenticator, "OtherType").getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void withoutStoredTokenTheAppGetsANewSession() throws Exception {
        // Signed in as the app does it: the authorize redirect's code, exchanged for a session.
        HttpURLConnection authorize = (HttpURLConnection) new URL(server.origin()
                + "/auth/realms/falcon/protocol/openid-connect/auth?redirect_uri=dk.melvono.falconengage://oauth2callback"
                + "&client_id=" + AuthHelper.CLIENT_ID + "&response_type=code").openConnection();
        authorize.setInstanceFollowRedirects(false);
        String code = authorize.getHeaderField("Location").replaceAll(".*code=([^&]+).*", "$1");
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        AuthHelper.getTokenFromCode(code, new AuthHelper.AuthListener() {
            @Override public void onSuccess() { signedIn.set(true); }
            @Override public void onFailure(boolean userInteraction) { signedIn.set(false); }
        });
        idleMainUntil(() -> signedIn.get() != null);
        assertTrue(signedIn.get());
        String oldSession = App.getSessionKey();

        // The session ends and its token is dropped, as ErrorManager does on a 401.
        server.expireSessions();
        AuthenticationUtils.invalidateAuthToken();
        assertNull(AuthenticationUtils.getStoredAuthToken());

        // AccountManager calls the authenticator off the main thread.
        IAccountAuthenticator authenticator = bindAuthenticator();
        AtomicReference<Bundle> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                result.set(getAuthToken(authenticator, AuthenticationUtils.ACCOUNT_AUTH_TYPE));
            } catch (Exception e) {
                result.set(new Bundle());
            }
        }).start();
        idleMainUntil(() -> result.get() != null);

        String newSession = result.get().getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(newSession);
        assertNotEquals(oldSession, newSession);
        assertEquals(newSession, AuthenticationUtils.getStoredAuthToken());
        assertEquals(newSession, App.getSessionKey());
        HttpURLConnection user = (HttpURLConnection) new URL(server.origin() + "/api/1/user").openConnection();
        user.setRequestProperty("Cookie", "FalconSession=" + newSession);
        assertEquals(200, user.getResponseCode());
    }

    private IAccountAuthenticator bindAuthenticator() {
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(FalconAuthenticationService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    private Bundle getAuthToken(IAccountAuthenticator authenticator, String tokenType) throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { result.set(value); }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { result.set(new Bundle()); }
        }, account, tokenType, new Bundle());
        return result.get();
    }

    private static void idleMainUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
