package com.melriro.telematics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A class that executes an asynchronous task on a background thread and returns the result
 * event to the main thread using coroutines.
 *
 * To use coroutine async, subclass it and override the method 'doInBackground()'.
 *
 * If desired, the methods 'onPreExecute()' and 'onPostExecute()' can also be overridden.
 *
 * The asynchronous task is started by calling the 'execute' method. See the description for the
 * 'execute' method for how to include parameters and resulting output.
 */
abstract class CoroutineAsync<Params, Progress, Result>() {

    private var isCancelled: Boolean = false

    private var job: Job? = null

    /**
     * Cancel the asynchronous task.
     */
    open fun cancel() {

        // The whole run is cancelled. doInBackground does not suspend, so a running call
        // finishes; withContext then sees the cancelled job and throws, so onPostExecute is
        // skipped.
        job?.cancel()
    }

    /**
     * Method for executing the asynchronous task.
     *
     * If the result needs to passed to the 'onPostExecute()' method (which must be overridden
     * in the subclass if it is to be used) it should be returned by the 'doInBackground()' method.
     *
     * @param params    The input data required for the task to be performed, which will be passed
     *                  to the 'doInBackground()' method when called by this 'execute()' method.
     *                  This can consist of a comma-separated sequence of values of the type
     *                  defined in the subclass instantiation.
     * @return          No explicitly returned value.
     */
    fun execute(vararg params: Params) {

        // Each call replaces the stored job, so cancel() only reaches the most recent run.
        // onPreExecute runs on the main thread and finishes before doInBackground starts.
        job = GlobalScope.launch(Dispatchers.Main) {

            onPreExecute()

            val result = withContext(Dispatchers.IO) {

                doInBackground(*params)
            }

            // The result is delivered on the main thread only after doInBackground returns without
            // throwing.
            onPostExecute(result)
        }
    }

    /**
     * Method for performing calculations on a background thread.
     * This method is to be overridden by subclasses.
     *
     * @param params        The input data required for the task to be performed.
     * @return              The result from the calculation that will be passed to the
     *                      'onPostExecute()' method.
     */
    abstract fun doInBackground(vararg params: Params): Result

    /**
     * Method for handling the result from the task on the main thread.
     * This method can be overridden by subclasses.
     *
     * @param result    The output data from the calculation (which has been passed from
     *                  the 'doInBackground()' method.
     */
    open fun onPostExecute(result: Result) {}

    /**
     * Method called on the main thread when the task is started.
     */
    open fun onPreExecute() {}
}
