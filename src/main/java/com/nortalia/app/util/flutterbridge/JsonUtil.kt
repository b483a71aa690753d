/*
 * Builds a Gson instance with custom adapters registered for LocalDateTime and ZonedDateTime, and
 * wraps it in typed helpers for parsing and producing JSON.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.LocalDateTime
import java.time.ZonedDateTime

internal class JsonUtil {

    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeTypeAdapter())
        .registerTypeAdapter(ZonedDateTime::class.java, ZonedDateTimeTypeAdapter())
        .create()

    /**
     * T::class.java drops generic arguments, so a target such as List<Foo> loses its element type.
     */
    inline fun <reified T> fromJson(json: String): T {
        return gson.fromJson(json, T::class.java)
    }

    fun <T : Any> toJson(value: T): String {
        return gson.toJson(value)
    }
}
