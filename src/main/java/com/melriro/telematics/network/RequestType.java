package com.melriro.telematics.network;

/**
 * How TelematicsRequestManager sends a queued ApiRequestLoader: a Volley request, a loader to
 * start, a CoroutineAsync task to execute, or the primary-device work to enqueue.
 */
public enum RequestType {
    Volley,
    Loader,
    AsyncTask,
    PrimaryDeviceWork
}
