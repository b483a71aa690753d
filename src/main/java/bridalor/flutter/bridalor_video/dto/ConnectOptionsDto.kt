/*
 * Holds the settings for joining a room. Only the API key, access token and the two flag values
 * are required; every other setting is nullable and may be left unset.
 */
package bridalor.flutter.bridalor_video.dto

/**
 * The track lists use placeholder types that carry no fields.
 */
data class ConnectOptionsDto(
    val apiKey: String,
    val accessToken: String,
    val roomIdentifier: String?,
    val region: Region?,
    val enableDominantSpeaker: Boolean?,
    val preferredAudioCodecs: List<AudioCodec>?,
    val preferredVideoCodecs: List<VideoCodec>?,
    val audioTracks: List<LocalAudioTrackDto>?,
    val videoTracks: List<LocalVideoTrackDto>?,
    val enableNetworkQuality: Boolean,
    val networkQualityConfiguration: NetworkQualityConfigurationDto?,
    val encryptionSecret: String?,
    val setIpWhiteList: Boolean,
    val proxyUrl:String?
)
