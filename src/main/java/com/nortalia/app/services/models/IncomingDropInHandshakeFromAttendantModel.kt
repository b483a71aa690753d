/*
 * Carries only the drop-in ticket string from an incoming handshake.
 */
package com.nortalia.app.services.models

class IncomingDropInHandshakeFromAttendantModel(val dropInTicket: String)
