package com.melriro.telematics.data.scores;

/**
 * One component score of a Scores set, by name ("smoothness", "braking", ...), 0 to 100.
 */
public class Score {
    private final String name;
    private final int value;

    public Score(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
