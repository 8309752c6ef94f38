/*
 * Gson-exposed assignment body carrying a note and one id, stored as teamId when isTeam is set,
 * otherwise as userId.
 */
package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

public class AssignBody {

    @Expose
    public String userId;

    @Expose
    public String teamId;

    @Expose
    public String note;

    public AssignBody(String id, String note, boolean isTeam) {
        this.note = note;
        if (isTeam) {
            teamId = id;
        } else {
            userId = id;
        }
    }

}
