/*
 * Holds one row of the settings list. The constructor chosen decides the kind of row: a name alone
 * makes a section header, name with action and a selectable flag makes a checkbox option, and name
 * with action, alt text and icon makes a non-selectable option. Icon and background are Integer
 * resource ids, and null means none, which SettingsAdapter checks. A background is set only
 * through setBgResource. isSelected starts false in every constructor.
 */
package dk.melvono.falconengage.ui.adapters.settings;

public class SettingsItem {
	private boolean isSection;
	private String name;
	private boolean isSelectable;
	private boolean isSelected;
	private SettingsItemAction action;
	private String altText;
	private Integer icnResource;
	private Integer bgResource;

	public SettingsItem(String name) {
		isSection = true;
		this.name = name;
	}

	public SettingsItem(String name, SettingsItemAction action, boolean selectable) {
		isSection = false;
		this.name = name;
		this.action = action;
		isSelectable = selectable;
	}

	public SettingsItem(String name, SettingsItemAction action, String altText, Integer icnResource) {
		isSection = false;
		this.name = name;
		this.action = action;
		isSelectable = false;
		this.altText = altText;
		this.icnResource = icnResource;
	}


	public boolean isSection() {
		return isSection;
	}

	public void setSection(boolean section) {
		isSection = section;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SettingsItemAction getAction() {
		return action;
	}

	public void setAction(SettingsItemAction action) {
		this.action = action;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public void setSelectable(boolean selectable) {
		isSelectable = selectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public String getAltText() {
		return altText;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	public Integer getIcnResource() {
		return icnResource;
	}

	public void setIcnResource(Integer icnResource) {
		this.icnResource = icnResource;
	}

	public Integer getBgResource() {
		return bgResource;
	}

	public void setBgResource(Integer bgResource) {
		this.bgResource = bgResource;
	}

	/**
	 * Action tag carried by option rows. Section rows leave it null.
	 */
	public enum SettingsItemAction {
		ONBOARDING,
		LOGOUT,
	}
}
