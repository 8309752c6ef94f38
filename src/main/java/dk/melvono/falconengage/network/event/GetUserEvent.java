/*
 * Gson fills response from the answer's response key; UUID, being transient, is skipped by Gson
 * and gets a value only through setUUID.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconcore.models.UserEnvironment;

/**
 * Answer of the user endpoint, parsed with plain Gson. UUID is set locally after parsing.
 */
public class GetUserEvent {

    private UserEnvironment response;

    private transient String UUID;

    public UserEnvironment getResponse() {
        return response;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
