/*
 * Same conversions as DateTimeDisplay, but Gson reads the instant from the lowercase key
 * "utcValue".
 */
package com.nortalia.app.util.flutterbridge

import java.time.ZonedDateTime
import com.google.gson.annotations.SerializedName

class DateTimeDisplaySocket constructor(@field:SerializedName("utcValue") override val utcValue: ZonedDateTime) :
    DateTimeDisplay(utcValue)
