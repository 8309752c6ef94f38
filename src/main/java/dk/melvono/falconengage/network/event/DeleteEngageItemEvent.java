/*
 * Holds one item id, set through the setter after construction and null until then.
 */
package dk.melvono.falconengage.network.event;

public class DeleteEngageItemEvent {

    private String engageItemId;


    public String getEngageItemId() {
        return engageItemId;
    }

    public void setEngageItemId(String engageItemId) {
        this.engageItemId = engageItemId;
    }
}
