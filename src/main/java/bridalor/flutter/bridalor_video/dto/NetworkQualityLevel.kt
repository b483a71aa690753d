/*
 * Declares no state or behaviour; RemoteParticipantDto holds one as optional.
 */
package bridalor.flutter.bridalor_video.dto

class NetworkQualityLevel {
}
