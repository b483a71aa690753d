package com.nortalia.app.util.flutterbridge

import com.nortalia.app.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class AppTextTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** by key and resource id: missing gives null or the default, bad arguments the template. */
    @Test
    fun byKeyAndResourceId() {
        val text = AppText(app, mapOf("Hello" to "Hej", "Place" to "Plats %d", "Answer" to "Svara %d"))
        assertEquals("Hej", text["Hello"])
        assertNull(text["Missing"])
        assertEquals("fallback", text["Missing", "fallback"])
        assertEquals("Plats 3", text.format("Place", 3))
        assertEquals("Plats %d", text.format("Place", "three"))
        assertNull(text.format("Missing", 3))
        // By resource id, the local string ("Answer") is the key.
        assertEquals("Svara %d", text[R.string.answer])
        assertNull(text[R.string.dismiss])
        assertEquals("fallback", text[R.string.dismiss, "fallback"])
        assertEquals("Svara 2", text.format(R.string.answer, 2))
        assertEquals("Svara %d", text.format(R.string.answer, "two"))
    }
}
