package dk.melvono.falconengage.events;

/**
 * Carries no data; only its type matters.
 */
public class OnLoggedOutEvent {
    // Just an event indicating that the user logged out.
}
