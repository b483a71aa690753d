package com.nortalia.app.services.base

import android.app.KeyguardManager
import android.app.Service
import android.content.Context
import android.content.Intent
import com.nortalia.app.VisibaApplication

/**
 * Service base whose subclasses handle action intents; it also answers whether the user is
 * actively in the app.
 */
abstract class BaseService : Service() {
    /**
     * Abstract function to handle Intent actions sent to the service.
     */
    abstract fun handleActionIntent(intent: Intent)

    /**
     * Checks whether the application is in the foreground and the device is not locked.
     */
    fun getApplicationIsActive(): Boolean {
        if (isAppInForeground()) {
            val keyguardManager =
                getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // An app in the foreground but behind the lock screen still counts as inactive.
            if (!keyguardManager.isKeyguardLocked) {
                return true
            }
        }

        return false
    }

    private fun isAppInForeground(): Boolean {
        return VisibaApplication.isInForeground
    }
}
