package com.melriro.telematics.profile;

/**
 * Names one score chart of the driving history: the vehicle or the user whose scores it shows.
 */
public class ChartKey {

    public enum KeyType {
        VEHICLE,
        USER
    }

    private final String id;
    private final String name;
    private final KeyType type;

    public ChartKey(String id, String name, KeyType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /**
     * The chart's heading: the vehicle's name or the user's display label.
     */
    public String getName() {
        return name;
    }

    public KeyType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
