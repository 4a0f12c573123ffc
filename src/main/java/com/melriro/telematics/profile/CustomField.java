package com.melriro.telematics.profile;

import java.io.Serializable;

/**
 * One entry of a profile's "customFields" object: a name the program defines and its text.
 */
public class CustomField implements Serializable {
    private final String key;
    private final String value;

    public CustomField(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
