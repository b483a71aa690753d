/*
 * Declares an empty class, so its instances carry no data.
 */
package bridalor.flutter.bridalor_video.dto

class LocalAudioTrackDto
