/*
 * Two verbosity levels, used by NetworkQualityConfigurationDto's three settings.
 */
package bridalor.flutter.bridalor_video.dto

enum class NetworkQualityVerbosity {
  NETWORK_QUALITY_VERBOSITY_NONE,

  NETWORK_QUALITY_VERBOSITY_MINIMAL;
}
