/*
 * Adds a title, exposed to Gson, to Template and makes it readable through getTitle.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WhatsAppTemplate extends Template implements Serializable {
	@Expose
	private String title;
	/**
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

}
