/*
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot.
 */
package com.google.firebase.firestore;

import java.util.Map;

/** The fields of a document as read, or none when the document does not exist. */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** The document's fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }
}
