/*
 * Gson-mapped holder for a server error reply's status and error strings.
 */
package dk.melvono.falconcore.network.model;

import com.google.gson.annotations.SerializedName;

public class ApiError {
	@SerializedName("status")
	public String status;
	@SerializedName("error")
	public String error;
}
