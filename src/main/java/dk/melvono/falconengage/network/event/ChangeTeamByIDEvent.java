package dk.melvono.falconengage.network.event;

/**
 * Answer of the admin context switch; its arrival is all that subscribers use.
 */
public class ChangeTeamByIDEvent {
}
