package support.network.model;

/**
 * Stand-in for the maker's answer to an invitation request. Callers only learn that the
 * invitation was sent and read nothing from it.
 */
public class InviteResponse {
}
