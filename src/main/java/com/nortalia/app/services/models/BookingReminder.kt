/*
 * Pairs a call ticket with a zoned start time; both are read-only.
 */
package com.nortalia.app.services.models

import java.time.ZonedDateTime

public class BookingReminder(
    public val callTicket: String,
    public val startTime: ZonedDateTime,
)
