// Stand-in for a library internal (data transport): something events are sent through.
package transport;

public interface EventTransport {
}
