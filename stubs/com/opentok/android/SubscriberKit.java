// Stand-in for the video SDK (no cloud, camera or microphone): receives one remote stream.
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.function.BooleanSupplier;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);
        void onDisconnected(SubscriberKit subscriber);
        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface StreamListener {
        void onReconnected(SubscriberKit subscriber);
        void onAudioDisabled(SubscriberKit subscriber);
        void onAudioEnabled(SubscriberKit subscriber);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);
        void onVideoDisabled(SubscriberKit subscriber, String reason);
        void onVideoEnabled(SubscriberKit subscriber, String reason);
        void onVideoDisableWarning(SubscriberKit subscriber);
        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    public static class SubscriberAudioStats {
    }

    final Stream stream;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    volatile SubscriberListener subscriberListener;
    volatile StreamListener streamListener;
    volatile VideoListener videoListener;
    volatile AudioLevelListener audioLevelListener;
    private volatile boolean subscribeToAudio = true;
    private volatile float preferredFrameRate = Float.MAX_VALUE;
    /** The session it is attached to, else null; guarded by Session.LOCK. */
    volatile Session session;
    /** Stats handed over by {@link #h}; the project registers no listener for them. */
    SubscriberAudioStats audioStats;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new View(context);
    }

    public Stream getStream() {
        return stream;
    }

    /**
     * A plain empty View here, where the real subscriber's view shows the received video.
     */
    public View getView() {
        return view;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setStreamListener(StreamListener listener) {
        streamListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    /**
     * Only stored here; no audio plays in this stub, while the real SDK plays or mutes the
     * stream's audio.
     */
    public void setSubscribeToAudio(boolean enabled) {
        subscribeToAudio = enabled;
    }

    public float getPreferredFrameRate() {
        return preferredFrameRate;
    }

    /**
     * Only stored here; the real SDK uses it to limit the frame rate it receives.
     */
    public void setPreferredFrameRate(float frameRate) {
        preferredFrameRate = frameRate;
    }

    /** Tells this subscriber, on the main thread and only while still attached, that its stream changed. */
    void postStreamChange(boolean audio, boolean enabled) {
        BooleanSupplier attached = () -> session != null;
        if (audio) {
            Session.post(() -> streamListener, attached, l -> {
                if (enabled) {
                    l.onAudioEnabled(this);
                } else {
                    l.onAudioDisabled(this);
                }
            });
        } else {
            Session.post(() -> videoListener, attached, l -> {
                if (enabled) {
                    l.onVideoEnabled(this, "publishVideo");
                } else {
                    l.onVideoDisabled(this, "publishVideo");
                }
            });
        }
    }

    public static void h(SubscriberKit subscriber, SubscriberAudioStats stats) {
        subscriber.audioStats = stats;
    }

    /** A subscriber error handed to the main thread. */
    public static void B(SubscriberKit subscriber, OpentokError error) {
        SubscriberListener l = subscriber.subscriberListener;
        if (l != null) {
            l.onError(subscriber, error);
        }
    }
}
