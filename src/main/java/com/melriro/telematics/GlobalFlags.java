/*
 * Process-wide debug switch; static and mutable, false until code sets it.
 */
package com.melriro.telematics;

public class GlobalFlags {
    public static boolean debugEnabled = false;
}
