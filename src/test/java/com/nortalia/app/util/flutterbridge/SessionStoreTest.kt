/*
 * Checks how SessionStore reads the apitokens preferences when it is constructed. A stored
 * ClientSessionToken takes precedence over the IdP access token for sessionTicket, auth headers
 * use the IdP token either way, and setNotAuthed(true) clears both.
 */
package com.nortalia.app.util.flutterbridge

import android.content.Context
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("apitokens", Context.MODE_PRIVATE)

    /** stored session token before IdP token; auth header; logout. */
    @Test
    fun storedSessionTokenBeforeIdpToken() {
        prefs.edit().putString("IdpSessionTokenJson", """{"accessToken":"idp","refreshToken":"r","expiresIn":60,"isGuest":true}""").commit()
        val idpOnly = SessionStore(app)
        // With only the IdP JSON stored, its access token serves as the ticket.
        assertEquals("idp", idpOnly.sessionTicket)
        assertEquals(true, idpOnly.idpAccessTokenData?.isGuest)
        assertEquals(mapOf("Authorization" to "Bearer idp"), idpOnly.buildAuthHeaders())
        prefs.edit().putString("ClientSessionToken", "stored").commit()
        val both = SessionStore(app)
        assertEquals("stored", both.sessionTicket)
        assertEquals(mapOf("Authorization" to "Bearer idp"), both.buildAuthHeaders())
        both.setNotAuthed(true)
        assertNull(both.idpAccessTokenData)
        assertNull(both.sessionTicket)
        // A new store finds no ticket, so logout cleared the stored values, not just memory.
        assertNull(SessionStore(app).sessionTicket)
    }
}
