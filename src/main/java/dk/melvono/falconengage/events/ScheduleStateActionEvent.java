/*
 * Serializable wrapper around one EngageItemActionSchedule, null until set; serializing a non-null
 * schedule requires that object to be serializable too.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.utils.EngageItemActionSchedule;

import java.io.Serializable;

public class ScheduleStateActionEvent implements Serializable {
    private EngageItemActionSchedule actionSchedule;

    public EngageItemActionSchedule getActionSchedule() {
        return actionSchedule;
    }

    public void setActionSchedule(EngageItemActionSchedule actionSchedule) {
        this.actionSchedule = actionSchedule;
    }
}
