package com.melriro.telematics.views.input;

/**
 * What an {@link ImsInputTextView} asks for. A PASSNEW field (a new password) shows its rule's
 * message as soon as it gains focus while empty.
 */
public enum InputType {
    PASSNEW
}
