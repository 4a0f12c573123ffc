package com.melriro.telematics.data;

/**
 * The sign-in ticket granting ticket (TGT): the ticket URL the server returns in the Location
 * header, and its id from the body of that answer. A failed request gives a TGT whose ticket is a
 * marker such as "badLocation", "badCredentials" or "inactiveAccount" and whose id is empty.
 * A stored TGT with an empty ticket means the user is signed out.
 */
public class TicketGrantingTicket {
    public final String ticket;
    private final String id;

    public TicketGrantingTicket(String marker) {
        this(marker, "");
    }

    public TicketGrantingTicket(String ticket, String id) {
        this.ticket = ticket;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
