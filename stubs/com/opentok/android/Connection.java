// Stand-in for the video SDK (no cloud, camera or microphone): one session's link to a room.
package com.opentok.android;

public class Connection {
    private final String connectionId;
    private final String data;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /** The token the session connected with; tokens carry the connection data. */
    public String getData() {
        return data;
    }
}
