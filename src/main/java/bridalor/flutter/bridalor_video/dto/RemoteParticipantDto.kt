/*
 * Builds a participant value from an OpenTok connection, stream or subscriber. A bare connection
 * gives empty track lists, while each stream-based constructor wraps its one stream in one audio
 * and one video track; no secondary constructor sets networkQualityLevel, so it stays null.
 */
package bridalor.flutter.bridalor_video.dto

import com.opentok.android.Connection
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit

data class RemoteParticipantDto(
  val videoProviderIdentity: String,

  val bridalorIdentity: String?,

  val remoteAudioTracks: List<RemoteAudioTrackDto>,

  val remoteVideoTracks: List<RemoteVideoTrackDto>,

  val networkQualityLevel: NetworkQualityLevel? = null,

  ) {
  /**
   * Identity here is the connection id, whereas the stream-based constructors use the stream id.
   */
  constructor(connection: Connection) : this(
    connection.connectionId,
    connection.data,
    emptyList(),
    emptyList()
  )

  /**
   * Throws NullPointerException if subscriber.stream is null, because the !! is applied to the
   * null result.
   */
  constructor(subscriber: Subscriber) : this(
    subscriber.stream?.streamId!!,
    subscriber.stream?.connection?.data,
    listOf(RemoteAudioTrackDto(subscriber.stream)),
    listOf(RemoteVideoTrackDto(subscriber.stream))
  )

  constructor(stream: Stream) : this(
    stream.streamId!!,
    stream.connection?.data,
    listOf(RemoteAudioTrackDto(stream)),
    listOf(RemoteVideoTrackDto(stream))
  )

  constructor(subscriber: SubscriberKit) : this(
    subscriber.stream?.streamId!!,
    subscriber.stream?.connection?.data,
    listOf(RemoteAudioTrackDto(subscriber.stream)),
    listOf(RemoteVideoTrackDto(subscriber.stream))
  )
}
