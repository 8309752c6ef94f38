/*
 * Adds headers that identify the app to each request and attaches a session cookie when a session
 * key exists. Package name and version code come from the PackageManager. For package p.q with
 * version code 57 the User-Agent is android:p.q(57), and the version header is "57".
 */
package dk.melvono.falconengage.network.service;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import dk.melvono.falconengage.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class HeaderInterceptor implements Interceptor {

    private static final String COOKIE_KEY = "Cookie";

    /**
     * The session key is appended to this prefix, so the cookie reads FalconSession=<key>.
     */
    private static final String SESSION_COOKIE = "FalconSession=";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Any exception while building, such as a missing package, sends the request without
        // these headers. A failure of the call itself goes to the caller.
        try {

            final PackageManager pm = App.getAppContext().getPackageManager();
            final String packageName = App.getAppContext().getPackageName();
            // getPackageInfo throws if the package is not found, and that lands in the catch
            // below.
            final int versionCode = pm.getPackageInfo(packageName, 0).versionCode;

            final Request originalRequest = chain.request();
            final Request.Builder builder = originalRequest.newBuilder()
                    .addHeader("User-Agent", String.format("android:%s(%d)", packageName, versionCode))
                    .addHeader("X-Falcon-Mobile-App", packageName)
                    .addHeader("X-Falcon-Mobile-Version", String.valueOf(versionCode))
                    .addHeader("X-Falcon-Mobile-Platform", "android")
                    .addHeader("accept", "application/json, text/plain, */*")
                    .addHeader("x-requested-with", "XMLHttpRequest");

            final String sessionKey = App.getSessionKey();
            // TextUtils.isEmpty covers both null and "", and in either case no Cookie header is
            // added.
            if (!TextUtils.isEmpty(sessionKey)) {
                builder.addHeader(COOKIE_KEY, SESSION_COOKIE + sessionKey);
            }

            // The request is replaced only after every header is built, so a failure partway
            // leaves the original request untouched.
            request = builder.build();
        } catch (Exception e) {
            Timber.e(e);
        }
        return chain.proceed(request);
    }
}
