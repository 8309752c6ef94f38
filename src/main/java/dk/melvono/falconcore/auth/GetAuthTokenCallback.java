package dk.melvono.falconcore.auth;

/**
 * Get the results of the GetAuthToken request.
 */
public interface GetAuthTokenCallback {

    /**
     * Exactly one method is called for each request that getAuthToken starts.
     */
    void onTokenRetrieved(String token);
    void onTokenFailed();
}
