/*
 * Runs as a singleton timer task that takes at most one queued ApiRequestLoader per second and
 * dispatches it by its request type: Volley payloads go to the ImageRequestManager queue, Loader
 * entries run a RequestLoaderCallback on the UI thread, AsyncTask payloads are executed, and
 * PrimaryDeviceWork entries enqueue work, with an optional delay. Callers queue work with
 * addRequest. While onAuthCallStarted has set the auth flag and onAuthCallDone has not yet cleared
 * it, ticks leave the queue untouched. needsAuthCall combines that flag with lastAuthTime to
 * decide whether a new auth call is due.
 */
package com.melriro.telematics.network

import android.util.Log
import com.melriro.telematics.CoroutineAsync
import com.melriro.telematics.devices.PrimaryDeviceWork
import org.jetbrains.anko.AsyncKt
import java.util.Calendar
import java.util.LinkedList
import java.util.NoSuchElementException
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

object TelematicsRequestManager : TimerTask() {

    private val TAG: String = TelematicsRequestManager.javaClass.simpleName

    private lateinit var timer: Timer

    /**
     * The queue is concurrent because callers add to it on their own threads while the timer
     * thread polls it.
     */
    private var requestQueue: Queue<ApiRequestLoader> = ConcurrentLinkedQueue()
    /**
     * This is volatile so the timer thread sees flag changes made on other threads.
     */
    @Volatile
    private var authCallMade = false
    /**
     * A null value means no auth time is recorded, which makes needsAuthCall return true.
     */
    private var lastAuthTime: Calendar? = null

    /**
     * This runs once, on first access to the object, so the timer starts on the first addRequest
     * or auth call.
     */
    init {
        requestQueue.clear()
        scheduleTimer()
    }

    private fun processQueue() {
        // An empty queue returns before any logging, so idle ticks stay silent.
        if (requestQueue.size == 0) {
            return
        }

        Log.d(TAG, "size of queue: " + requestQueue.size)
        Log.d(TAG, "isAuthCallMade: " + authCallMade)
        // Only send requests while no auth call is in progress.
        when (authCallMade == false) {
            true -> {
                try {
                    // poll returns null instead of throwing when the queue is empty, and the null
                    // branch below handles that case.
                    val request = requestQueue.poll()
                    Log.d("${TAG}", "Request: " + request)
                    Log.d("${TAG}", "RequestTYpe: " + request?.requestType)
                    when (request?.requestType) {
                        RequestType.Volley -> {
                            // If the payload has another type, the cast throws and the generic
                            // catch logs it. The request has already been polled, so it is dropped
                            // and not retried.
                            var task = request?.payload as NetworkResponseRequest
                            val imageLoader: ImageRequestManager =
                                ImageRequestManager.getInstance(request?.context)
                            imageLoader.addToRequestQueue(task)
                        }
                        RequestType.Loader -> {
                            // A Loader request with a null context is skipped without any log.
                            request?.context?.let {
                                AsyncKt.runOnUiThread(it, RequestLoaderCallback(request))
                            }
                        }
                        RequestType.AsyncTask -> {
                            // Queued tasks take no parameters: typed as Void, the empty argument
                            // array is a Void[] as the Java tasks' doInBackground(Void...) expects.
                            @Suppress("UNCHECKED_CAST")
                            var callback =
                                request?.payload as CoroutineAsync<Void, *, *>
                            callback?.execute()
                        }
                        RequestType.PrimaryDeviceWork -> {
                            var context = request?.context
                            if (context != null) {
                                // When delaySeconds is set, the work is delayed by that many
                                // seconds, for example 30 gives a 30 second delay. A null tripTag
                                // throws, and the catch below drops the request.
                                if (request.apiRequest?.delaySeconds != null) {
                                    PrimaryDeviceWork.enqueueWithDelay(
                                        context,
                                        request.apiRequest.tripTag!!,
                                        request.apiRequest.delaySeconds.toLong(),
                                        TimeUnit.SECONDS
                                    )
                                } else {
                                    PrimaryDeviceWork.enqueue(context, request.apiRequest?.tripTag!!)
                                }
                            }
                        }
                        null -> {
                            //nothing
                        }
                    }
                } catch (e: NoSuchElementException) {
                    Log.d(TAG, e.message.toString())
                } catch (e: Exception) {
                    Log.e(TAG, "Request could not be processed", e)
                }
            }
            false -> {
                // an auth call is in progress: the queue waits for the next tick
            }
        }

    }

    // Starts the timer that periodically drains the request queue.
    private fun scheduleTimer() {
        // Each run dispatches at most one request, so ten queued requests take about ten seconds
        // to drain.
        thread {
            timer = Timer()
            // A delay of 0 and a period of 1000 ms make the first tick immediate and later ticks
            // once per second.
            timer.schedule(TelematicsRequestManager, 0, 1000)
        }

    }

    fun addRequest(request: ApiRequestLoader) {
        requestQueue.add(request)
    }

    fun onAuthCallDone() {
        authCallMade = false
        Log.d(TAG, "authCallDone isAuthCallMade= " + authCallMade)
    }

    fun onAuthCallStarted() {
        authCallMade = true
        Log.d(TAG, "authCallStarted isAuthCallMade= " + authCallMade)
    }

    fun isAuthCallMade(): Boolean {
        return authCallMade
    }

    fun setLastAuthTime(lastAuthCalendar: Calendar?) {
        lastAuthTime = lastAuthCalendar
    }

    fun needsAuthCall(): Boolean {
        // While an auth call is in flight, a second one is never requested.
        if (authCallMade) {
            // no need to proceed
            return false
        } else {
            val last = lastAuthTime
            if (last != null) {

                // check if we need need to authenticate
                val now = Calendar.getInstance().timeInMillis
                var diff = now - last.timeInMillis
                Log.d(TAG, "timeDiff millis: " + diff)

                // Re-auth is due after 30 minutes (1,800,000 ms). A diff of 1,740,000 ms (29
                // minutes) returns false, and 1,800,000 returns true.
                return diff >= 30 * 60 * 1000
            }
            return true
        }
    }

    /**
     * The timer thread calls this on every tick.
     */
    override fun run() {
        processQueue()
    }
}
