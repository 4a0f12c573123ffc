/*
 * Holds one user's profile and fills it from the server's JSON, given either as a JSONObject or as
 * JSON text that is parsed first. Parsing reads each known key into a field and converts
 * enum-valued keys by constant name. It recurses into nested profiles for associated users and
 * guest drivers, and stops at the first error while keeping the fields it has already set. Getters
 * for free-text fields pass the stored value through TextHelper.decodeUrl, and the name helpers
 * choose between the public display name and first plus last name. Equality and hash code depend
 * on the user id alone.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.utils.TextHelper;
import com.melriro.telematics.views.BaseAvatarImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import shared.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile, parsed from the server's JSON.
 */
public class UserProfile implements Serializable, BaseAvatarImageView.AvatarItem {

	/**
	 * Declared explicitly so the serialized form's version does not depend on a computed value;
	 * changing it makes profiles serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 0L;

    /**
     * getCanonicalName returns null for classes without a canonical name, so getName is the
     * fallback; either way the key is the class name as a string.
     */
    public static final String EXTRA_PROFILE = UserProfile.class.getCanonicalName() != null ?
            UserProfile.class.getCanonicalName() : UserProfile.class.getName();

    private static final String CUSTOM_FIELDS = "customFields";
	public static final String DISPLAY_NAME = "publicDisplayName";
    private static final String SCORING_TYPE = "scoringType";
    private static String USE_INITIALS = "useInitials";
    private static final String ACCOUNT = "account";
    private static final String ACCOUNTID = "accountId";
    public static final String POSTAL_CODE = "postalcode";
    public static final String LAST_NAME = "lastName";
    public static final String FIRST_NAME= "firstName";
    public static final String EMAIL = "email";
    public static final String ACTIVATED = "activated";

    private static final String ROLE_NAMES = "roleNames";
    private static final String CITY = "city";
    private static final String SUBDIVISION = "subdivision";
    private static final String SELF_DESCRIPTION = "selfDescription";
    private static final String ENROLLMENT_TYPE = "enrollmentModelType";
    private static final String FACEBOOK_INFO = "facebookInfo";
    private static final String DATA_COLLECTION_TYPE = "dataCollectionType";
    private static final String DRIVER_TYPE = "driverType";
    private static final String DATE_FORMAT = "yyyy-MM";
    private static final String ACCOUNT_ROLE = "accountRole";
    private static final String ACTIVATION_ID = "activationId";
    private static final String SHARED_INFORMATION = "sharedInformation";
    private static final String SHARED_USER_PROFILE = "shareUserProfile";
    private static final String USER_ROLE = "userRole";
    private static final String USER_ID = "userId";
    private static final String ASSOCIATED_USERS = "associatedUsers";
    private static final String DRIVER_PASSENGER_DETECTION_STATUS = "driverPassengerStatus";
    private static final String GUEST_DRIVERS = "guestDrivers";
    private static final String FLEET_DRIVER = "fleetDriver";
    private static final String ENROLLMENT_COMPLETE = "enrollmentComplete";
    private static final String ACTIVE = "active";
    private static final String STATUS_MESSAGE = "statusMessage";
    private static final String AUTH_TOKEN = "authToken";

    private String firstName;
    private String lastName;
    private String userId;
    private String accountId;
    private String address1;
    private String address2;
    private String city;
    private String subdivision;
    private String country;
    private String avatar;
    private String postalcode;
    private String phoneNumber;
    private String dateOfBirth;
    private String gender;
    private String phone;

    private String email;
    private String facebookInfo;
    private String publicDisplayName;
    private boolean activated;
    private String selfDescription;
    private boolean shareUserProfile;
    private ProfileData sharedInformation;
    private List<UserProfile> associatedUsers;
    private List<UserProfile> guestDrivers;
    private boolean fleetDriver;
    private boolean enrollmentComplete;
    /**
     * An account the program has closed or suspended is not active; statusMessage then says why.
     */
    private boolean active = true;
    private String statusMessage;
    private String authToken;

