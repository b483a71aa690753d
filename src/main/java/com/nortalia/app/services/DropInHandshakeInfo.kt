/*
 * Immutable handshake record giving a key and ticket, with expiry as both an instant and seconds.
 */
package com.nortalia.app.services

import java.time.ZonedDateTime

data class DropInHandshakeInfo(
        val handshakeKey: String,
        val ticket: String,
        val validUntil: ZonedDateTime,
        val validForSeconds: Int) {
}
