// Stand-in for a library internal (data transport): how urgently events are sent.
package transport;

public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
