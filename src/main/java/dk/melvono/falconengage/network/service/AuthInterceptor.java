/*
 * Adds a bearer token to each request, refreshing the token first when needed. If AuthHelper
 * reports an expired access token but a live refresh token, it posts a form-encoded refresh_token
 * grant through a separate client. It then parses the new tokens and expiry values from the JSON
 * answer and saves them with the stored access code. The access token is read again afterwards, so
 * a successful refresh already applies to the request being intercepted.
 */
package dk.melvono.falconengage.network.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dk.melvono.falconcore.network.CoreNetwork;
import dk.melvono.falconengage.network.AuthHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Timber.d("Checking authtoken status");

        // If both tokens have expired, no refresh is tried and the request goes on with whatever
        // token is stored.
        if(AuthHelper.isAccessTokenExpired() && !AuthHelper.isRefreshTokenExpired()) {
            Timber.d("Authtoken is expired. Refreshing the token...");

            // A fresh client has no interceptors, so the refresh call does not pass back through
            // intercept and loop.
            OkHttpClient client = new OkHttpClient.Builder()
                    .build();

            String content = "refresh_token="+AuthHelper.getRefreshToken()+"&client_id=YOUR_CLIENT_ID&grant_type=refresh_token";

            Request request = new Request.Builder()
                    .url(CoreNetwork.getServerURL(AuthHelper.TOKEN_URL_KEY, "https://accounts.example-company.example/auth/realms/app/protocol/openid-connect/token"))
                    .method("POST", RequestBody.create(null, content.getBytes()))
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

            // Runs synchronously on the interceptor's thread; an IOException here leaves
            // intercept, and the original request is never sent.
            okhttp3.Response response = client.newCall(request).execute();
            if(response.isSuccessful() && response.body() != null) {
                String jsonResponse = response.body().string();
                Timber.d("Got token response");

                // If any of the four fields below is missing, get returns null and the getAs call
                // throws, so nothing is saved.
                JsonObject responseObject = new JsonParser().parse(jsonResponse).getAsJsonObject();
                String accessToken = responseObject.get("access_token").getAsString();
                String refreshToken = responseObject.get("refresh_token").getAsString();
                long expiry = responseObject.get("expires_in").getAsLong();
                long refreshExpiry = responseObject.get("refresh_expires_in").getAsLong();

                // The access code is kept as stored; only the tokens and their expiries change.
                String accessCode = AuthHelper.getAccessCode();

                AuthHelper.saveAccess(accessCode, accessToken, refreshToken, expiry, refreshExpiry);
            } else {
                Timber.e("Failed to refresh AccessToken!");
                // On failure the request still proceeds below with the old token.
                response.close();
            }

        }

        Request currentRequest = chain.request();
        Request requestWithToken;

        // A null token sends the request without any authorization header.
        if (AuthHelper.getAccessToken() != null) {
            // addHeader appends, so an authorization header already on the request stays alongside
            // this one.
            requestWithToken = currentRequest.newBuilder()
                    .addHeader("authorization", "Bearer " + AuthHelper.getAccessToken())
                    .build();
        } else {
            Timber.e("AccessToken is empty");
            requestWithToken = currentRequest;
        }

        return chain.proceed(requestWithToken);
    }
}
