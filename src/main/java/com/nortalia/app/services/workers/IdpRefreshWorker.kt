/*
 * Keeps the identity-provider token fresh in the background through WorkManager.
 * startPeriodicIdpRefresh clears all of the app's work and schedules this worker two minutes short
 * of each expiry. It also schedules a CancellationWorker that clears everything again after 12
 * hours. Each run passes the stored token data to the Flutter channel once configuration is
 * loaded, then blocks until the refresh reports back.
 */
package com.nortalia.app.services.workers

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.nortalia.app.VisibaApplication
import com.nortalia.app.services.workers.base.BaseWorker
import com.nortalia.app.util.flutterbridge.FlutterIdpAccessTokenArgs
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import java.time.ZonedDateTime
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class IdpRefreshWorker(val context: Context, params: WorkerParameters) : BaseWorker(context, params) {
    override fun doWork(): Result {
        val sessionStore = VisibaApplication.sessionStore
        val backgroundChannel = FlutterMethodChannel.instance
        val idpAccessTokenData = sessionStore.idpAccessTokenData
        // Exactly one of the branches below completes this future, and doWork blocks on it.
        val refreshed = CompletableFuture<Boolean>()

        FlutterMethodChannel.ensureConfigLoaded(context) { _ ->
            if (idpAccessTokenData == null) {
                // cancel everything
                // Without token data, every job of the app is cancelled, not just the refresh.
                WorkManager.getInstance(context).cancelAllWork()
                refreshed.complete(true)
            } else if (backgroundChannel != null) {
                // Passes the stored token fields with false as the fifth argument, and the current
                // time when no expiry instant is stored.
                backgroundChannel.refreshIdpToken(
                    FlutterIdpAccessTokenArgs(
                        idpAccessTokenData.accessToken,
                        idpAccessTokenData.refreshToken,
                        idpAccessTokenData.expiresIn,
                        idpAccessTokenData.isGuest,
                        false,
                        idpAccessTokenData.expiresAt ?: ZonedDateTime.now()
                    )
                ) {
                    refreshed.complete(it)
                }
            } else {
                // With no channel instance no refresh happens, and the failure makes WorkManager
                // retry.
                refreshed.complete(false)
            }
        }

        // Waits for the refresh; a failed one is retried.
        return if (refreshed.get()) Result.success() else Result.retry()
    }

    companion object {
        const val IDP_WORKER_TAG = "idpWorkerTag"
        const val IDP_WORKER_CANCELLATION_TAG = "idpWorkerCancellationTag"

        fun startPeriodicIdpRefresh(applicationContext: Context, expiresInMinutes: Int) {
            val workManager = WorkManager.getInstance(applicationContext)
            // Cancels every job of the app, not only earlier refresh jobs, before the new schedule
            // is enqueued.
            workManager.cancelAllWork()

            // The repeat interval and the first delay both stop two minutes short of the expiry,
            // so expiresInMinutes 60 gives a first run at 58 minutes and then one every 58
            // minutes.
            val refreshIdpWorkRequest: PeriodicWorkRequest =
                PeriodicWorkRequestBuilder<IdpRefreshWorker>(
                    // take 2 minutes
                    expiresInMinutes.toLong() - 2L, TimeUnit.MINUTES
                )
                    .addTag(IDP_WORKER_TAG)
                    .setInitialDelay(expiresInMinutes.toLong() - 2L, TimeUnit.MINUTES)
                    .build()

            // UPDATE keeps an existing unique chain under this name and changes its spec instead
            // of starting a new one.
            workManager.enqueueUniquePeriodicWork(
                IDP_WORKER_TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                refreshIdpWorkRequest
            )

            // an additional worker that cancels all work after 12 hours
            val cancellationWork = OneTimeWorkRequestBuilder<CancellationWorker>()
                .setInitialDelay(12L, TimeUnit.HOURS)
                .addTag(IDP_WORKER_CANCELLATION_TAG)
                .build()

            // REPLACE restarts the 12-hour countdown on every call.
            workManager.enqueueUniqueWork(
                IDP_WORKER_CANCELLATION_TAG,
                ExistingWorkPolicy.REPLACE,
                cancellationWork
            )
        }
    }
}
