/*
 * Carries a call ticket with the appointment's zoned start and end times.
 */
package com.nortalia.app.services.models

import java.time.ZonedDateTime

class PartnerHasEnteredAppointmentModel(
    val callTicket: String,
    val appointmentStart: ZonedDateTime,
    val appointmentEnd: ZonedDateTime
)
