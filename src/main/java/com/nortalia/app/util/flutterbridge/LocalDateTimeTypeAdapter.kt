/*
 * Converts LocalDateTime to and from JSON strings for Gson, mapping JSON null and empty strings to
 * null and writing values in ISO-8601 text.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.time.LocalDateTime

class LocalDateTimeTypeAdapter : TypeAdapter<LocalDateTime>() {

    override fun read(reader: JsonReader): LocalDateTime? {
        // The null token must be consumed with nextNull, otherwise the reader stays on it and the
        // next read fails.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        val value = reader.nextString()
        // An empty string returns null here instead of reaching parse, which would throw.
        if (value.isNullOrEmpty()) {
            return null
        }

        // LocalDateTime cannot parse a trailing UTC designator
        return LocalDateTime.parse(if (value.last() == 'Z') value.trimEnd('Z') else value)
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: LocalDateTime?) {
        if (value == null) {
            out.nullValue()
            return
        }

        // toString gives the ISO form that read parses back, with no zone or Z suffix added.
        out.value(value.toString())
    }
}
