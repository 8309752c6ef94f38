/*
 * Mutable holder of one boolean flag, false until setDidChangeTeam sets it.
 */
package dk.melvono.falconengage.events;

public class OnChangeTeamEvent {

	private boolean didChangeTeam;

	public boolean isDidChangeTeam() {
		return didChangeTeam;
	}

	public void setDidChangeTeam(boolean didChangeTeam) {
		this.didChangeTeam = didChangeTeam;
	}
}
