/*
 * Groups three verbosity settings: one overall, one local, one remote.
 */
package bridalor.flutter.bridalor_video.dto

data class NetworkQualityConfigurationDto(
  val verbosity: NetworkQualityVerbosity,
  val localVerbosity: NetworkQualityVerbosity,
  val remoteVerbosity: NetworkQualityVerbosity,
)
