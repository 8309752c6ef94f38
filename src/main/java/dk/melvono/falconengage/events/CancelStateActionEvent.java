/*
 * Immutable, serializable carrier of one engage item id, which the constructor stores as given
 * without checks.
 */
package dk.melvono.falconengage.events;

import java.io.Serializable;

public class CancelStateActionEvent  implements Serializable {
    private final String engageItemId;

    public CancelStateActionEvent(String engageItemId){
        this.engageItemId = engageItemId;
    }

    public String getEngageItemId() {
        return engageItemId;
    }
}
