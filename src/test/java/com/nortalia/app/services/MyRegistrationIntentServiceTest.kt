/*
 * Checks that registration work stores a push token in registeredToken and sends it to Dart as
 * RegisterForNotifications with type android.
 */
package com.nortalia.app.services

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import testsupport.*

@RunWith(RobolectricTestRunner::class)
class MyRegistrationIntentServiceTest {
    /** the push token is kept and sent to Dart. */
    @Test
    fun tokenIsKeptAndSentToDart() {
        val dart = DartSide()
        startApp()
        Robolectric.buildService(MyRegistrationIntentService::class.java).create().get().onHandleWork(Intent())
        // Sending is asynchronous, so this idles up to 250 times until the call arrives.
        repeat(250) { if (dart.callsOf("RegisterForNotifications").isEmpty()) idle(2) }
        val token = MyRegistrationIntentService.registeredToken!!
        assertEquals("""{"Target":"$token","Type":"android"}""", dart.callsOf("RegisterForNotifications").single().arguments)
    }
}
