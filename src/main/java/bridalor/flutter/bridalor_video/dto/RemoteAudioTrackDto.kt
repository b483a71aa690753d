/*
 * Copies a remote stream's name, id and audio state into a plain value, built either from a
 * subscriber or directly from a stream.
 */
package bridalor.flutter.bridalor_video.dto

import com.opentok.android.Stream
import com.opentok.android.SubscriberKit

data class RemoteAudioTrackDto(
  val name: String,
  val sid: String,
  val enabled: Boolean,
  val subscribed: Boolean,
  val audioLevel: Float,
) {
  /**
   * An audioLevel of -1 marks that no level was given; the Stream constructor always passes -1.
   */
  constructor(subscriberKit: SubscriberKit, audioLevel: Float = -1f) : this(
    subscriberKit.stream.name,
    subscriberKit.stream.streamId,
    subscriberKit.stream.hasAudio(),
    subscriberKit.stream.hasAudio(),
    audioLevel,
  )

  constructor(stream: Stream) : this(
    stream.name,
    stream.streamId,
    stream.hasAudio(),
    stream.hasAudio(),
    -1f,
  )
}
