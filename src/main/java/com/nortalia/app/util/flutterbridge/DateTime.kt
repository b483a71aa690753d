/*
 * Formats a LocalDateTime in the default locale's short date or time style, so order and
 * separators follow that locale.
 */
package com.nortalia.app.util.flutterbridge

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

fun LocalDateTime.formatShortDate(): String =
    format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))

fun LocalDateTime.formatShortTime(): String =
    format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
