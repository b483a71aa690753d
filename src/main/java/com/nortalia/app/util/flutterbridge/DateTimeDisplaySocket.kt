package com.nortalia.app.util.flutterbridge

import java.time.ZonedDateTime
import com.google.gson.annotations.SerializedName as b_2

/**
 * The only difference from the parent is the lowercase key "utcValue".
 */
class DateTimeDisplaySocket constructor(@field:b_2("utcValue") override val utcValue: ZonedDateTime) :
    DateTimeDisplay(utcValue)
