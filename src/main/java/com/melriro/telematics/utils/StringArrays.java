package com.melriro.telematics.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns string-array resources into spinner items.
 */
public class StringArrays {

    /**
     * The names in order, in a list the adapter may grow or shrink (an array would give it a
     * fixed-size list).
     */
    public static List<String> toItems(String[] names, Context context) {
        return new ArrayList<>(Arrays.asList(names));
    }
}
