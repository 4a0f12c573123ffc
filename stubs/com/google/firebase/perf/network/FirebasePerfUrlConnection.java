/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection. Nothing is measured:
 * the URL's own connection and stream are used as they are.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    /** Returns the connection it is given. */
    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
