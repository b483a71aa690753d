/*
 * Immutable value pairing a name with an isMe flag.
 */
package com.nortalia.app.services

data class DropInAttendant(
        val name: String,
        val isMe: Boolean)
