/*
 * Gson reads only the response object and its sessionKey; the transient credential fields are
 * skipped by Gson and filled only by their setters.
 */
package dk.melvono.falconengage.network.event;

/**
 * Answer of the login and new-session endpoints, parsed with plain Gson. The credentials are set
 * locally after parsing and never parsed or sent.
 */
public class LoginUserEvent {

    private LoginResponse response;

    private transient String username;
    private transient String password;

    public LoginResponse getResponse() {
        return response;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Static, so Gson can build it without an outer LoginUserEvent instance.
     */
    public static class LoginResponse {

        private String sessionKey;

        public String getSessionKey() {
            return sessionKey;
        }
    }
}
