package com.nortalia.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.DartSide
import testsupport.startApp

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun startsAndAnswersMetaData() {
        val dart = DartSide()
        startApp()
        assertEquals(true, dart.call("CHANNEL_NAME", "getAppMetaData").value.toString().contains("com.nortalia.app"))
    }

    @Test
    fun secondTestGetsFreshEngine() {
        val dart = DartSide()
        startApp()
        assertEquals(true, dart.call("bridalor_video", "Debug", mapOf("native" to true, "audio" to true)).value)
    }
}
