/*
 * Plain holder with public type and text fields, both exposed to Gson.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

public class WhatsappMessage {
	@Expose
	public String type;

	@Expose
	public String text;
}
