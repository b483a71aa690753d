/*
 * Cancels every WorkManager job of the app, including the periodic token refresh and this worker,
 * then reports success; IdpRefreshWorker schedules it 12 hours ahead.
 */
package com.nortalia.app.services.workers

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

class CancellationWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        WorkManager.getInstance(applicationContext).cancelAllWork()
        return Result.success()
    }
}
