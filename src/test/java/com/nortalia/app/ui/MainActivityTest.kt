package com.nortalia.app.ui

import android.net.Uri
import com.nortalia.app.util.VRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import testsupport.DartSide

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** A13: newIntent opens the app at its VRoute (decoded, slashes trimmed). */
    @Test
    fun newIntentOpensAppAtRoute() {
        val dart = DartSide()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, VRoute(Uri.parse("//a%2Fb%20c/")))).setup()
        controller.newIntent(MainActivity.newIntent(app, VRoute(Uri.parse("nortalia://app/appointment/case/7"))))
        assertEquals(listOf("a/b c", "nortalia://app/appointment/case/7"), dart.routes)
        assertEquals(true, dart.call("bridalor_video", "Debug", mapOf("native" to true, "audio" to true)).value)
    }
}
