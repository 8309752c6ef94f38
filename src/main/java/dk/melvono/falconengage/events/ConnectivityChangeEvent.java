/*
 * Carries one flag, fixed at construction, telling subscribers whether the network is now
 * reachable.
 */
package dk.melvono.falconengage.events;

/**
 * Posted when the connection to the network is lost or comes back.
 */
public class ConnectivityChangeEvent {

	private final boolean connected;

	public ConnectivityChangeEvent(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}
}
