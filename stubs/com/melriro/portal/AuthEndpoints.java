/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints of the
 * sign-in and onboarding screens. Account activation with a code (validate, send a new code,
 * create the account), the trial sign-up that asks for a code, self-activation with a promotion
 * code and the check of the new credentials, the password rule and its text, forgotten and
 * changed passwords, the EULA and its acceptance, and the heartbeat. Codes the portal "sends"
 * (activation and reset codes) go to an outbox, where PortalServer.lastMessageTo reads them.
 *
 * Data file (all optional):
 *   "activations": { "<activation id>": {      accounts waiting for activation, by the id the user
 *       "activationCode": "123456",            types in (email address or phone digits)
 *       "expirationDate": 1893456000000,       the code's end, epoch ms; past it the code is refused
 *                                              with errorCode account.message.error.activationCodeExpired
 *       "profile": { "firstName": "...", ... } the new account's profile; its userId is given
 *                                              on creation unless the record has one
 *       "vehicles": [ ... ], "subscriptions": [ ... ]
 *                                              the new account's records, as a user's in "users"
 *   } }
 *   "promotionCodes": { "<code>": { "maxUses": 10, "uses": 0, "expirationDate": 1893456000000 } }
 *                                              codes for self-activation; a code used maxUses
 *                                              times or past its date answers resultCode -1
 *   "passwordTemplate": { "PASSWORD_VALIDATION_REGEX": "^(?=.*\\d).{8,}$" }
 *                                              the password rule the app shows and the portal
 *                                              checks; without it any non-empty password passes
 *   "eula": { "body": "<p>...</p>" }          the EULA text of the users' EULA request
 *   per user: "eulaAccepted": true             set when the user accepts the EULA; seeded false,
 *                                              the portal answers 409 until then (PortalServer)
 * The text of the password rule is the i18nContent key account.message.error.passwordPolicyValidation.
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AuthEndpoints {
    private static final String API = "/ipaid/api/v2";
    private static final long CODE_LIFETIME = 7L * 24 * 60 * 60 * 1000;
    static final String CODE_EXPIRED = "account.message.error.activationCodeExpired";
    static final String CODE_INVALID = "account.message.error.activationCodeInvalid";

    private final PortalRecords records;
    private final SecureRandom random = new SecureRandom();

    private AuthEndpoints(PortalRecords records) {
        this.records = records;
    }

    /**
     * Activation, sign-up, password reset and the password rule come before sign-in, so they need
     * no session.
     */
    static void addRoutes(PortalServer server, PortalRecords records) {
        AuthEndpoints endpoints = new AuthEndpoints(records);
        server.route("POST", API + "/activation", endpoints::activation);
        server.route("POST", API + "/users", endpoints::signUp);
        server.route("GET", API + "/promotionCodes/{code}", endpoints::promotionCode);
        server.route("POST", API + "/validation/credentials", endpoints::validateCredentials);
        server.route("GET", "/ipaid/api/system/capability/passwordTemplate", endpoints::passwordTemplate);
        server.route("POST", "/ipaid/api/forgotPassword", endpoints::forgotPassword);
        server.route("POST", "/ipaid/apis/user/v1.0/changeCredentials", server.signedIn(endpoints::changeCredentials));
        server.route("GET", API + "/users/{userId}/eula", server.signedIn(endpoints::eula, false));
        server.route("PUT", "/ipaid/apis/user/v1.0/update", server.signedIn(endpoints::updateUser, false));
        server.route("GET", "/hb", endpoints::heartbeat);
    }

    /**
     * The last message sent to the recipient (email address or phone number), or null.
     */
    static String lastMessageTo(PortalRecords records, String recipient) {
        Object messages = records.section("outbox").get(recipient);
        return messages instanceof List && !((List<?>) messages).isEmpty()
                ? String.valueOf(((List<?>) messages).get(((List<?>) messages).size() - 1)) : null;
    }

    // Activation

    /**
     * action=validate checks the code and answers {"userId"}; resend gives a new code (sent to the
     * account's email, or to the id); activate, accept and acceptAndActivate create the account
     * with newUserName (else email) and newPassword and answer 201 {"userId"}; reject drops it.
     * A code may also be a promotion code (self-activation), which creates an account of its own.
     * The activation id may come with a type prefix ("policyNumber," or "phoneNumber,").
     */
    private Answer activation(Call call) {
        String action = call.field("action");
        String activationId = stripPrefix(call.field("activationId"));
        String code = call.field("activationCode");
        if (action == null) {
            return error(400, null, "action missing");
        }
        boolean creates = action.equals("activate") || action.equals("accept") || action.equals("acceptAndActivate");
        if (creates && code != null && promotionCodes().containsKey(code) && !activations().containsKey(activationId)) {
            return activateWithPromotionCode(call, code);
        }
        Map<String, Object> pending = activationId != null ? asMap(activations().get(activationId)) : null;
        if (pending == null) {
            return error(404, null, "No account waits for activation under " + activationId);
        }
        if (action.equals("resend")) {
            String newCode = newCode();
            pending.put("activationCode", newCode);
            pending.put("expirationDate", System.currentTimeMillis() + CODE_LIFETIME);
            send(pending.get("email") != null ? pending.get("email").toString() : activationId, newCode);
            return Answer.json(200, Collections.singletonMap("activationId", activationId));
        }
        Answer refused = checkCode(pending, code);
        if (refused != null) {
            return refused;
        }
        switch (action) {
            case "validate":
                return Answer.json(200, Collections.singletonMap("userId", pendingUserId(pending)));
            case "reject":
                activations().remove(activationId);
                return Answer.json(200, Collections.singletonMap("activationId", activationId));
            case "activate":
            case "accept":
            case "acceptAndActivate":
                String email = call.field("email") != null ? call.field("email") : (String) pending.get("email");
                String username = call.field("newUserName") != null ? call.field("newUserName") : email;
                Answer invalid = checkNewAccount(username, call.field("newPassword"));
                if (invalid != null) {
                    return invalid;
                }
                Map<String, Object> user = createUser(pending, username, call.field("newPassword"), email, call.field("displayName"));
                activations().remove(activationId);
                return Answer.json(201, Collections.singletonMap("userId", PortalRecords.userId(user)));
            default:
                return error(400, null, "unknown action " + action);
        }
    }

    private Answer activateWithPromotionCode(Call call, String code) {
        Map<String, Object> promotion = asMap(promotionCodes().get(code));
        if (!usable(promotion)) {
            return error(400, CODE_EXPIRED, "This promotion code can't be used any more.");
        }
        String email = call.field("email");
        String username = call.field("newUserName") != null ? call.field("newUserName") : email;
        Answer invalid = checkNewAccount(username, call.field("newPassword"));
        if (invalid != null) {
            return invalid;
        }
        Map<String, Object> user = createUser(new LinkedHashMap<>(), username, call.field("newPassword"), email, call.field("displayName"));
        promotion.put("uses", number(promotion.get("uses")) + 1);
        return Answer.json(201, Collections.singletonMap("userId", PortalRecords.userId(user)));
    }

    /**
     * type=trial (or SELF_ENROLLMENT with a code) asks for an account: the email and the phone
     * (digits) must be new; a code is sent to the email and the account waits for activation
     * under the phone digits. SELF_ENROLLMENT with a promotion code and password creates the
     * account at once. Answers 201 with the new profile.
     */
    private Answer signUp(Call call) {
        String email = call.field("email");
        if (email == null || !email.contains("@")) {
            return error(400, null, "A valid email address is required.");
        }
        if (records.findUserByName(email) != null || findPendingByEmail(email) != null) {
            return error(400, null, "An account with this email address already exists.");
        }
        if ("SELF_ENROLLMENT".equals(call.field("type")) && call.field("code") != null && call.field("password") != null) {
            Map<String, Object> promotion = asMap(promotionCodes().get(call.field("code")));
            if (!usable(promotion)) {
                return error(400, CODE_INVALID, "This promotion code is not valid.");
            }
            Answer invalid = checkNewAccount(email, call.field("password"));
            if (invalid != null) {
                return invalid;
            }
            Map<String, Object> user = createUser(new LinkedHashMap<>(), email, call.field("password"), email, call.field("displayName"));
            promotion.put("uses", number(promotion.get("uses")) + 1);
            return Answer.json(201, PortalRecords.profile(user));
        }
        String phone = call.field("phoneNumber") != null ? call.field("phoneNumber").replaceAll("\\D", "") : "";
        if (phone.isEmpty()) {
            return error(400, null, "A phone number is required.");
        }
        if (activations().containsKey(phone)) {
            return error(400, null, "An account with this phone number already waits for activation.");
        }
        Map<String, Object> pending = new LinkedHashMap<>();
        String code = newCode();
        pending.put("activationCode", code);
        pending.put("expirationDate", System.currentTimeMillis() + CODE_LIFETIME);
        pending.put("email", email);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("userId", newUserId());
        profile.put("email", email);
        profile.put("phoneNumber", phone);
        if (call.field("displayName") != null) {
            profile.put("publicDisplayName", call.field("displayName"));
        }
        pending.put("profile", profile);
        if ("trial".equals(call.field("type"))) {
            Map<String, Object> trial = new LinkedHashMap<>();
            trial.put("id", "S-" + profile.get("userId"));
            trial.put("type", "TRIAL");
            trial.put("expirationDate", System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000);
            pending.put("subscriptions", new ArrayList<>(Collections.singletonList(trial)));
        }
        activations().put(phone, pending);
        send(email, code);
        return Answer.json(201, profile);
    }

    /**
     * {"resultCode": 0} for a promotion code that can be used, -1 for one used up or past its
     * date; an unknown code gives 404.
     */
    private Answer promotionCode(Call call) {
        Map<String, Object> promotion = asMap(promotionCodes().get(call.param("code")));
        if (promotion == null) {
            return error(404, CODE_INVALID, "No such promotion code.");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", call.param("code"));
        answer.put("resultCode", usable(promotion) ? 0 : -1);
        return Answer.json(200, answer);
    }

    /**
     * {"status": 0} when the email is free and the password keeps the rule, 1 when the email is
     * taken, 2 when the password breaks the rule.
     */
    private Answer validateCredentials(Call call) {
        String email = call.field("email");
        int status = email == null || records.findUserByName(email) != null ? 1
                : !passwordAllowed(call.field("password")) ? 2 : 0;
        return Answer.json(200, Collections.singletonMap("status", status));
    }

    // Passwords

    private Answer passwordTemplate(Call call) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<String, Object> capability : records.section("passwordTemplate").entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("key", capability.getKey());
            entry.put("value", String.valueOf(capability.getValue()));
            answer.add(entry);
        }
        return Answer.json(200, answer);
    }

    /**
     * action=sendCode sends a reset code to the user; action=change sets newPassword when the code
     * is the one sent last. An unknown user gives 404, a wrong code or a password that breaks the
     * rule 400, each with an errorMessage.
     */
    private Answer forgotPassword(Call call) {
        Map<String, Object> user = records.findUserByName(call.field("username"));
        if (user == null) {
            return error(404, null, "No account has this username.");
        }
        if ("sendCode".equals(call.field("action"))) {
            String code = newCode();
            user.put("resetCode", code);
            send((String) user.get("username"), code);
            return Answer.json(200, Collections.emptyMap());
        }
        if ("change".equals(call.field("action"))) {
            if (user.get("resetCode") == null || !user.get("resetCode").equals(call.field("code"))) {
                return error(400, null, "The reset code is not valid.");
            }
            if (!passwordAllowed(call.field("newPassword"))) {
                return error(400, null, policyMessage());
            }
            user.put("password", call.field("newPassword"));
            user.remove("resetCode");
            return Answer.json(200, Collections.emptyMap());
        }
        return error(400, null, "unknown action");
    }

    /**
     * The signed-in user's password (and, when newUsername is given, username): a wrong current
     * password gives 401, a taken username 400 "Username already exists".
     */
    private Answer changeCredentials(Call call, Map<String, Object> user) {
        if (!String.valueOf(user.get("password")).equals(call.field("currentPassword"))) {
            return error(401, null, "The current password is not correct.");
        }
        String newUsername = call.field("newUsername");
        if (newUsername != null && !newUsername.isEmpty()) {
            Map<String, Object> other = records.findUserByName(newUsername);
            if (other != null && other != user) {
                return error(400, null, "Username already exists");
            }
        }
        if (!passwordAllowed(call.field("newPassword"))) {
            return error(400, null, policyMessage());
        }
        user.put("password", call.field("newPassword"));
        if (newUsername != null && !newUsername.isEmpty()) {
            user.put("username", newUsername);
        }
        return Answer.json(200, Collections.emptyMap());
    }

    // EULA

    private Answer eula(Call call, Map<String, Object> user) {
        Object body = records.section("eula").get("body");
        if (body == null) {
            return error(404, null, "no EULA");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("body", body.toString());
        answer.put("accepted", Boolean.TRUE.equals(user.get("eulaAccepted")));
        return Answer.json(200, answer);
    }

    /**
     * action=accept_eula marks the EULA accepted by the signed-in user.
     */
    private Answer updateUser(Call call, Map<String, Object> user) {
        if (!"accept_eula".equals(call.field("action"))) {
            return error(400, null, "unknown action");
        }
        user.put("eulaAccepted", true);
        return Answer.json(200, Collections.singletonMap("eulaAccepted", true));
    }

    /**
     * A phone's heartbeat; the answer is the number of heartbeats received so far.
     */
    private Answer heartbeat(Call call) {
        Map<String, Object> beats = records.section("heartbeats");
        long count = number(beats.get("count")) + 1;
        beats.put("count", count);
        return Answer.text(200, String.valueOf(count));
    }

    // Helpers

    private Map<String, Object> activations() {
        return records.section("activations");
    }

    private Map<String, Object> promotionCodes() {
        return records.section("promotionCodes");
    }

    /**
     * Null when the code is right and in time, else the refusal.
     */
    private Answer checkCode(Map<String, Object> pending, String code) {
        if (code == null || !code.equals(String.valueOf(pending.get("activationCode")))) {
            return error(400, CODE_INVALID, "The activation code is not valid.");
        }
        if (pending.get("expirationDate") instanceof Number
                && System.currentTimeMillis() > ((Number) pending.get("expirationDate")).longValue()) {
            return error(400, CODE_EXPIRED, "The activation code has expired.");
        }
        return null;
    }

    private Answer checkNewAccount(String username, String password) {
        if (username == null || username.isEmpty()) {
            return error(400, null, "A username or email address is required.");
        }
        if (records.findUserByName(username) != null) {
            return error(400, null, "Username already exists");
        }
        if (!passwordAllowed(password)) {
            return error(400, null, policyMessage());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> createUser(Map<String, Object> pending, String username, String password,
                                           String email, String displayName) {
        Map<String, Object> profile = pending.get("profile") instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) pending.get("profile")) : new LinkedHashMap<>();
        profile.putIfAbsent("userId", newUserId());
        if (email != null) {
            profile.put("email", email);
        }
        if (displayName != null && !displayName.isEmpty()) {
            profile.put("publicDisplayName", displayName);
        }
        profile.put("activated", true);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", username);
        user.put("password", password);
        user.put("active", true);
        user.put("profile", profile);
        user.put("vehicles", pending.get("vehicles") instanceof List ? pending.get("vehicles") : new ArrayList<>());
        user.put("subscriptions", pending.get("subscriptions") instanceof List ? pending.get("subscriptions") : new ArrayList<>());
        records.users().add(user);
        return user;
    }

    @SuppressWarnings("unchecked")
    private String pendingUserId(Map<String, Object> pending) {
        if (!(pending.get("profile") instanceof Map)) {
            pending.put("profile", new LinkedHashMap<String, Object>());
        }
        Map<String, Object> profile = (Map<String, Object>) pending.get("profile");
        if (profile.get("userId") == null) {
            profile.put("userId", newUserId());
        }
        return profile.get("userId").toString();
    }

    private Map<String, Object> findPendingByEmail(String email) {
        for (Object pending : activations().values()) {
            Map<String, Object> record = asMap(pending);
            if (record != null && email.equalsIgnoreCase(String.valueOf(record.get("email")))) {
                return record;
            }
        }
        return null;
    }

    private boolean usable(Map<String, Object> promotion) {
        if (promotion == null) {
            return false;
        }
        boolean inTime = !(promotion.get("expirationDate") instanceof Number)
                || System.currentTimeMillis() <= ((Number) promotion.get("expirationDate")).longValue();
        boolean left = !(promotion.get("maxUses") instanceof Number)
                || number(promotion.get("uses")) < number(promotion.get("maxUses"));
        return inTime && left;
    }

    private boolean passwordAllowed(String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        Object regex = records.section("passwordTemplate").get("PASSWORD_VALIDATION_REGEX");
        return regex == null || password.matches(regex.toString());
    }

    private String policyMessage() {
        Object message = records.section("i18nContent").get("account.message.error.passwordPolicyValidation");
        return message != null ? message.toString() : "The password does not meet the requirements.";
    }

    /**
     * One more than the largest numeric user id held (users and waiting activations).
     */
    private String newUserId() {
        long max = 1000;
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> user : records.users()) {
            ids.add(PortalRecords.userId(user));
        }
        for (Object pending : activations().values()) {
            Map<String, Object> record = asMap(pending);
            if (record != null && asMap(record.get("profile")) != null) {
                ids.add(asMap(record.get("profile")).get("userId"));
            }
        }
        for (Object id : ids) {
            if (id != null && id.toString().matches("\\d{1,18}")) {
                max = Math.max(max, Long.parseLong(id.toString()));
            }
        }
        return String.valueOf(max + 1);
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    @SuppressWarnings("unchecked")
    private void send(String recipient, String message) {
        Map<String, Object> outbox = records.section("outbox");
        if (!(outbox.get(recipient) instanceof List)) {
            outbox.put(recipient, new ArrayList<Object>());
        }
        ((List<Object>) outbox.get(recipient)).add(message);
    }

    private static String stripPrefix(String activationId) {
        if (activationId == null) {
            return null;
        }
        int comma = activationId.indexOf(',');
        return comma >= 0 ? activationId.substring(comma + 1) : activationId;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static Answer error(int status, String errorCode, String errorMessage) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (errorCode != null) {
            answer.put("errorCode", errorCode);
        }
        answer.put("errorMessage", errorMessage);
        return Answer.json(status, answer);
    }
}
