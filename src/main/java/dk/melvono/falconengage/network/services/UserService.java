/*
 * Declares the callback-style Retrofit endpoints for logging in and out, loading the current user
 * and switching team context; each result is parsed into its event type and passed to the
 * callback.
 */
package dk.melvono.falconengage.network.services;

import dk.melvono.falconengage.network.event.ChangeTeamByIDEvent;
import dk.melvono.falconengage.network.event.GetUserEvent;
import dk.melvono.falconengage.network.event.LoginUserEvent;
import dk.melvono.falconengage.network.event.LogoutUserEvent;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedString;

public interface UserService {

    /**
     * Credentials go as form fields, with rememberme sent as a string; the header marks the
     * request as coming from the mobile client.
     */
    @FormUrlEncoded
    @Headers("X-Falcon-Mobile-Client: true")
    @POST("/api/1/auth")
    void loginUser(@Field("username") String username,
                   @Field("password") String password,
                   @Field("rememberme") String rememberme,
                   Callback<LoginUserEvent> cb);


    /**
     * The body string is sent under a form content type set by hand, so the caller must pass it
     * already encoded.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "X-Falcon-Mobile-Client: true"})
    @POST("/api/1/newSession")
    void loginWithAccessToken(@Body String body, Callback<LoginUserEvent> cb);

    /**
     * The timestamp in the "_" query makes each logout URL distinct.
     */
    @Headers("X-Falcon-Mobile-Client: true")
    @GET("/api/1/logout")
    void logoutUser(@Query("_") String timestamp, Callback<LogoutUserEvent> cb);

    @GET("/api/1/user")
    void getUser(Callback<GetUserEvent> cb);

    /**
     * The org segment is fixed at 1; only the user id changes.
     */
    @POST("/api/1/org/1/admin-context-switch/{userId}")
    void changeTeamByID(@Path("userId") String userId, @Body TypedString body, Callback<ChangeTeamByIDEvent> cb);

}
