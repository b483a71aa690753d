/*
 * Four entry states; declaration order fixes ordinals, so reordering changes comparisons.
 */
package com.nortalia.app.services

enum class DropInEntrantStatus {
    Waiting,
    Handshake,
    HandshakeTimeout,
    Attended
}
