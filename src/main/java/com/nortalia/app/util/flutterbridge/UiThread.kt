/*
 * Runs the block immediately on the main thread; otherwise posts it to the main looper to run
 * later.
 */
package com.nortalia.app.util.flutterbridge

import android.os.Handler
import android.os.Looper

fun runOnUIThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper() ) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post { block() }
    }
}
