/*
 * Mutable holder pairing a chosen template with the engage item it is for; both start null and are
 * set independently.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Template;

public class OnTemplateChosenEvent {

	private Template chosenTemplate;
	private EngageItem engageItem;

	public Template getChosenTemplate() {
		return chosenTemplate;
	}

	public void setChosenTemplate(Template chosenTemplate) {
		this.chosenTemplate = chosenTemplate;
	}

	public EngageItem getEngageItem() {
		return engageItem;
	}

	public void setEngageItem(EngageItem engageItem) {
		this.engageItem = engageItem;
	}
}
