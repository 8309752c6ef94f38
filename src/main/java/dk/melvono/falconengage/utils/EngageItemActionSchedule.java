package dk.melvono.falconengage.utils;

import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.tracking.TrackingEnums;

import java.io.Serializable;

/**
 * This class provide a way to store an action to be executed in an EngageItem.
 */
public class EngageItemActionSchedule implements Serializable {

    /**
     * Only these two actions can be scheduled. SAVE from Constants.UndoableActionType has no
     * counterpart here.
     */
    public enum StateAction {
        MARK_AS_READ,
        DELETE
    }

    /**
     * The factory always starts in SCHEDULED. Only setScheduleState moves a schedule to SENT.
     */
    public enum ScheduleState {
        SCHEDULED,
        SENT
    }

    /** The EngageItem to apply the action */
    private EngageItem item;
    /** The screen where this action was triggered */
    private TrackingEnums.ScreenName screen;
    /** Supported action */
    private StateAction stateAction;
    /** Action state */
    private ScheduleState scheduleState;

    /**
     * Build an instance of EngageItemActionSchedule and sets all the params
     * @param item EngageItem which the action will be executed
     * @param stateAction Action to be executed
     * @param screen Screen from where this action is triggered
     * @return A new schedule in the SCHEDULED state
     */
    public static EngageItemActionSchedule buildEngageItemActionSchedule(EngageItem item, StateAction stateAction, TrackingEnums.ScreenName screen) {
        // All four fields are non-transient, so EngageItem and ScreenName must be serializable for
        // a schedule to serialize.
        EngageItemActionSchedule itemActionSchedule = new EngageItemActionSchedule();

        // The arguments are stored as given with no null checks, so any field may be null.
        itemActionSchedule.item = item;
        itemActionSchedule.stateAction = stateAction;
        itemActionSchedule.screen = screen;
        itemActionSchedule.scheduleState = EngageItemActionSchedule.ScheduleState.SCHEDULED;

        return itemActionSchedule;
    }

    public EngageItem getItem() {
        return item;
    }

    public void setItem(EngageItem item) {
        this.item = item;
    }

    public TrackingEnums.ScreenName getScreen() {
        return screen;
    }

    public void setScreen(TrackingEnums.ScreenName screen) {
        this.screen = screen;
    }

    public StateAction getStateAction() {
        return stateAction;
    }

    public void setStateAction(StateAction stateAction) {
        this.stateAction = stateAction;
    }

    public ScheduleState getScheduleState() {
        return scheduleState;
    }

    public void setScheduleState(ScheduleState scheduleState) {
        this.scheduleState = scheduleState;
    }
}
