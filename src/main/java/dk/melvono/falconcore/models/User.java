/*
 * Keeps a user's identity, permission flags and two numeric dates, with getters and setters that
 * are plain field access. The only logic is the Kryo pair write and read, which store fourteen
 * values in one sequence and must mirror each other exactly. The stream continues past the last of
 * them, so a subclass's own values can only follow once this class's read has consumed all
 * fourteen.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

/**
 * A user of the organisation, parsed from the user endpoint with plain Gson, so the field names are
 * the JSON keys. UserEnvironment extends it and writes its own Kryo fields after these.
 */
public class User implements KryoSerializable {
    @Expose
    private String id;
    @Expose
    private String uuid;
    @Expose
    private String name;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    /**
     * This is a primitive boolean, so it is false when the JSON has no such key or when the object
     * is built in code.
     */
    @Expose
    private boolean isAdmin;
    @Expose
    private String fbId;
    @Expose
    private String profilePicture;
    @Expose
    private boolean canAccessContentPool;
    @Expose
    private boolean useDateFormat;
    @Expose
    private boolean isShadow;
    @Expose
    private boolean isTrialOrg;
    /**
     * Stored as a double so any JSON number fits; it is 0 when the key is missing.
     */
    @Expose
    private double createdDate;
    @Expose
    private double expiryDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The getter and setter spell UUID in capitals, but the field, and so the JSON key, is uuid.
     */
    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public boolean isCanAccessContentPool() {
        return canAccessContentPool;
    }

    public void setCanAccessContentPool(boolean canAccessContentPool) {
        this.canAccessContentPool = canAccessContentPool;
    }

    public boolean isUseDateFormat() {
        return useDateFormat;
    }

    public void setUseDateFormat(boolean useDateFormat) {
        this.useDateFormat = useDateFormat;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public void setIsShadow(boolean isShadow) {
        this.isShadow = isShadow;
    }

    public boolean isTrialOrg() {
        return isTrialOrg;
    }

    public void setIsTrialOrg(boolean isTrialOrg) {
        this.isTrialOrg = isTrialOrg;
    }

    public double getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(double createdDate) {
        this.createdDate = createdDate;
    }

    public double getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(double expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Fields are stored by position in this order, and read must take them in the same order.
     * UserEnvironment appends its fields after these.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        // Changing the order, the count or a type of the values written here makes data written
        // before unreadable, unless read changes the same way.
        kryo.writeObjectOrNull(output, id, String.class);
        kryo.writeObjectOrNull(output, uuid, String.class);
        kryo.writeObjectOrNull(output, name, String.class);
        kryo.writeObjectOrNull(output, firstName, String.class);
        kryo.writeObjectOrNull(output, lastName, String.class);
        // The primitive is boxed into a Boolean before it is written, so a null is never written
        // for it.
        kryo.writeObjectOrNull(output, isAdmin, boolean.class);
        kryo.writeObjectOrNull(output, fbId, String.class);
        kryo.writeObjectOrNull(output, profilePicture, String.class);
        kryo.writeObjectOrNull(output, canAccessContentPool, boolean.class);
        kryo.writeObjectOrNull(output, useDateFormat, boolean.class);
        kryo.writeObjectOrNull(output, isShadow, boolean.class);
        kryo.writeObjectOrNull(output, isTrialOrg, boolean.class);
        // Doubles are written in full, so the dates read back with exactly the value written.
        kryo.writeObjectOrNull(output, createdDate, double.class);
        kryo.writeObjectOrNull(output, expiryDate, double.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        id = kryo.readObjectOrNull(input, String.class);
        uuid = kryo.readObjectOrNull(input, String.class);
        name = kryo.readObjectOrNull(input, String.class);
        firstName = kryo.readObjectOrNull(input, String.class);
        lastName = kryo.readObjectOrNull(input, String.class);
        // readObjectOrNull returns a boxed Boolean that is unboxed into the field. A null at this
        // position would throw NullPointerException, but data from write never holds one.
        isAdmin = kryo.readObjectOrNull(input, boolean.class);
        fbId = kryo.readObjectOrNull(input, String.class);
        profilePicture = kryo.readObjectOrNull(input, String.class);
        canAccessContentPool = kryo.readObjectOrNull(input, boolean.class);
        useDateFormat = kryo.readObjectOrNull(input, boolean.class);
        isShadow = kryo.readObjectOrNull(input, boolean.class);
        isTrialOrg = kryo.readObjectOrNull(input, boolean.class);
        // createdDate and expiryDate are the last values of this class, so a subclass's read must
        // call this first and read its own values afterwards.
        createdDate = kryo.readObjectOrNull(input, double.class);
        expiryDate = kryo.readObjectOrNull(input, double.class);
    }
}
