/*
 * Holds the message and numeric code of one platform error; code stays 0 when the answer has no
 * such key.
 */
package dk.melvono.falconcore.models;

/**
 * An error answer of the platform, parsed with plain Gson (field names are the JSON keys).
 */
public class PlatformError {
    private String userMessage;
    private int code;

    public String getUserMessage() {
        return userMessage;
    }

    public int getCode() {
        return code;
    }
}