    /**
     * These defaults stay in place when the JSON lacks the key or parsing stops before it;
     * driverType has no default, so it stays null in those cases.
     */
    private DATA_COLLECTION_TYPE_ENUM dataCollectionType = DATA_COLLECTION_TYPE_ENUM.UNKNOWN;
    private SCORING_TYPE_ENUM scoringType = SCORING_TYPE_ENUM.UNKNOWN;
    private ENROLLMENT_TYPE_ENUM enrollment_type = ENROLLMENT_TYPE_ENUM.UNKNOWN;
    private DRIVER_PASSENGER_DETECTION_STATUS_ENUM driver_passenger_detection_status = DRIVER_PASSENGER_DETECTION_STATUS_ENUM.NOT_SET;
    private DRIVER_TYPE_ENUM driverType;
    private String accountRole;
    public List<CustomField> customFields;
    private PaticipantStatus personalLeaderboardStatus;
    private String activationId;

    /**
     * Derived during parsing from accountRole; only an exact "OWNER" makes it true.
     */
    private boolean isUserPrimary = false;
    /**
     * Derived during parsing from the first entry of userRole.roleNames only.
     */
    private boolean isSecondaryDriver = false;
	private boolean firstLogon;

    /**
     * Instantiates a new user profile without a user id.
     *
     * @param firstName         the first name
     * @param lastName          the last name
     * @param publicDisplayName the public display name
     * @param email             the email
     * @param activated         the activated
     * @param avatar            the avatar
     */
    public UserProfile(String firstName, String lastName, String publicDisplayName, String email,
                       boolean activated, String avatar) {
        // The user id stays null, so hasUserId is false and, by equals, this profile equals any
        // other profile whose id is also null.
        this(null, firstName, lastName, publicDisplayName, email, activated, avatar);
    }


