package dk.melvono.falconengage.models;

import android.text.TextUtils;

import dk.melvono.falconengage.events.OnEngageItemStateChangeEvent;
import dk.melvono.falconengage.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines holder of all the functional states of an Engage item from backend
 */
public class SavedState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A snapshot of these four values, taken from the item's Falcon at construction.
     */
    private Constants.ReadStatus readStatus;
    private Constants.NetworkStatus networkStatus;
    private String assigneeId;
    private String moderatorId;

    /**
     * Factory method that creates a new instance of the saved state according to the given engage item and all related
     * entities
     *
     * @param engageItem Engage item that needs persistence of the functional state from backend
     * @return Instance of saved functional state from backend
     */
    public static SavedState from(EngageItem engageItem) {
        return new SavedState(engageItem);
    }

    /**
     * Constructor that initialize the instance based on the given engage item providing it with current functional data
     *
     * @param engageItem Engage item that needs persistence of the functional state from backend
     */
    private SavedState(EngageItem engageItem) {
        if (engageItem != null) {
            Falcon falcon = engageItem.getFalcon();
            if (falcon != null) {
                networkStatus = falcon.getNetworkStatus();
                readStatus = falcon.getReadStatus();
                moderatorId = falcon.getModeratorId();
                assigneeId = falcon.getAssigneeId();
            }
        }
    }

    /**
     * Restores functional states of the engage item, if any
     *
     * @param engageItem Engage item
     * @return List of change events that may have occurred during restoring the functional states of the given engage
     * item
     */
    public List<OnEngageItemStateChangeEvent> restore(EngageItem engageItem) {
        // Returns null when nothing differs. Otherwise it returns a list, which may be empty, so
        // callers must distinguish the two.
        if (hasChanged(engageItem)) {
            List<OnEngageItemStateChangeEvent> events = new ArrayList<>();
            Falcon falcon = engageItem.getFalcon();
            if (falcon != null) {
                Constants.NetworkStatus currentNetworkStatus = falcon.getNetworkStatus();
                // A deleted, vanished or unpublished status raises its event whether the incoming
                // item has it or the saved value written back over it has it.
                if (currentNetworkStatus != networkStatus) {
                    falcon.setNetworkStatus(networkStatus);
                    Constants.NetworkStatus changed = currentNetworkStatus == Constants.NetworkStatus.DELETED || currentNetworkStatus == Constants.NetworkStatus.VANISHED
                            || currentNetworkStatus == Constants.NetworkStatus.UNPUBLISHED ? currentNetworkStatus : networkStatus;
                    switch (changed == null ? Constants.NetworkStatus.UNKNOWN : changed) {
                        case VANISHED:
                        case DELETED:
                            events.add(OnEngageItemStateChangeEvent.buildDeletedEvent(engageItem));
                            break;
                        case UNPUBLISHED:
                            events.add(OnEngageItemStateChangeEvent.buildUnpublishedEvent(engageItem));
                            break;
                        default:
                    }
                }
                Constants.ReadStatus currentReadStatus = falcon.getReadStatus();
                // An event is raised for any difference in either direction, not only a change to
                // read.
                if (currentReadStatus != readStatus) {
                    falcon.setReadStatus(readStatus);
                    events.add(OnEngageItemStateChangeEvent.buildMarkedAsReadEvent(engageItem));
                }
                // The moderator is always overwritten with the saved value and never raises an
                // event.
                falcon.setModeratorId(moderatorId);
                if (!TextUtils.equals(falcon.getAssigneeId(), assigneeId)) {
                    falcon.setAssigneeId(assigneeId);
                    events.add(OnEngageItemStateChangeEvent.buildAssignedEvent(engageItem));
                }
            }
            return events;
        }
        return null;
    }

    /**
     * Checks if engage item data or any of it's related entities has been changed according to the current internal
     * state of the instance
     *
     * @param engageItem New instance of engage item
     * @return True/false depending on if any changes has been detected
     */
    public boolean hasChanged(EngageItem engageItem) {
        // A null item or a null Falcon counts as unchanged, so restore returns null for them.
        if (engageItem != null) {
            Falcon falcon = engageItem.getFalcon();
            if (falcon != null &&
                    (falcon.getNetworkStatus() != networkStatus || falcon.getReadStatus() != readStatus ||
                            !TextUtils.equals(falcon.getModeratorId(), moderatorId) ||
                            !TextUtils.equals(falcon.getAssigneeId(), assigneeId))) {
                return true;
            }
        }
        return false;
    }
}
