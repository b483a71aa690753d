/*
 * Lets Gson write ZonedDateTime values as their toString text and read them back with
 * ZonedDateTime.parse, mapping JSON null and empty strings to null.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.ZonedDateTime

class ZonedDateTimeTypeAdapter : TypeAdapter<ZonedDateTime>() {
    override fun write(writer: JsonWriter, time: ZonedDateTime?) {
        if (time == null) {
            writer.nullValue()
            return
        }

        writer.value(time.toString())
    }

    override fun read(reader: JsonReader): ZonedDateTime? {
        val nextToken = reader.peek()
        if (nextToken == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        var dateTimeString = reader.nextString()
        if (dateTimeString == null || dateTimeString.isEmpty()) {
            return null
        }

        // Add 'Z' when the string carries no offset ('+', or '-' after the date) and no trailing 'Z'
        if (!dateTimeString.contains("+") && !dateTimeString.substringAfter("T").contains("-") && !dateTimeString.endsWith("Z") && dateTimeString.first().isDigit()) {
            dateTimeString += "Z"
        }

        // Text that is still not a valid ISO zoned date-time makes parse throw
        // DateTimeParseException.
        return ZonedDateTime.parse(dateTimeString)
    }
}
