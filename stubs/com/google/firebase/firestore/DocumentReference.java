/*
 * Stand-in for com.google.firebase.firestore.DocumentReference.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/** A document path in the FirebaseFirestore stand-in's store. */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Reads the document; the read succeeds, with a snapshot without data if there is none. */
    public Task<DocumentSnapshot> get() {
        return Task.forResult(new DocumentSnapshot(firestore.read(path)));
    }
}
