/*
 * Holds the statuses a conversation search filters on. There is no setter, so callers add to the
 * returned list in place.
 */
package dk.melvono.falconengage.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Body of the conversation search, sent with plain Gson; an empty status list means no restriction.
 */
public class EngageConversationFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> status = new ArrayList<>();

    public ArrayList<String> getStatus() {
        return status;
    }
}
