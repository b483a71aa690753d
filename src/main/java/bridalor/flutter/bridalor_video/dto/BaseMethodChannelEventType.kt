/*
 * Groups the event payloads into one sealed hierarchy, so a when over BaseMethodChannelEventType
 * can be checked for exhaustiveness across the five data classes declared here.
 */
package bridalor.flutter.bridalor_video.dto

sealed class BaseMethodChannelEventType{
    /**
     * Local participant event: the audio, video and network quality fields default to null, so a
     * payload may carry only the name and participant.
     */
    data class MethodChannelLocalParticipantEventDto(
        val name: String,
        val localParticipantDto: LocalParticipantDto,
        val localAudioTrack: LocalAudioTrackDto? = null,
        val localVideoTrack: LocalVideoTrackDto?   = null,
        val networkQualityLevel: NetworkQualityLevel? = null
    ) : BaseMethodChannelEventType()

    /**
     * Same shape as the local event, for a remote participant.
     */
    data class MethodChannelRemoteParticipantEventDto(
        val name: String,
        val remoteParticipant: RemoteParticipantDto,
        val remoteAudioTrack: RemoteAudioTrackDto? = null,
        val remoteVideoTrack: RemoteVideoTrackDto?   = null,
        val networkQualityLevel: NetworkQualityLevel? = null
    ) : BaseMethodChannelEventType()

    /**
     * Only room is required; the participant fields and dominant speaker stay null unless passed.
     */
    data class MethodChannelRoomEventDto(
        val room: RoomDto,
        val localParticipant: LocalParticipantDto? = null,
        val remoteParticipants: List<RemoteParticipantDto>? = null,
        val dominantSpeaker: RemoteParticipantDto? = null,
        val remoteParticipant: RemoteParticipantDto? = null
    ) : BaseMethodChannelEventType()

    /**
     * Bluetooth and wired are independent flags, so both false or both true can be represented.
     */
    data class MethodChannelAudioDeviceEventDto(
        val deviceName: String,
        val bluetooth: Boolean,
        val wired: Boolean
    ) : BaseMethodChannelEventType()

    /**
     * Carries nothing but its name.
     */
    data class MethodChannelPluginEventDto(
        val name: String

    ) : BaseMethodChannelEventType()

}
