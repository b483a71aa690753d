/*
 * Immutable record of one queue entry: ticket, status, user info, queue timestamp and optional
 * message and HTML texts.
 */
package com.nortalia.app.services

import com.nortalia.app.util.flutterbridge.DateTimeDisplaySocket

data class DropInEntrant(
        val queueTicket: String,
        val status: DropInEntrantStatus,
        val userInfo: UserInfo,
        val attendedToBy: String? = null,
        val queueTimestamp: DateTimeDisplaySocket,
        val clientMessage: String?,
        val htmlInfoView: String?
)
