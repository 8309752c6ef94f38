/*
 * Android service that creates a FalconAuthenticator when the service starts and returns that
 * authenticator's binder to any client that binds.
 */
package dk.melvono.falconcore.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FalconAuthenticationService extends Service {
    private FalconAuthenticator mAuthenticator;


    @Override
    public void onCreate() {
        mAuthenticator = new FalconAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
