/*
 * Copies a stream's video state; isScreenSharingTrack is true only for screen-type video, false
 * for any other type.
 */
package bridalor.flutter.bridalor_video.dto

import com.opentok.android.Stream

data class RemoteVideoTrackDto(
  val name: String,
  val sid: String,
  val enabled: Boolean,
  val subscribed: Boolean,
  val isScreenSharingTrack: Boolean,
) {
  constructor(stream: Stream) : this(
    stream.name,
    stream.streamId,
    stream.hasVideo(),
    stream.hasVideo(),
    stream.streamVideoType == Stream.StreamVideoType.StreamVideoTypeScreen
  )
}
