/*
 * Describes the local participant. It is built directly or from an OpenTok Publisher or
 * PublisherKit. Both secondary constructors read the identities from the publisher's stream and
 * fill every other field with an empty list or null.
 */
package bridalor.flutter.bridalor_video.dto

import com.opentok.android.Publisher
import com.opentok.android.PublisherKit

data class LocalParticipantDto(
    val videoProviderIdentity: String,
    val bridalorIdentity: String,
    val signalingRegion: String?,
    val localAudioTracks: List<LocalAudioTrackDto>,
    val localVideoTracks: List<LocalVideoTrackDto>,
    val networkQualityLevel: NetworkQualityLevel?
) {
    /**
     * The stream name becomes videoProviderIdentity and the stream id becomes bridalorIdentity.
     * When the publisher or its stream is null, both fall back to "destroyed".
     */
    constructor(publisher: Publisher?) : this(
        videoProviderIdentity = publisher?.stream?.name ?: "destroyed",
        bridalorIdentity = publisher?.stream?.streamId ?: "destroyed",
        signalingRegion = null,
        localAudioTracks = emptyList(),
        localVideoTracks = emptyList(),
        networkQualityLevel = null
    )

    /**
     * Applies the same mapping and the same "destroyed" fallback to a PublisherKit.
     */
    constructor(publisher: PublisherKit?) : this(
        videoProviderIdentity = publisher?.stream?.name ?: "destroyed",
        bridalorIdentity = publisher?.stream?.streamId ?: "destroyed",
        signalingRegion = null,
        localAudioTracks = emptyList(),
        localVideoTracks = emptyList(),
        networkQualityLevel = null
    )
}
