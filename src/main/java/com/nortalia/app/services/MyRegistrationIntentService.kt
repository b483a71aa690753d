/*
 * Fetches the current push token in a background job, keeps it in registeredToken and hands it,
 * labelled "android", to the Flutter method channel for registration.
 */
package com.nortalia.app.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.firebase.messaging.FirebaseMessaging
import com.nortalia.app.util.flutterbridge.FlutterCloudMessagingDataWrapper
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel

class MyRegistrationIntentService : JobIntentService() {

    companion object {

        private val TAG: String =
            MyRegistrationIntentService::class.java.canonicalName ?: "MyRegistrationIntentService"
        var registeredToken: String? = null
            private set
        /**
         * Every call uses job id 1000; JobIntentService expects one fixed id per service class.
         */
        fun enqueueWork(context: Context, work: Intent) {
            enqueueWork(
                context,
                MyRegistrationIntentService::class.java,
                1000,
                work,
            )
        }
    }

    public override fun onHandleWork(intent: Intent) {
        try {
            // The token arrives asynchronously in the success listener, possibly after
            // onHandleWork has returned. If FlutterMethodChannel.instance is null, the token is
            // still stored but not registered.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                registeredToken = token
                FlutterMethodChannel.instance?.registerForNotifications(
                    FlutterCloudMessagingDataWrapper(
                        token!!,
                        "android",
                    )
                )
            }
        } catch (e: Exception) {
        }
    }
}
