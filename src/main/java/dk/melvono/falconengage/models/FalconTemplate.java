package dk.melvono.falconengage.models;

import com.google.gson.annotations.Expose;

/**
 * type and transientSource are declared as Object, so Gson fills them with whatever shape the JSON
 * holds: a map, list, string, number or boolean. Callers must check the runtime type before using
 * them.
 */
public class FalconTemplate extends Template {

    @Expose
    private Object type;
    @Expose
    private String subject;
    @Expose
    private Object transientSource;
    @Expose
    private String teamId;
    @Expose
    private String sourceid;

    /**
     * @return the type
     */
    public Object getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(Object type) {
        this.type = type;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the transientSource
     */
    public Object getTransientSource() {
        return transientSource;
    }

    /**
     * @param transientSource the transientSource to set
     */
    public void setTransientSource(Object transientSource) {
        this.transientSource = transientSource;
    }

    /**
     * @return the teamId
     */
    public String getTeamId() {
        return teamId;
    }

    /**
     * @param teamId the teamId to set
     */
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * @return the sourceid
     */
    public String getSourceid() {
        return sourceid;
    }

    /**
     * @param sourceid the sourceid to set
     */
    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }
}
