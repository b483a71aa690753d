// Stand-in for the video SDK (no cloud, camera or microphone): a local publisher and its stream.
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);
        void onStreamDestroyed(PublisherKit publisher, Stream stream);
        void onError(PublisherKit publisher, OpentokError error);
    }

    public interface MuteListener {
        void onMuteForced(PublisherKit publisher);
    }

    public static class PublisherRtcStats {
    }

    final Context context;
    String name;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    volatile PublisherListener publisherListener;
    volatile MuteListener muteListener;
    volatile boolean publishAudio = true;
    volatile boolean publishVideo = true;
    /** Set while published, guarded by Session.LOCK. */
    Session session;
    volatile Stream stream;
    /** Stats handed over by {@link #x} and {@link #C}; the project registers no listener for them. */
    ArrayList<?> videoStats;
    PublisherRtcStats[] rtcStats;

    PublisherKit(Context context) {
        this.context = context;
        this.view = new View(context);
    }

    public Stream getStream() {
        return stream;
    }

    /**
     * Unlike the SDK, whose view shows the publisher's video, this is a plain empty View.
     */
    public View getView() {
        return view;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setMuteListener(MuteListener listener) {
        muteListener = listener;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean enabled) {
        synchronized (Session.LOCK) {
            if (publishAudio != enabled) {
                publishAudio = enabled;
                tellSubscribers(true, enabled);
            }
        }
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean enabled) {
        synchronized (Session.LOCK) {
            if (publishVideo != enabled) {
                publishVideo = enabled;
                tellSubscribers(false, enabled);
            }
        }
    }

    private void tellSubscribers(boolean audio, boolean enabled) {
        Stream current = stream;
        if (current == null) {
            return;
        }
        if (audio) {
            current.hasAudio = enabled;
        } else {
            current.hasVideo = enabled;
        }
        for (SubscriberKit subscriber : current.subscribers) {
            if (subscriber.session != session) {
                subscriber.postStreamChange(audio, enabled);
            }
        }
    }

    /** Stats for which the project registers no listener; the publisher keeps them. */
    public static void x(PublisherKit publisher, ArrayList<?> stats) {
        publisher.videoStats = stats;
    }

    public static void C(PublisherKit publisher, PublisherRtcStats[] stats) {
        publisher.rtcStats = stats;
    }

    /** A publisher error handed to the main thread. */
    public static void d(PublisherKit publisher, OpentokError error) {
        PublisherListener l = publisher.publisherListener;
        if (l != null) {
            l.onError(publisher, error);
        }
    }
}
