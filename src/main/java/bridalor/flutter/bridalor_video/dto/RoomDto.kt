/*
 * Holds a room's name, id, state and participants as plain data.
 */
package bridalor.flutter.bridalor_video.dto

import com.opentok.android.Session

data class RoomDto (
    val name: String,
    val sid: String,
    val state: RoomState,
    val localParticipant: LocalParticipantDto?,
    val remoteParticipants: List<RemoteParticipantDto>
) {
    /**
     * Fills both name and sid from the opentok session id and starts with no remote participants.
     */
    constructor(
        vonageSession: Session,
        roomState: RoomState,
        localParticipant: LocalParticipantDto?
    ) : this(
        name = vonageSession.sessionId,
        sid = vonageSession.sessionId,
        state = roomState,
        localParticipant = localParticipant,
        remoteParticipants = listOf()
    )
}
