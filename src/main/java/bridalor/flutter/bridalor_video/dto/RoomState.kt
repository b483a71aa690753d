/*
 * Lists the connection states a RoomDto can hold.
 */
package bridalor.flutter.bridalor_video.dto

enum class RoomState {
    connecting,
    connected,
    reconnecting,
    disconnected,
}
