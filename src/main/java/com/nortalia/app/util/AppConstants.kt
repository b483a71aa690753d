/*
 * Integer notification ids kept in the companion so they read as AppConstants.X; the hundreds
 * digit groups them: 1xx calls, 2xx drop-in, 3xx messaging, 4xx booking.
 */
package com.nortalia.app.util

class AppConstants {
    companion object {
        const val NOTIF_ID_CALL_CALL_ANSWERED = 103
        const val NOTIF_ID_CALL_INCOMING_CALL = 104
        const val NOTIF_ID_BOOKING_REMINDER = 401
        const val NOTIF_ID_CALL_ONGOING = 102
        const val NOTIF_ID_DROPIN_HANDSHAKE = 201
        const val NOTIF_ID_DROPIN_ONGOING = 202
        const val NOTIF_ID_MESSAGING_NEWMESSAGE = 301
        const val NOTIF_ID_MESSAGING_NEWMESSAGE_CONVERSATION = 302
        const val NOTIF_ID_MESSAGING_NEWMESSAGE_CONVERSATION_REMINDER = 303
    }
}