    /**
     * Sets only the given fields; everything else keeps its declared default, such as active true
     * and the enum fields UNKNOWN or NOT_SET.
     */
    public UserProfile(String userId, String firstName, String lastName, String publicDisplayName, String email,
                       boolean activated, String avatar) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.publicDisplayName = publicDisplayName;
        this.email = email;
        this.activated = activated;
        this.avatar = avatar;
    }

    /* package */ UserProfile() {
    }

    /**
     * Parses a profile from its JSON object.
     *
     * @param jProfile the profile JSON
     */
    public UserProfile(JSONObject jProfile) {
        // A JSONException or an unknown enum value during parsing is logged, not thrown, so
        // malformed JSON yields a partly filled profile instead of a failure.
        parseJson(jProfile);
    }

    /**
     * isNull is true both for an absent key and for a JSON null, so both give null here; any other
     * value comes back as text, so a number 42 becomes "42".
     */
    private String optionalString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /**
     * Parses a profile from its JSON string.
     *
     * @param profile the JSON string
     */
    public UserProfile(String profile) {
        // A null string leaves every field at its declared default instead of throwing.
        if (profile == null)
            return;
        try {
            JSONObject jProfile = new JSONObject(profile);
            parseJson(jProfile);
        } catch (JSONException e) {
            // Text that is not a JSON object only gets logged, and the profile keeps its defaults.
            Log.e("Profile", "couldn't parse JSON data", e);
        }
    }

    private void parseJson(JSONObject jProfile) {
        // Fields are read in the order below, and the catch sits outside them all, so a failure
        // partway leaves earlier fields set and later ones at their defaults; moving a line
        // changes which fields survive a bad value.
        try {
            userId = optionalString(jProfile, USER_ID);
            firstName = optionalString(jProfile, FIRST_NAME);
            lastName = optionalString(jProfile, LAST_NAME);
            postalcode = optionalString(jProfile, POSTAL_CODE);
            email = optionalString(jProfile, EMAIL);
            avatar = optionalString(jProfile, "avatar");
            // Set to true for every parsed profile, whatever the JSON holds.
            activated = true;
            publicDisplayName = optionalString(jProfile, DISPLAY_NAME);
            if (publicDisplayName == null) {
                publicDisplayName = optionalString(jProfile, DISPLAY_NAME);
            }
            accountRole = optionalString(jProfile, ACCOUNT_ROLE);
            isUserPrimary = StringUtils.equals(accountRole, "OWNER");

            gender = optionalString(jProfile, "gender");
            // The JSON key "phone" fills phoneNumber, which getPhoneNumber returns; the field
            // named phone is not assigned here.
            phoneNumber = optionalString(jProfile, "phone");
            dateOfBirth = optionalString(jProfile, "dateOfBirth");
			
            city = optionalString(jProfile, "city");
            subdivision = optionalString(jProfile, "subdivision");
            // The presence check keeps null away from valueOf. A present value must match a
            // constant name exactly, including case; for example "COMMUTER" gives COMMUTER. Any
            // other value ends parsing like a JSONException.
            if (optionalString(jProfile, DRIVER_TYPE) != null) {
                driverType = DRIVER_TYPE_ENUM.valueOf(jProfile.getString(DRIVER_TYPE));
            }
            if (optionalString(jProfile, DATA_COLLECTION_TYPE) != null) {
                dataCollectionType = DATA_COLLECTION_TYPE_ENUM.valueOf(jProfile.getString(DATA_COLLECTION_TYPE));
            }
            if (optionalString(jProfile, ENROLLMENT_TYPE) != null) {
                enrollment_type = ENROLLMENT_TYPE_ENUM.valueOf(jProfile.getString(ENROLLMENT_TYPE));
            }
            if (optionalString(jProfile, DRIVER_PASSENGER_DETECTION_STATUS) != null) {
                driver_passenger_detection_status = DRIVER_PASSENGER_DETECTION_STATUS_ENUM.valueOf(jProfile.getString(DRIVER_PASSENGER_DETECTION_STATUS));
            }
            if (optionalString(jProfile, SCORING_TYPE) != null) {
                scoringType = SCORING_TYPE_ENUM.valueOf(jProfile.getString(SCORING_TYPE));
            }
            facebookInfo = optionalString(jProfile, FACEBOOK_INFO);
            selfDescription = optionalString(jProfile, SELF_DESCRIPTION);
            if (!jProfile.isNull(SHARED_USER_PROFILE)) {
                // getBoolean throws a JSONException for a value it cannot read as a boolean, which
                // ends parsing for all the fields after this one.
                shareUserProfile = jProfile.getBoolean(SHARED_USER_PROFILE);
            }
            if (!jProfile.isNull(SHARED_INFORMATION)) {
                sharedInformation = new ProfileData(jProfile.getJSONObject(SHARED_INFORMATION));
            }

            if (!jProfile.isNull(USER_ROLE)) {
                // userRole must be an object holding a roleNames array, or a JSONException ends
                // parsing here.
                JSONArray roleArray = jProfile.getJSONObject(USER_ROLE).getJSONArray(ROLE_NAMES);
                // Only index 0 is checked, so ["ROLE_OPERATOR", "X"] marks a secondary driver and
                // ["X", "ROLE_OPERATOR"] does not; an empty array leaves it false.
                if (roleArray != null && roleArray.length() > 0)
                    isSecondaryDriver = StringUtils.equals(roleArray.getString(0), "ROLE_OPERATOR");
            }
            if (!jProfile.isNull(ASSOCIATED_USERS)) {
                // An empty JSON array gives an empty list, while an absent or null key leaves the
                // list null.
                associatedUsers = new ArrayList<>();
                JSONArray associatedArray = jProfile.getJSONArray(ASSOCIATED_USERS);
                for (int i = 0; i < associatedArray.length(); i++) {
                    JSONObject associatedUserJson = associatedArray.getJSONObject(i);
                    // Each nested profile catches and logs its own errors, so one bad nested
                    // profile does not stop this one; an entry that is not an object makes
                    // getJSONObject throw and does stop it.
                    UserProfile associatedUser = new UserProfile(associatedUserJson);
                    associatedUsers.add(associatedUser);
                }
            }

            // If the account key is absent, accountId keeps its current value, which is null for a
            // newly built profile.
            if (!jProfile.isNull(ACCOUNT)) {
                JSONObject account = jProfile.getJSONObject(ACCOUNT);
                if (!account.isNull(ACCOUNTID)) {
                    accountId = account.getString(ACCOUNTID);
                } else
                    accountId = null;
            }
            if (!jProfile.isNull(CUSTOM_FIELDS)) {
                // A number or boolean value is kept as its text and a JSON null as null. Their
                // order follows the JSON object's key iteration.
                customFields = new ArrayList<>();
                // An empty object gives an empty list, not null.
                JSONObject jCustomFileds = jProfile.getJSONObject(CUSTOM_FIELDS);
                Iterator<String> keys = jCustomFileds.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    CustomField customField = new CustomField(key, optionalString(jCustomFileds, key));
                    customFields.add(customField);
                }
            }
            activationId = optionalString(jProfile, ACTIVATION_ID);
            // These opt calls never throw; they are reached only if every earlier step succeeded.
            fleetDriver = jProfile.optBoolean(FLEET_DRIVER, false);
            enrollmentComplete = jProfile.optBoolean(ENROLLMENT_COMPLETE, false);
            // A missing key keeps the profile active, so only an explicit false marks it inactive.
            active = jProfile.optBoolean(ACTIVE, true);
            statusMessage = optionalString(jProfile, STATUS_MESSAGE);
            authToken = optionalString(jProfile, AUTH_TOKEN);
            if (!jProfile.isNull(GUEST_DRIVERS)) {
                // Parsed like associatedUsers: null when the key is absent, else one profile per
                // entry.
                guestDrivers = new ArrayList<>();
                JSONArray guestArray = jProfile.getJSONArray(GUEST_DRIVERS);
                for (int i = 0; i < guestArray.length(); i++) {
                    guestDrivers.add(new UserProfile(guestArray.getJSONObject(i)));
                }
            }

        } catch (JSONException | IllegalArgumentException e) {
            Log.e("Profile", "couldn't parse JSON data", e);
        }

    }

    public String getSelfDescription() {
        // The field holds the text as received or as given to the setter, and each read passes it
        // through TextHelper.decodeUrl.
        return TextHelper.decodeUrl(selfDescription);
    }

    public ProfileData getSharedInformation() {
        return sharedInformation;
    }

    public String getSubdivision() {
        return TextHelper.decodeUrl(subdivision);

    }

    public String getUserId() {
        return userId;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isDetectionEnabled() {
        // True only for DETECTION; the NOT_SET default and TRAINING both give false.
        return driver_passenger_detection_status != null && driver_passenger_detection_status == DRIVER_PASSENGER_DETECTION_STATUS_ENUM.DETECTION;
    }

    public boolean isSecondaryDriver() {
        return isSecondaryDriver;
    }

    public boolean isShareUserProfile() {
        return shareUserProfile;
    }

    public boolean isTraining() {
        return driver_passenger_detection_status != null && driver_passenger_detection_status == DRIVER_PASSENGER_DETECTION_STATUS_ENUM.TRAINING;
    }

    public boolean isUserPrimary() {
        return isUserPrimary;
    }

    public boolean hasUserId() {
        // An empty string counts as having no id here, although equals still compares "" as an id.
        return userId != null && !userId.isEmpty();
    }

    /**
     * Prefetches the avatar image, bypassing the memory and disk caches.
     */
    public void loadAvatar(Context context) {
        if (!StringUtils.isEmpty(avatar)) {
            RequestCreator requestCreator = Picasso.with(context).load(avatar);
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
            // fetch starts the request without a target and returns at once; nothing here waits
            // for it or reports its result.
            requestCreator.fetch();
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDriverType(DRIVER_TYPE_ENUM driverType) {
        this.driverType = driverType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookInfo(String facebookInfo) {
        this.facebookInfo = facebookInfo;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setPublicDisplayName(String publicDisplayName) {
        this.publicDisplayName = publicDisplayName;
    }

    public void setSelfDescription(String selfDescription) {
        this.selfDescription = selfDescription;
    }

    public void setShareUserProfile(boolean shareUserProfile) {
        this.shareUserProfile = shareUserProfile;
    }

    public void setSubdivision(String subdivision) {
        this.subdivision = subdivision;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getInitials(Context context) {
        // Recomputed on every call, so it follows the current names and configuration.
        return computeInitials(context);
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountRole() {
        return accountRole;
    }

    public String getActivationId() {
        return activationId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Compares exact classes, so an instance of a subclass never equals a plain UserProfile.
        if (obj == null || UserProfile.class != obj.getClass())
            return false;

        UserProfile profile = (UserProfile) obj;
        // Only userId is compared, so two profiles with the same id but different names are equal,
        // and two profiles without ids are equal too.
        return this.userId != null ? this.userId.equals(profile.userId) : profile.userId == null;
    }

    public List<UserProfile> getAssociatedUsers() {
        return associatedUsers;
    }

    /**
     * The guest drivers the account holder has invited, or null when the profile lists none.
     */
    public List<UserProfile> getGuestDrivers() {
        return guestDrivers;
    }

    /**
     * A driver of a fleet account, who drives the fleet's vehicles rather than their own.
     */
    public boolean isFleetDriver() {
        return fleetDriver;
    }

    /**
     * Whether a flexible enrollment has been completed (vehicles and drivers registered).
     */
    public boolean isEnrollmentComplete() {
        return enrollmentComplete;
    }

    public boolean isActive() {
        return active;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * The token some portal services take as an "authToken" parameter; null when the profile
     * carries none.
     */
    public String getAuthToken() {
        return authToken;
    }

    public String getCity() {
        return TextHelper.decodeUrl(city);
    }

    public DATA_COLLECTION_TYPE_ENUM getDataCollectionType() {
        return dataCollectionType;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every profile without an id hashes to
        // 0.
        return this.userId != null ? this.userId.hashCode() : 0;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDisplayName() {
        // A null display name gives "" and the decoder is not called.
        return publicDisplayName == null ? "" : TextHelper.decodeUrl(publicDisplayName);
    }

    public String getFormattedName(Context context) {
        // Uses the public display name when ProfileSettingsHelper reports availability for this
        // context, otherwise first plus last name, then passes the chosen text through
        // TextHelper.decodeUrl.
        return TextHelper.decodeUrl(ProfileSettingsHelper.getInstance().isAvailable(context) ? getDisplayLabel() : getFullName());
    }

    public DRIVER_TYPE_ENUM getDriverType() {
        return driverType;
    }

    public String getEmail() {
        return email;
    }

    public ENROLLMENT_TYPE_ENUM getEnrollmentType() {
        return enrollment_type;
    }

    public String getFacebookInfo() {
        return TextHelper.decodeUrl(facebookInfo);
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public String getFullName() {
        // Both names are required, so first "Ann" with a null last name gives "" rather than
        // "Ann".
        return firstName != null && lastName != null ? firstName + " " + lastName : "";
    }

    public String getGender() {
        return gender;
    }

    public String computeInitials(Context context) {
        StringBuilder initials = new StringBuilder();

        // With self-activation on and a display name that is not blank once decoded, initials come
        // from at most the first two space-separated words, so "Mary Ann Smith" gives "MA".
        // Otherwise they come from the first and last names, so "Ann"/"Lee" gives "AL". A missing
        // name is skipped, and "" is returned when neither is set.
        String displayName = getDisplayName().trim();
        if (AppConfig.getInstance(context).isSelfActivationEnabled() && displayName.length() > 0) {
            // After trim the text has no leading space, and the " +" pattern treats runs of spaces
            // as one separator, so each part is non-empty and charAt(0) cannot fail.
            String[] displayNameParts = displayName.split(" +");
            for (int i = 0; i < Math.min(displayNameParts.length, 2); i++) {
                // Letters are kept in their original case, so "mary ann" gives "ma".
                initials.append(displayNameParts[i].charAt(0));
            }
        } else {

            if (firstName != null && firstName.length() > 0) {
                initials.append(firstName.charAt(0));
            }

            if (lastName != null && lastName.length() > 0) {
                initials.append(lastName.charAt(0));
            }

        }

        return initials.toString();
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public PaticipantStatus getPersonalLeaderboardStatus() {
        return personalLeaderboardStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public String getDisplayLabel() {
        return buildDisplayLabel(false);
    }

    public String buildDisplayLabel(boolean useFullNameAsDefault) {
        // With the flag set and no display name, the decoded full name is returned, which is "" if
        // either name is missing.
        if (useFullNameAsDefault && (publicDisplayName == null || publicDisplayName.equals(""))) {
            return TextHelper.decodeUrl(getFullName());
        }
        // Without the flag, a missing or empty display name gives "" and never falls back to the
        // full name.
        return publicDisplayName == null || publicDisplayName.equals("") ? "" : TextHelper.decodeUrl(publicDisplayName);
    }

    public SCORING_TYPE_ENUM getScoringType() {
        return scoringType;
    }

    public enum Gender {
        UNSPECIFIED,
        MALE,
        FEMALE;

        /**
         * Matches the exact lowercase strings from getServerValue, so "Male" or null gives
         * UNSPECIFIED.
         */
        public static Gender fromServerValue(String value) {
            for (Gender g : Gender.values()) {
                if (g.getServerValue().equals(value))
                    return g;
            }
            return UNSPECIFIED;
        }

        public String getLocalizedName(Context context) {
            switch (this) {
                case UNSPECIFIED:
                    return context.getString(StringResourceIds.unspecified);
                case MALE:
                    return context.getString(StringResourceIds.male);
                case FEMALE:
                    return context.getString(StringResourceIds.female);
            }
            // Every constant returns inside the switch; the compiler still requires a return after
            // a switch over an enum.
            return null;
        }

        public String getServerValue() {
            switch (this) {
                case UNSPECIFIED:
                    return "unspecified";
                case MALE:
                    return "male";
                case FEMALE:
                    return "female";
            }
            return null;
        }
    }

    public enum PaticipantStatus {
        /**
         * PARTICIPANT falls to the default branch of getLocalizedName and yields its empty string,
         * so it has no label.
         */
        PARTICIPANT(""), INVITED("Invited"), ADMIN("Admin");

        private String string;

        PaticipantStatus(String string) {
            this.string = string;
        }

        public String getLocalizedName(Context context) {
            switch (this) {
                case INVITED:
                    return context.getString(StringResourceIds.private_leaderboard_invited_title);
                case ADMIN:
                    return context.getString(StringResourceIds.admin);
                default:
                    return string;
            }
        }
    }

    /**
     * parseJson converts server strings with valueOf, so constant names here must match the server
     * text exactly; renaming one makes that value end parsing.
     */
    public enum DRIVER_PASSENGER_DETECTION_STATUS_ENUM {
        NOT_SET, TRAINING, DETECTION
    }

    public enum ENROLLMENT_TYPE_ENUM {
        OBD, MOBILE_FLEXIBLE, MOBILE_WITH_VEHICLE_IDENTIFIER, UNKNOWN
    }

    public enum SCORING_TYPE_ENUM {
        IMS, WTW, UNKNOWN
    }

    public enum DATA_COLLECTION_TYPE_ENUM {
        OBD, MOBILE, UNKNOWN
    }

    /**
     * Has no UNKNOWN constant, so a profile without a driver type keeps driverType null.
     */
    public enum DRIVER_TYPE_ENUM {
        WEEKEND_DRIVER, OCCASIONAL_DRIVER, FREQUENT_DRIVER, COMMUTER, PROFESSIONAL_DRIVER
    }
}
