/*
 * Turns AuthHelper's callback-based session request into a blocking call. A latch waits for either
 * callback, and a success flag decides between a key and null. A failed request, a timeout and an
 * interrupt all end in null.
 */
package dk.melvono.falconengage.network;

import dk.melvono.falconcore.auth.AuthenticationNetwork;
import dk.melvono.falconengage.App;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the account authenticator asks when the account holds no session token: a new session,
 * got through AuthHelper.getSession from the stored OAuth tokens as at app start. The account's
 * name and password take no part in it. The session callbacks arrive on the main thread, so this
 * must be called off it (AccountManager calls the authenticator on a binder thread).
 */
public class SessionAuthenticationNetwork implements AuthenticationNetwork {

    @Override
    public String getAuthToken(String username, String password) {
        // Counted down once by whichever callback fires; await below blocks until then or until
        // the timeout.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array because the anonymous listener can only write through a final local.
        final boolean[] success = {false};
        AuthHelper.getSession(new AuthHelper.AuthListener() {
            @Override
            public void onSuccess() {
                success[0] = true;
                done.countDown();
            }

            @Override
            public void onFailure(boolean userInteraction) {
                done.countDown();
            }
        });
        try {
            // Returns false after 60 seconds without an answer; success then stays false and null
            // is returned.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see it; the method then returns
            // whatever success holds.
            Thread.currentThread().interrupt();
        }
        // getSession has stored the new session key in App and in the account.
        return success[0] ? App.getSessionKey() : null;
    }
}
