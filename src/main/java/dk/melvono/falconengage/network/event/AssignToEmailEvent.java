package dk.melvono.falconengage.network.event;

/**
 * Posted when an item has been forwarded by e-mail.
 */
public class AssignToEmailEvent {
}
