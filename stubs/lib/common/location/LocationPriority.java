package lib.common.location;

/**
 * Stand-in for the maker's location-need level, imported from seven packages; all of them point
 * here. It tells a screen's base class how much it needs the device location: NONE asks for none,
 * OPTIONAL uses it when it is granted, FINE needs a precise fix.
 */
public enum LocationPriority {
    NONE,
    OPTIONAL,
    FINE
}
