/*
 * Describes one channel as a flat set of strings, flags and nested models (albums, permissions,
 * assignees, campaign tracking mappings) that Gson reads through @Expose and that Kryo stores
 * through write and read. Every field is written with writeObjectOrNull in one fixed order, which
 * is not the declaration order, and read restores them in that same order. The accessors do no
 * validation or copying, so arrays and nested objects are shared with whoever set or got them.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

public class Channel implements KryoSerializable {
    @Expose
    private Album[] albums;
    @Expose
    private Assignable assignable;
    @Expose
    private Permissions permissions;
    @Expose
    private String id;
    @Expose
    private String permalink;
    @Expose
    private String name;
    @Expose
    private String fans;
    @Expose
    private String username;
    @Expose
    private String platformId;
    @Expose
    private String type;
    @Expose
    private String uuid;
    /**
     * online and the other boolean fields default to false until set or read.
     */
    @Expose
    private boolean online;
    @Expose
    private String profileName;
    @Expose
    private String profileImageURL;
    @Expose
    private boolean added;
    @Expose
    private String addedDate;
    @Expose
    private String lastAddedDate;
    @Expose
    private String flywayDomain;
    @Expose
    private boolean campaignTrackingEnabled;
    @Expose
    private CampaignTrackingMapping[] campaignTrackingMappings;
    @Expose
    private String campaignTrackingTemplateId;
    @Expose
    private String instagramPicture;
    @Expose
    private boolean customizedTemplate;
    @Expose
    private boolean contentPoolAllowed;

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits an element edits this
     * Channel's album.
     */
    public Album[] getAlbums() {
        return albums;
    }

    public void setAlbums(Album[] albums) {
        this.albums = albums;
    }

    /**
     * Returns the same Assignable instance that was set or read, so changes made through it are
     * seen by this Channel.
     */
    public Assignable getAssignable() {
        return assignable;
    }

    public void setAssignable(Assignable assignable) {
        this.assignable = assignable;
    }

    public boolean isCampaignTrackingEnabled() {
        return campaignTrackingEnabled;
    }

    public void setCampaignTrackingEnabled(boolean campaignTrackingEnabled) {
        this.campaignTrackingEnabled = campaignTrackingEnabled;
    }

    /**
     * The returned array is the one held here; replacing an element changes what write will store
     * next.
     */
    public CampaignTrackingMapping[] getCampaignTrackingMappings() {
        return campaignTrackingMappings;
    }

    public void setCampaignTrackingMappings(CampaignTrackingMapping[] campaignTrackingMappings) {
        this.campaignTrackingMappings = campaignTrackingMappings;
    }

    public String getCampaignTrackingTemplateId() {
        return campaignTrackingTemplateId;
    }

    public void setCampaignTrackingTemplateId(String campaignTrackingTemplateId) {
        this.campaignTrackingTemplateId = campaignTrackingTemplateId;
    }

    public boolean isContentPoolAllowed() {
        return contentPoolAllowed;
    }

    public void setContentPoolAllowed(boolean contentPoolAllowed) {
        this.contentPoolAllowed = contentPoolAllowed;
    }

    public boolean isCustomizedTemplate() {
        return customizedTemplate;
    }

    public void setCustomizedTemplate(boolean customizedTemplate) {
        this.customizedTemplate = customizedTemplate;
    }

    /**
     * fans is kept as a String as received, so any numeric use must parse it.
     */
    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getFlywayDomain() {
        return flywayDomain;
    }

    public void setFlywayDomain(String flywayDomain) {
        this.flywayDomain = flywayDomain;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getInstagramPicture() {
        return instagramPicture;
    }

    public void setInstagramPicture(String instagramPicture) {
        this.instagramPicture = instagramPicture;
    }

    public String getLastAddedDate() {
        return lastAddedDate;
    }

    public void setLastAddedDate(String lastAddedDate) {
        this.lastAddedDate = lastAddedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Writes all 24 fields in a fixed sequence, each preceded by Kryo's null marker. read depends
     * on this exact sequence, so a new field must be added at the same position in both methods,
     * and data written under an older sequence will not read back into the right fields.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        // Identity and naming strings come first: id, uuid, name, username, type.
        kryo.writeObjectOrNull(output, id, String.class);
        kryo.writeObjectOrNull(output, uuid, String.class);
        kryo.writeObjectOrNull(output, name, String.class);
        kryo.writeObjectOrNull(output, username, String.class);
        kryo.writeObjectOrNull(output, type, String.class);
        // Permissions is written as a nested object with its declared class, so no class tag is
        // stored and read must ask for the same class.
        kryo.writeObjectOrNull(output, permissions, Permissions.class);
        kryo.writeObjectOrNull(output, platformId, String.class);
        kryo.writeObjectOrNull(output, fans, String.class);
        // The primitive online is boxed to Boolean here, so it is never null and only the marker
        // and the value are written; the same holds for the other four boolean fields.
        kryo.writeObjectOrNull(output, online, boolean.class);
        kryo.writeObjectOrNull(output, profileName, String.class);
        kryo.writeObjectOrNull(output, profileImageURL, String.class);
        kryo.writeObjectOrNull(output, instagramPicture, String.class);
        kryo.writeObjectOrNull(output, campaignTrackingEnabled, boolean.class);
        // The mappings array is stored as a whole; the null marker keeps a null array distinct
        // from an empty one.
        kryo.writeObjectOrNull(output, campaignTrackingMappings, CampaignTrackingMapping[].class);
        kryo.writeObjectOrNull(output, campaignTrackingTemplateId, String.class);
        kryo.writeObjectOrNull(output, albums, Album[].class);
        // Assignable writes its own teams and users through its write method, nested inside this
        // Channel's record.
        kryo.writeObjectOrNull(output, assignable, Assignable.class);
        kryo.writeObjectOrNull(output, permalink, String.class);
        kryo.writeObjectOrNull(output, added, boolean.class);
        kryo.writeObjectOrNull(output, addedDate, String.class);
        kryo.writeObjectOrNull(output, lastAddedDate, String.class);
        // The last three fields close the record; nothing marks its end, so any trailing field
        // added here needs a matching read at the end of read.
        kryo.writeObjectOrNull(output, customizedTemplate, boolean.class);
        kryo.writeObjectOrNull(output, flywayDomain, String.class);
        kryo.writeObjectOrNull(output, contentPoolAllowed, boolean.class);
    }

    /**
     * Restores fields in the order write produced them; each readObjectOrNull consumes exactly
     * what the matching write emitted, so one mismatch misaligns every later field.
     */
    @Override
    public void read(Kryo kryo, Input input) {
        id = kryo.readObjectOrNull(input, String.class);
        uuid = kryo.readObjectOrNull(input, String.class);
        name = kryo.readObjectOrNull(input, String.class);
        username = kryo.readObjectOrNull(input, String.class);
        type = kryo.readObjectOrNull(input, String.class);
        permissions = kryo.readObjectOrNull(input, Permissions.class);
        platformId = kryo.readObjectOrNull(input, String.class);
        fans = kryo.readObjectOrNull(input, String.class);
        // readObjectOrNull returns a Boolean that is unboxed into the primitive field; write never
        // stores null for it, so the unboxing gets a value for data this class wrote.
        online = kryo.readObjectOrNull(input, boolean.class);
        profileName = kryo.readObjectOrNull(input, String.class);
        profileImageURL = kryo.readObjectOrNull(input, String.class);
        instagramPicture = kryo.readObjectOrNull(input, String.class);
        campaignTrackingEnabled = kryo.readObjectOrNull(input, boolean.class);
        campaignTrackingMappings = kryo.readObjectOrNull(input, CampaignTrackingMapping[].class);
        campaignTrackingTemplateId = kryo.readObjectOrNull(input, String.class);
        albums = kryo.readObjectOrNull(input, Album[].class);
        // Kryo creates the Assignable, which then fills teams and users through its own read.
        assignable = kryo.readObjectOrNull(input, Assignable.class);
        permalink = kryo.readObjectOrNull(input, String.class);
        added = kryo.readObjectOrNull(input, boolean.class);
        addedDate = kryo.readObjectOrNull(input, String.class);
        lastAddedDate = kryo.readObjectOrNull(input, String.class);
        customizedTemplate = kryo.readObjectOrNull(input, boolean.class);
        flywayDomain = kryo.readObjectOrNull(input, String.class);
        contentPoolAllowed = kryo.readObjectOrNull(input, boolean.class);
    }
}
