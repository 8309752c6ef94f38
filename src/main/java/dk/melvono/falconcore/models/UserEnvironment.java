/*
 * Holds the signed-in user's full environment on top of the base user record: the user's teams,
 * channels and other users, plus account and organisation details and usage figures. Fields marked
 * @Expose take part in Gson mapping. The write and read methods copy the same fields to and from a
 * Kryo stream, after the base class's own fields and in one fixed order. getDefaultUserEnvironment
 * supplies one shared placeholder instance whose strings are empty, arrays empty, numbers zero and
 * flags false.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

public class UserEnvironment extends User {
  /**
   * Cached placeholder instance; it stays null until the first getDefaultUserEnvironment call
   * creates it.
   */
  private static UserEnvironment DEFAULT = null;

  /**
   * Used as both the id and the UUID of the placeholder instance, so callers can compare a user's
   * id against this value.
   */
  public static final String DEFAULT_USER_ID = "-1";

  @Expose
  private ContextSwitch contextSwitch;

  @Expose
  private Team[] teams;

  @Expose
  private Channel[] channels;

  @Expose
  private User[] users;

  @Expose
  private String email;

  @Expose
  private String userHash;

  @Expose
  private double lastLogin;

  @Expose
  private String defaultChannelRole;

  @Expose
  private String orgId;

  @Expose
  private String orgName;

  @Expose
  private double orgMentionsCurrentMonth;

  @Expose
  private double orgSoftCap;

  @Expose
  private double orgHardCap;

  @Expose
  private String orgCapStatus;

  @Expose
  private boolean homeSplash;

  public Channel[] getChannels() {
    return channels;
  }

  /**
   * Scans channels in array order and returns the UUID of the first channel whose id equals
   * channelId, or an empty string when none matches. The loop needs channels to be non-null; the
   * placeholder's empty array simply yields "". Example: with channel ids "5" and "7", channelId
   * "7" returns the second channel's UUID, while "9" returns "".
   */
  public String getChannelUuidById(String channelId) {
    String channelUuid = "";
    for (Channel channel : channels) {
      if(channel.getId().equals(channelId)) {
        channelUuid = channel.getUuid();
        break;
      }
    }

    return channelUuid;
  }

  public void setChannels(Channel[] channels) {
    this.channels = channels;
  }

  public ContextSwitch getContextSwitch() {
    return contextSwitch;
  }

  public void setContextSwitch(ContextSwitch contextSwitch) {
    this.contextSwitch = contextSwitch;
  }

  public String getDefaultChannelRole() {
    return defaultChannelRole;
  }

  public void setDefaultChannelRole(String defaultChannelRole) {
    this.defaultChannelRole = defaultChannelRole;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public boolean isHomeSplash() {
    return homeSplash;
  }

  public void setHomeSplash(boolean homeSplash) {
    this.homeSplash = homeSplash;
  }

  public double getLastLogin() {
    return lastLogin;
  }

  public void setLastLogin(double lastLogin) {
    this.lastLogin = lastLogin;
  }

  public String getOrgCapStatus() {
    return orgCapStatus;
  }

  public void setOrgCapStatus(String orgCapStatus) {
    this.orgCapStatus = orgCapStatus;
  }

  public double getOrgHardCap() {
    return orgHardCap;
  }

  public void setOrgHardCap(double orgHardCap) {
    this.orgHardCap = orgHardCap;
  }

  public String getOrgId() {
    return orgId;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public double getOrgMentionsCurrentMonth() {
    return orgMentionsCurrentMonth;
  }

  public void setOrgMentionsCurrentMonth(double orgMentionsCurrentMonth) {
    this.orgMentionsCurrentMonth = orgMentionsCurrentMonth;
  }

  public String getOrgName() {
    return orgName;
  }

  public void setOrgName(String orgName) {
    this.orgName = orgName;
  }

  public double getOrgSoftCap() {
    return orgSoftCap;
  }

  public void setOrgSoftCap(double orgSoftCap) {
    this.orgSoftCap = orgSoftCap;
  }

  public Team[] getTeams() {
    return teams;
  }

  public void setTeams(Team[] teams) {
    this.teams = teams;
  }

  public String getUserHash() {
    return userHash;
  }

  public void setUserHash(String userHash) {
    this.userHash = userHash;
  }

  public User[] getUsers() {
    return users;
  }

  public void setUsers(User[] users) {
    this.users = users;
  }

  /**
   * Appends this class's fields after everything User.write emits, and read must consume them in
   * exactly this order. Adding, removing or reordering a field therefore means changing both
   * methods together, and bytes written before such a change will no longer read back correctly.
   * Each value is preceded by a null marker. Primitives such as lastLogin and homeSplash are boxed
   * here, so they always carry a non-null marker.
   */
  @Override
  public void write(Kryo kryo, Output output) {
    super.write(kryo, output);

    kryo.writeObjectOrNull(output, contextSwitch, ContextSwitch.class);
    kryo.writeObjectOrNull(output, teams, Team[].class);
    kryo.writeObjectOrNull(output, channels, Channel[].class);
    kryo.writeObjectOrNull(output, users, User[].class);
    kryo.writeObjectOrNull(output, email, String.class);
    kryo.writeObjectOrNull(output, userHash, String.class);
    kryo.writeObjectOrNull(output, lastLogin, double.class);
    kryo.writeObjectOrNull(output, defaultChannelRole, String.class);
    kryo.writeObjectOrNull(output, orgId, String.class);
    kryo.writeObjectOrNull(output, orgName, String.class);
    kryo.writeObjectOrNull(output, orgMentionsCurrentMonth, double.class);
    kryo.writeObjectOrNull(output, orgSoftCap, double.class);
    kryo.writeObjectOrNull(output, orgHardCap, double.class);
    kryo.writeObjectOrNull(output, orgCapStatus, String.class);
    kryo.writeObjectOrNull(output, homeSplash, boolean.class);
  }

  /**
   * Mirrors write: super.read runs first, then each field is read in the same sequence. Values for
   * primitive fields are unboxed as they are assigned; a stream produced by write always holds a
   * value for them.
   */
  @Override
  public void read(Kryo kryo, Input input) {
    super.read(kryo, input);

    contextSwitch = kryo.readObjectOrNull(input, ContextSwitch.class);
    teams = kryo.readObjectOrNull(input, Team[].class);
    channels = kryo.readObjectOrNull(input, Channel[].class);
    users = kryo.readObjectOrNull(input, User[].class);
    email = kryo.readObjectOrNull(input, String.class);
    userHash = kryo.readObjectOrNull(input, String.class);
    lastLogin = kryo.readObjectOrNull(input, double.class);
    defaultChannelRole = kryo.readObjectOrNull(input, String.class);
    orgId = kryo.readObjectOrNull(input, String.class);
    orgName = kryo.readObjectOrNull(input, String.class);
    orgMentionsCurrentMonth = kryo.readObjectOrNull(input, double.class);
    orgSoftCap = kryo.readObjectOrNull(input, double.class);
    orgHardCap = kryo.readObjectOrNull(input, double.class);
    orgCapStatus = kryo.readObjectOrNull(input, String.class);
    homeSplash = kryo.readObjectOrNull(input, boolean.class);
  }

  /**
   * Builds the placeholder on the first call and returns that same object on every later call. A
   * setter called on the result therefore changes what every other caller sees. Its id and UUID
   * are DEFAULT_USER_ID and contextSwitch is null.
   */
  public static UserEnvironment getDefaultUserEnvironment() {
    if(DEFAULT == null) {
      UserEnvironment userEnvironment = new UserEnvironment();
      userEnvironment.setId(DEFAULT_USER_ID);
      userEnvironment.setUUID(DEFAULT_USER_ID);
      userEnvironment.setName("");
      userEnvironment.setFirstName("");
      userEnvironment.setLastName("");
      userEnvironment.setIsAdmin(false);
      userEnvironment.setFbId("");
      userEnvironment.setProfilePicture("");
      userEnvironment.setCanAccessContentPool(false);
      userEnvironment.setUseDateFormat(false);
      userEnvironment.setIsShadow(false);
      userEnvironment.setIsTrialOrg(false);
      userEnvironment.setCreatedDate(0);
      userEnvironment.setExpiryDate(0);
      userEnvironment.setContextSwitch(null);
      // Empty arrays rather than null let code such as getChannelUuidById iterate over the
      // placeholder without a null check.
      userEnvironment.setTeams(new Team[] {});
      userEnvironment.setChannels(new Channel[] {});
      userEnvironment.setUsers(new User[]{});
      userEnvironment.setEmail("");
      userEnvironment.setUserHash("");
      userEnvironment.setLastLogin(0);
      userEnvironment.setDefaultChannelRole("");
      userEnvironment.setOrgId("");
      userEnvironment.setOrgName("");
      userEnvironment.setOrgMentionsCurrentMonth(0);
      userEnvironment.setOrgSoftCap(0);
      userEnvironment.setOrgHardCap(0);
      userEnvironment.setOrgCapStatus("");
      userEnvironment.setHomeSplash(false);

      DEFAULT = userEnvironment;
    }

    return DEFAULT;
  }
}
