/*
 * Stand-in for Anko's org.jetbrains.anko.AsyncKt (doAsync, runOnUiThread), callable from Java and
 * Kotlin as static methods.
 */
package org.jetbrains.anko;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AsyncKt {
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "doAsync");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncKt() {
    }

    /**
     * Runs the task with the receiver on a background thread. An exception it throws goes to the
     * exception handler; without one it is logged.
     */
    public static <T> Future<Unit> doAsync(final T receiver, final Function1<? super Throwable, Unit> exceptionHandler,
            final Function1<? super T, Unit> task) {
        return executor.submit(() -> {
            try {
                task.invoke(receiver);
            } catch (Throwable t) {
                if (exceptionHandler != null) {
                    exceptionHandler.invoke(t);
                } else {
                    Log.e("AsyncKt", "doAsync task failed", t);
                }
            }
            return Unit.INSTANCE;
        });
    }

    /** Runs the function with the context on the main thread: at once when called there. */
    public static void runOnUiThread(final Context context, final Function1<? super Context, Unit> function) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function.invoke(context);
        } else {
            mainHandler.post(() -> function.invoke(context));
        }
    }
}
