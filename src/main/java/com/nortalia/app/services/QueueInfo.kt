/*
 * Describes drop-in queue state for an attendant or an entrant. getDefault fills unset fields with
 * non-attendant, place 1, no lists and the default open status.
 */
package com.nortalia.app.services

data class QueueInfo(
    val isAttendant: Boolean,
    val attendants: List<DropInAttendant>? = null,
    val placeInQueue: Int,
    val entrants: List<DropInEntrant>? = null,
    val me: DropInEntrant? = null,
    val openStatus: DropInOpenStatus
) {
    companion object {
        fun getDefault(
            isAttendant: Boolean = false,
            attendants: List<DropInAttendant>? = null,
            placeInQueue: Int = 1,
            entrants: List<DropInEntrant>? = null,
            me: DropInEntrant? = null,
            openStatus: DropInOpenStatus = DropInOpenStatus.getDefault()
        ) = QueueInfo(isAttendant, attendants, placeInQueue, entrants, me, openStatus)
    }
}
