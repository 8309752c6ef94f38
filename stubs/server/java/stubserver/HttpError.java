/*
 * Stand-in for the app's server, for local runs and tests: an HTTP error answer of the stub server,
 * sent as {"status", "error", "message", "network"} (the shapes of the app's two ApiError classes).
 */
package stubserver;

final class HttpError extends RuntimeException {

    final int status;
    final String network;

    HttpError(int status, String message) {
        this(status, message, null);
    }

    HttpError(int status, String message, String network) {
        super(message);
        this.status = status;
        this.network = network;
    }
}
