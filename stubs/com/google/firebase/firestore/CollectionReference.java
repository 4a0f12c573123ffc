/*
 * Stand-in for com.google.firebase.firestore.CollectionReference.
 */
package com.google.firebase.firestore;

/** A collection path in the FirebaseFirestore stand-in's store. */
public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
