/*
 * A WorkManager worker downloads a firmware file, whose name and URL come from AppConfig, into the
 * app's files directory. enqueueDownload first cancels work under the shared tag, then enqueues a
 * one-time request that waits for a network connection and enough storage. doWork fails on blank
 * config and succeeds at once if a non-empty file is already there. Otherwise it streams the URL
 * into that file, and on IOException it deletes the partial file and asks for a retry.
 */
package com.melriro.telematics.utils

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.melriro.telematics.AppConfig
import lib.core.debug.android.log.util.DebugLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

class DownloadWedgeFirmwareWorker(private val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    companion object {
        private fun cancelByTag(context: Context) =
            WorkManager.getInstance(context).cancelAllWorkByTag("wedge-firmware-download")

        @JvmStatic
        fun enqueueDownload(context: Context) {
            val w = OneTimeWorkRequestBuilder<DownloadWedgeFirmwareWorker>()
                .setConstraints(Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                    setRequiresStorageNotLow(true)
                }.build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)
                .addTag("wedge-firmware-download")
                .build()

            cancelByTag(context)
            WorkManager.getInstance(context).enqueue(w)
        }
    }
    lateinit var appConfig: AppConfig
    override fun doWork(): Result {
        this.appConfig = AppConfig.getInstance(context)
        val fileName = appConfig.wedgeFirmwareFilename
        val url = appConfig.wedgeFirmwareUrl

        DebugLog.debug(this, "fileName: $fileName")
        DebugLog.debug(this, "url: $url")
        if (fileName.isBlank() || url.isBlank()) {
            DebugLog.error(this, "Url ($url) or fileName ($fileName) empty or blank.")
            // Failure ends this request for good, unlike the retry on IOException below.
            return Result.failure()
        }

        DebugLog.debug(this, "checking if file exists")

        val path = context.filesDir.path + "/" + fileName
        val f = File(path)

        DebugLog.debug(this, "path: $path")

        // A zero-length file counts as missing and is downloaded again.
        if (f.isFile && f.length() > 0) {
            DebugLog.debug(this, "file found: $f")
            DebugLog.debug(this, "file length: ${f.length()}")
            return Result.success()
        }

        DebugLog.debug(this, "Firmware file not found, downloading...")

        // doWork already runs off the main thread, so the download runs here to its end; a
        // failed one is tried again later (linear backoff).
        return try {
            downloadFile(url, path)
            Result.success()
        } catch (e: IOException) {
            DebugLog.error(this, "Firmware download ended with an error: ${e.message}")
            // Removing the partial file matters because the check above would otherwise accept it
            // as complete on the retry.
            f.delete()
            e.printStackTrace()
            Result.retry()
        }
    }

    @Throws(IOException::class)
    fun downloadFile(
        link: String,
        path: String
    ) {
        // Both streams close even if copyTo throws, and opening the output creates or truncates
        // the file.
        FirebasePerfUrlConnection.openStream(URL(link)).use { input ->
            FileOutputStream(File(path)).use { output ->
                input.copyTo(output)
            }
        }
    }
}
