/*
 * An event holding one mutable flag about whether the organisation changed. No constructor takes
 * it, so it is set through the setter.
 */
package dk.melvono.falconengage.events;

public class OnAssumeUserEvent {

	/**
	 * Stays false until setDidChangeOrganization is called.
	 */
	private boolean didChangeOrganization;

	public boolean isDidChangeOrganization() {
		return didChangeOrganization;
	}

	public void setDidChangeOrganization(boolean didChangeOrganization) {
		this.didChangeOrganization = didChangeOrganization;
	}
}
