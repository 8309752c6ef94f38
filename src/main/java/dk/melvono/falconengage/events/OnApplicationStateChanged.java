/*
 * Immutable wrapper for a foreground or background state; the private constructor means instances
 * come only from the two factories, inBackground and inForeground.
 */
package dk.melvono.falconengage.events;

public class OnApplicationStateChanged {
	public enum State {
		IN_FOREGROUND, IN_BACKGROUND
	}

	private final State mState;

	public static OnApplicationStateChanged inBackground() {
		return new OnApplicationStateChanged(State.IN_BACKGROUND);
	}

	public static OnApplicationStateChanged inForeground() {
		return new OnApplicationStateChanged(State.IN_FOREGROUND);
	}

	private OnApplicationStateChanged(State inState) {
		mState = inState;
	}

	public State getState() {
		return mState;
	}
}
