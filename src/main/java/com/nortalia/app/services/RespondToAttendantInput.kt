/*
 * Carries the handshake key used when responding to an attendant.
 */
package com.nortalia.app.services

data class RespondToAttendantInput(val handshakeKey: String)
