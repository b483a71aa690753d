package com.nortalia.app.services.workers.base

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Base of the app's workers; each runs its job synchronously in doWork.
 */
abstract class BaseWorker(context: Context, params: WorkerParameters) : Worker(context, params)
