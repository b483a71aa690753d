// Stand-in for the video SDK (no cloud, camera or microphone): a camera publisher.
package com.opentok.android;

import android.content.Context;

import com.vonage.webrtc.Camera2Enumerator;

public class Publisher extends PublisherKit {

    public static class Builder {
        private final Publisher publisher;

        public Builder(Context context) {
            publisher = new Publisher(context);
        }

        public Builder audioTrack(boolean enabled) {
            publisher.publishAudio = enabled;
            return this;
        }

        public Builder videoTrack(boolean enabled) {
            publisher.publishVideo = enabled;
            return this;
        }

        public Builder name(String name) {
            publisher.name = name;
            return this;
        }

        public Builder enableOpusDtx(boolean enabled) {
            publisher.opusDtx = enabled;
            return this;
        }

        public Publisher build() {
            return publisher;
        }
    }

    boolean opusDtx;
    /** The camera in use is the camera id at this index. */
    int cameraIndex;
    String cameraId;

    private Publisher(Context context) {
        super(context);
    }

    /** Moves to the next camera id, wrapping; does nothing when there is no camera. */
    public synchronized void cycleCamera() {
        String[] ids = new Camera2Enumerator(context).getDeviceNames();
        if (ids.length > 0) {
            cameraIndex = (cameraIndex + 1) % ids.length;
            cameraId = ids[cameraIndex];
        }
    }

    /** A camera error handed to the main thread; it goes to the publisher listener. */
    public static void E(Publisher publisher, OpentokError error) {
        d(publisher, error);
    }
}
