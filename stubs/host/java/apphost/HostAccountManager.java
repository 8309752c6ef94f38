/*
 * Host stand-in: Android's account service behind AccountManager.getAuthToken. Robolectric's
 * AccountManager only hands back a cached token; Android, when the account has none, binds the
 * authenticator the app registers for the account's type (a service with the AccountAuthenticator
 * action and its account-authenticator XML), asks it on a binder thread, keeps the token it gives
 * on the account and hands the result to the callback on the given handler (the main thread
 * without one). Registered for every run in src/test/resources/robolectric.properties.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        IAccountAuthenticator authenticator = peekAuthToken(account, authTokenType) == null ? bind(account.type) : null;
        if (authenticator == null) {
            return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }
        Result result = new Result(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                String token = value.getString(AccountManager.KEY_AUTHTOKEN);
                if (value.containsKey(AccountManager.KEY_ERROR_CODE)) {
                    onError(value.getInt(AccountManager.KEY_ERROR_CODE), value.getString(AccountManager.KEY_ERROR_MESSAGE));
                    return;
                }
                if (token != null) {
                    setAuthToken(account, authTokenType, token);
                }
                result.done(value, null);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result.done(null, errorCode == AccountManager.ERROR_CODE_CANCELED
                        ? new OperationCanceledException(errorMessage) : new AuthenticatorException(errorMessage));
            }
        };
        // On this path notifyAuthFailure is ignored and a result carrying an intent goes to the
        // callback as it is. With that flag set, Android would post a notification asking for the
        // user's credentials.
        new Thread(() -> {
            try {
                // The options reach the authenticator exactly as given, without the caller's
                // package name, uid and pid that Android adds to them.
                authenticator.getAuthToken(response, account, authTokenType, options == null ? new Bundle() : options);
            } catch (Exception e) {
                result.done(null, new AuthenticatorException(e));
            }
        }, "binder:authenticator").start();
        return result;
    }

    /** The authenticator service the app registers for the account type, bound; null without one. */
    private static IAccountAuthenticator bind(String accountType) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            int xml = info.serviceInfo.metaData == null ? 0 : info.serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME);
            if (xml != 0 && accountType.equals(accountTypeOf(app.getResources().getXml(xml)))) {
                try {
                    // The system's account service, which holds this permission, is the caller.
                    shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
                    return IAccountAuthenticator.Stub.asInterface(AppHost.service(Class.forName(info.serviceInfo.name))
                            .get().onBind(new Intent(intent).setClassName(app, info.serviceInfo.name)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static String accountTypeOf(XmlResourceParser parser) {
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "account-authenticator".equals(parser.getName())) {
                    return parser.getAttributeValue(ANDROID, "accountType");
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            parser.close();
        }
    }

    /** The future AccountManager gives: done once, then the callback runs on the handler. */
    private static final class Result extends FutureTask<Bundle> implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;

        Result(AccountManagerCallback<Bundle> callback, Handler handler) {
            super(() -> null);
            this.callback = callback;
            this.handler = handler;
        }

        void done(Bundle value, Exception error) {
            if (error != null) {
                setException(error);
            } else {
                set(value);
            }
        }

        @Override
        protected void done() {
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // This waits five minutes at most and may be called on the main thread. Android's
            // getResult waits without a limit and throws IllegalStateException when called from
            // the main thread.
            return getResult(5, TimeUnit.MINUTES);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return get(timeout, unit);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof AuthenticatorException) throw (AuthenticatorException) e.getCause();
                if (e.getCause() instanceof OperationCanceledException) throw (OperationCanceledException) e.getCause();
                throw new AuthenticatorException(e.getCause());
            } catch (Exception e) {
                throw new OperationCanceledException(e);
            }
        }
    }
}
