/*
 * Keeps API session credentials in a private SharedPreferences file and caches them in memory. The
 * first read of sessionTicket loads the stored session token, the IDP token JSON (parsed with
 * JsonUtil's Gson) and the guest flag; later reads use the cache. idpAccessTokenData and
 * buildAuthHeaders read the cache directly, so they see stored values only after sessionTicket has
 * been read once.
 */
package com.nortalia.app.util.flutterbridge

import android.content.Context
import android.content.SharedPreferences

class SessionStore(context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private var sessionToken: String? = null

    val sessionTicket: String?
        get() {
            if (!hasReadOnce) {
                sessionToken = sharedPreferences.getString(SESSION_TOKEN_NAME, null)
                val idpAccessTokenDataJson =
                    sharedPreferences.getString(IDP_SESSION_TOKEN_JSON, null)
                idpTokenData = idpAccessTokenDataJson?.let {
                    JsonUtil().gson.fromJson(it, IdpAccessTokenData::class.java)
                }
                // Guest is true when either the parsed token says so or the stored flag is set.
                isGuest = idpTokenData?.isGuest == true || sharedPreferences.getBoolean(SESSION_GUEST_NAME, false)

                hasReadOnce = true
            }

            // A stored session token wins; the IDP access token is the fallback, and the result is
            // null when neither exists.
            return sessionToken ?: idpTokenData?.accessToken
        }

    private var idpTokenData: IdpAccessTokenData? = null
    /**
     * Set after the first load; setNotAuthed does not reset it, so storage is not reread
     * afterwards.
     */
    private var hasReadOnce = false

    private var isGuest: Boolean = false

    val idpAccessTokenData: IdpAccessTokenData?
        get() = idpTokenData

    fun buildAuthHeaders(): Map<String, String> {
        return mapOf("Authorization" to "Bearer ${idpTokenData?.accessToken}")
    }

    fun setIdpSessionToken(idpTokenData: IdpAccessTokenData?, force: Boolean) {
        this.idpTokenData = idpTokenData
        // A null token resets the guest status to false.
        isGuest = idpTokenData?.isGuest ?: false
    }

    /**
     * Logout: the session token is dropped from memory and the stored tokens are removed.
     */
    fun setNotAuthed(force: Boolean) {
        sessionToken = null
        // clear removes every key in this preferences file, and apply writes it asynchronously.
        sharedPreferences.edit().clear().apply()
        setIdpSessionToken(idpTokenData = null, force = false)
    }

    companion object {
        private const val PREFS_NAME = "apitokens"
        private const val SESSION_TOKEN_NAME = "ClientSessionToken"
        private const val SESSION_GUEST_NAME = "ClientSessionIsGuest"
        private const val IDP_SESSION_TOKEN_JSON = "IdpSessionTokenJson"
    }
}
