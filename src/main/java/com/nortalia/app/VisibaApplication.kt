/*
 * Keeps app-wide state in the companion for services and workers: texts, the session store, the
 * latest configs from Dart and a foreground flag. onCreate fills instance, appText and
 * sessionStore when the application starts. It also counts started activities through lifecycle
 * callbacks, so the flag stays true while any activity is between start and stop.
 */
package com.nortalia.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import com.nortalia.app.util.flutterbridge.AppConfigPackageDto
import com.nortalia.app.util.flutterbridge.AppText
import com.nortalia.app.util.flutterbridge.SessionStore
import com.nortalia.app.util.flutterbridge.UnitConfigDto

/**
 * Holds what the services and workers read: texts, the session store, the latest configs from
 * Dart, and whether an activity of the app is started.
 */
class VisibaApplication : Application(), Configuration.Provider {

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before onCreate has
     * run.
     */
    companion object {
        lateinit var instance: VisibaApplication
            private set

        /**
         * Starts with no translations; FlutterMethodChannel replaces it when Dart sends the unit
         * config.
         */
        lateinit var appText: AppText
        lateinit var sessionStore: SessionStore
        var isInForeground = false
            private set
        var appConfigPackageDto: AppConfigPackageDto? = null
        var unitConfigDto: UnitConfigDto? = null
    }

    /**
     * A count rather than a flag, so moving from one activity to another keeps the app in the
     * foreground: the next activity starts before the previous one stops, so the count goes 1, 2,
     * 1.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        appText = AppText(this, emptyMap())
        sessionStore = SessionStore(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                isInForeground = true
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                isInForeground = startedActivities > 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Supplies WorkManager with a configuration built with all default settings.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
