/*
 * Holds an instant read by Gson from "UtcValue". utcValueData restates it in UTC, and localValue
 * shifts it to the device zone and drops the zone, so 12:00 UTC reads 14:00 at UTC+2.
 */
package com.nortalia.app.util.flutterbridge

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import com.google.gson.annotations.SerializedName

open class DateTimeDisplay constructor(@field:SerializedName("UtcValue") open val utcValue: ZonedDateTime) {
    val localValue: LocalDateTime
        get() = utcValueData.withZoneSameInstant(ZoneId.systemDefault())
            .toLocalDateTime()

    val utcValueData: ZonedDateTime
        get() = utcValue.withZoneSameInstant(ZoneOffset.UTC)
}
