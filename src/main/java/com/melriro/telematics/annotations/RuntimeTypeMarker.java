package com.melriro.telematics.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fragment that the main screen hands the signed-in profile (UserProfile.EXTRA_PROFILE)
 * when it shows it. Kept at runtime and allowed only on type declarations, so reflection can
 * detect it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RuntimeTypeMarker {
}
