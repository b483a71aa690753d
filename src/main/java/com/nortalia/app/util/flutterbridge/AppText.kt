/*
 * Looks up translated text in a map, either directly by key or by first resolving an Android
 * string resource and using that text as the key. The format variants fill in placeholders and
 * return the raw text if formatting throws. A missing translation logs a warning and returns the
 * caller's default, which is null when none is given because isTestApp is always false.
 */
package com.nortalia.app.util.flutterbridge

import android.content.Context
import android.content.res.Configuration
import android.util.Log

class AppText constructor(private val context: Context, private val appTranslations: Map<String, String>) {
    private val isTestApp: Boolean
        get()  = false

    fun format(
        resId: Int,
        vararg formatArgs: Any,
    ): String? = get(resId)?.let { format ->
        try {
            // A bad format or argument mismatch is caught below, so callers get the untranslated
            // pattern instead of an exception.
            String.format(format, *formatArgs)
        } catch (e: Exception) {
            Log.e(TAG, "Error while formatting ${getLocal(resId)} with text: $format", e)
            format
        }
    }
    operator fun get(resId: Int): String? =
        get(resId, null)

    operator fun get(resId: Int, defaultValue: String?): String? {
        val finalValue =
            if (isTestApp && defaultValue == null)
                getLocal(resId)
            else defaultValue

        val localText = getLocal(resId)
        val translation = appTranslations[localText]
        // The warning logs the resolved resource text, which is the actual map key that was
        // missing.
        if(translation == null) Log.w(TAG, "Missing translation: $localText")
        return translation ?: finalValue
    }

    /**
     * Uses a context built from a copy of the current configuration, so the string comes from the
     * device's present locale and serves as the translation key.
     */
    fun getLocal(resId: Int): String {
        val configuration = Configuration(context.resources.configuration)
        return context.createConfigurationContext(configuration).getString( resId)
    }

    /**
     * Bypasses the translation map entirely and formats straight from the given context's
     * resources.
     */
    fun getPlaceholder(application: Context, resId: Int, vararg formatArgs: Any?): String =
        application.resources.getString(resId, *formatArgs)


    fun format ( key: String, vararg formatArgs: Any): String? = get(key)?.let { format ->
        try {
            String.format(format, *formatArgs)
        } catch (e: Exception) {
            Log.e(TAG, "Error while formatting $key with text: $format", e)
            format
        }
    }
    operator fun get(key: String): String? =
        get(key, null)


    /**
     * With default "Hi" a missing key returns "Hi"; with a null default it returns null.
     */
    operator fun get(key: String, defaultValue: String?): String? {
        val finalValue = defaultValue ?: if (isTestApp && defaultValue == null)
            key
        else
            defaultValue
        val translation = appTranslations[key]
        if(translation == null) Log.w(TAG, "Missing translation: $key")
        return translation ?: finalValue
    }

    companion object {
        private val TAG: String = AppText::class.java.canonicalName
    }
}
