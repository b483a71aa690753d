/*
 * Names which party made a booking: the resource side or the client.
 */
package com.nortalia.app.services.models

enum class BookedBy {
    Resource,
    Client
}
