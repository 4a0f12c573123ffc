/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the records it holds
 * in memory (users from the data file) and the tickets and sessions it has handed out.
 */
package com.melriro.portal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users and the other sections as read from the data file, ticket-granting tickets (id to user
 * id), unredeemed service tickets (id to TGT id) and sessions (cookie value to TGT id). Callers
 * hold the lock of this object while they read or change a record.
 */
final class PortalRecords {
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, Object> data;
    private final Map<String, String> grantingTickets = new HashMap<>();
    private final Map<String, String> serviceTickets = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int ticketCount;

    /**
     * Takes the "users" array of the data file; each user needs a username and a profile with a
     * unique userId.
     */
    @SuppressWarnings("unchecked")
    PortalRecords(String dataJson) {
        Object data = Json.parse(dataJson);
        if (!(data instanceof Map) || !(((Map<String, Object>) data).get("users") instanceof List)) {
            throw new IllegalArgumentException("data file needs a \"users\" array");
        }
        this.data = (Map<String, Object>) data;
        for (Object user : (List<Object>) ((Map<String, Object>) data).get("users")) {
            Map<String, Object> record = (Map<String, Object>) user;
            if (!(record.get("username") instanceof String) || !(record.get("profile") instanceof Map)
                    || userId(record) == null || findUserById(userId(record)) != null) {
                throw new IllegalArgumentException("each user needs a username and a profile with a unique userId");
            }
            users.add(record);
        }
    }

    static String userId(Map<String, Object> user) {
        Object id = profile(user).get("userId");
        return id != null ? id.toString() : null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> profile(Map<String, Object> user) {
        return (Map<String, Object>) user.get("profile");
    }

    /**
     * The user's list under the given key ("vehicles", "subscriptions"), created empty if the data
     * file has none.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> user, String key) {
        if (!(user.get(key) instanceof List)) {
            user.put(key, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) user.get(key);
    }

    /**
     * Sign-in names are matched without regard to case.
     */
    Map<String, Object> findUserByName(String username) {
        for (Map<String, Object> user : users) {
            if (((String) user.get("username")).equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A top-level object of the data file other than "users" (such as "i18nContent"), created
     * empty if the data file has none.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> section(String key) {
        if (!(data.get(key) instanceof Map)) {
            data.put(key, new java.util.LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) data.get(key);
    }

    /**
     * Every user, in the order of the data file.
     */
    List<Map<String, Object>> users() {
        return users;
    }

    Map<String, Object> findUserById(String userId) {
        for (Map<String, Object> user : users) {
            if (userId != null && userId.equals(userId(user))) {
                return user;
            }
        }
        return null;
    }

    String grantTicket(String userId) {
        String tgt = "TGT-" + (++ticketCount) + "-" + randomText();
        grantingTickets.put(tgt, userId);
        return tgt;
    }

    /**
     * Returns null when the TGT is unknown or destroyed.
     */
    String issueServiceTicket(String tgt) {
        if (!grantingTickets.containsKey(tgt)) {
            return null;
        }
        String st = "ST-" + (++ticketCount) + "-" + randomText();
        serviceTickets.put(st, tgt);
        return st;
    }

    /**
     * A service ticket is good for one session only. Returns the new session's cookie value, or
     * null when the ticket is unknown, already used, or its TGT was destroyed meanwhile.
     */
    String openSession(String st) {
        String tgt = st != null ? serviceTickets.remove(st) : null;
        if (tgt == null || !grantingTickets.containsKey(tgt)) {
            return null;
        }
        String session = randomText();
        sessions.put(session, tgt);
        return session;
    }

    /**
     * The signed-in user of a session, or null when the session is unknown or ended.
     */
    Map<String, Object> sessionUser(String session) {
        String tgt = session != null ? sessions.get(session) : null;
        return tgt != null ? findUserById(grantingTickets.get(tgt)) : null;
    }

    /**
     * The user a live ticket-granting ticket was granted to, or null.
     */
    Map<String, Object> ticketUser(String tgt) {
        return tgt != null ? findUserById(grantingTickets.get(tgt)) : null;
    }

    void endSession(String session) {
        if (session != null) {
            sessions.remove(session);
        }
    }

    /**
     * Destroys the TGT together with its unredeemed service tickets and the sessions opened with
     * it.
     */
    void destroyTicket(String tgt) {
        grantingTickets.remove(tgt);
        serviceTickets.values().removeIf(tgt::equals);
        sessions.values().removeIf(tgt::equals);
    }

    private String randomText() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
