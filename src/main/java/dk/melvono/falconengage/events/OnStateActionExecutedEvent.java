/*
 * Serializable report of whether a state action succeeded, with the action and the item id. The
 * static factory fills every field on a fresh instance.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.utils.EngageItemActionSchedule;

import java.io.Serializable;

public class OnStateActionExecutedEvent implements Serializable {
    private boolean isSuccess;
    private EngageItemActionSchedule.StateAction stateAction;
    private String engageItemId;


    /**
     * Uses the implicit no-argument constructor and writes the private fields directly; with no
     * setters, the values stay fixed after return.
     */
    public static OnStateActionExecutedEvent buildOnStateActionExecutedEvent(boolean isSuccess, EngageItemActionSchedule.StateAction stateAction, String engageItemId){
        OnStateActionExecutedEvent event = new OnStateActionExecutedEvent();
        event.isSuccess = isSuccess;
        event.stateAction = stateAction;
        event.engageItemId = engageItemId;

        return event;
    }


    public boolean isSuccess() {
        return isSuccess;
    }

    public EngageItemActionSchedule.StateAction getStateAction() {
        return stateAction;
    }

    public String getEngageItemId() {
        return engageItemId;
    }
}
