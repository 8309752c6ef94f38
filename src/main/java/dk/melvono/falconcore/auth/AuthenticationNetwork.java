package dk.melvono.falconcore.auth;

/**
 * Interface for authentication of a user.
 */
public interface AuthenticationNetwork {

    /**
     * Implementations return the auth token for the given username and password.
     */
    String getAuthToken(String username, String password);
}
