// Stand-in for the video SDK (no cloud, camera or microphone): a publisher's stream in a room.
package com.opentok.android;

import java.util.ArrayList;
import java.util.List;

public class Stream {

    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    private final String streamId;
    private final String name;
    private final Connection connection;
    /** The session that published it. */
    final Session session;
    volatile boolean hasAudio;
    volatile boolean hasVideo;
    volatile boolean ended;
    /** Attached subscribers, guarded by Session.LOCK. */
    final List<SubscriberKit> subscribers = new ArrayList<>();

    Stream(String streamId, String name, Connection connection, Session session, boolean hasAudio, boolean hasVideo) {
        this.streamId = streamId;
        this.name = name;
        this.connection = connection;
        this.session = session;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    /**
     * Always the camera type here; the real SDK reports the screen type for screen-sharing
     * streams.
     */
    public StreamVideoType getStreamVideoType() {
        return StreamVideoType.StreamVideoTypeCamera;
    }
}
