/*
 * Immutable value holding only a call ticket string, compared by content.
 */
package com.nortalia.app.services

data class DropInDequeueInfo(
    val callTicket: String
)
