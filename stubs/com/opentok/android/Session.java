// Stand-in for the video SDK (no cloud, camera or microphone): sessions with one session id meet in process.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.concurrent.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Sessions meet in the static ROOMS map instead of the OpenTok cloud. Connect, publish and
 * unpublish reach other sessions with the same session id through main-thread posts, and the
 * apiKey is only stored.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);
        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);
        void onReconnected(Session session);
    }

    public abstract static class SessionOptions {
        public boolean useTextureViews() {
            return false;
        }
    }

    public static class Builder {
        private final Session session;

        public Builder(Context context, String apiKey, String sessionId) {
            session = new Session(context, apiKey, sessionId);
        }

        public Builder setSinglePeerConnection(boolean enabled) {
            session.singlePeerConnection = enabled;
            return this;
        }

        public Builder setIpWhitelist(boolean enabled) {
            session.ipWhitelist = enabled;
            return this;
        }

        public Builder setProxyUrl(String url) {
            session.proxyUrl = url;
            return this;
        }

        public Builder sessionOptions(SessionOptions options) {
            session.options = options;
            return this;
        }

        public Session build() {
            return session;
        }
    }

    /** Guards the rooms and every session, stream, publisher and subscriber link. */
    static final Object LOCK = new Object();
    /** The "cloud": connected sessions by session id. */
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    final Context context;
    final String apiKey;
    final String sessionId;
    /**
     * These options and encryptionSecret are only stored here, while the real SDK applies them to
     * its media connection.
     */
    boolean singlePeerConnection;
    boolean ipWhitelist;
    String proxyUrl;
    SessionOptions options;
    String encryptionSecret;
    /** Kept from {@link #C(Session, String)}. */
    String lastMessage;
    volatile SessionListener sessionListener;
    volatile ConnectionListener connectionListener;
    volatile ReconnectionListener reconnectionListener;
    /** This session's own connection while connected, else null. */
    volatile Connection connection;
    final List<PublisherKit> publishers = new ArrayList<>();
    final List<SubscriberKit> subscribers = new ArrayList<>();

    private Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Calls the listener on the main thread if, by then, one is set and the event still applies. */
    static <L> void post(Supplier<L> listener, BooleanSupplier applies, Consumer<L> call) {
        post(() -> {
            L l = listener.get();
            if (l != null && applies.getAsBoolean()) {
                call.accept(l);
            }
        });
    }

    /** Room events reach a session only while it keeps the connection it has now. */
    private static BooleanSupplier stillOn(Session target) {
        Connection epoch = target.connection;
        return () -> target.connection == epoch;
    }

    /** Hands an error to the main thread the way the SDK does. */
    private static void fail(Object target, int type, OpentokError.Domain domain, OpentokError.ErrorCode code) {
        post(new TaskRunnable(target, type, new OpentokError(domain, code, code.name())));
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    public void setEncryptionSecret(String secret) {
        encryptionSecret = secret;
    }

    /**
     * Unlike the real SDK, connecting succeeds at once with no server. onConnected is posted, each
     * session already in the room and this one learn of each other's connection, and this one gets
     * onStreamReceived for their streams.
     */
    public void connect(String token) {
        synchronized (LOCK) {
            if (connection != null) {
                fail(this, 14, OpentokError.Domain.SessionErrorDomain, OpentokError.ErrorCode.SessionIllegalState);
                return;
            }
            Connection mine = new Connection(UUID.randomUUID().toString(), token);
            connection = mine;
            post(() -> sessionListener, () -> true, l -> l.onConnected(this));
            List<Session> room = ROOMS.computeIfAbsent(sessionId, id -> new ArrayList<>());
            for (Session other : room) {
                Connection theirs = other.connection;
                post(() -> connectionListener, stillOn(this), l -> l.onConnectionCreated(this, theirs));
                post(() -> other.connectionListener, stillOn(other), l -> l.onConnectionCreated(other, mine));
                for (PublisherKit publisher : other.publishers) {
                    Stream stream = publisher.stream;
                    post(() -> sessionListener, stillOn(this), l -> l.onStreamReceived(this, stream));
                }
            }
            room.add(this);
        }
    }

    public void disconnect() {
        synchronized (LOCK) {
            Connection mine = connection;
            if (mine == null) {
                return;
            }
            for (PublisherKit publisher : new ArrayList<>(publishers)) {
                unpublish(publisher);
            }
            for (SubscriberKit subscriber : subscribers) {
                subscriber.stream.subscribers.remove(subscriber);
                subscriber.session = null;
            }
            subscribers.clear();
            List<Session> room = ROOMS.get(sessionId);
            room.remove(this);
            if (room.isEmpty()) {
                ROOMS.remove(sessionId);
            }
            connection = null;
            for (Session other : room) {
                post(() -> other.connectionListener, stillOn(other), l -> l.onConnectionDestroyed(other, mine));
            }
            post(() -> sessionListener, () -> true, l -> l.onDisconnected(this));
        }
    }

    public void publish(PublisherKit publisher) {
        synchronized (LOCK) {
            if (publisher.session == this) {
                return;
            }
            if (connection == null || publisher.session != null) {
                fail(publisher, 13, OpentokError.Domain.PublisherErrorDomain, connection == null
                        ? OpentokError.ErrorCode.NotConnected : OpentokError.ErrorCode.PublisherUnableToPublish);
                return;
            }
            Stream stream = new Stream(UUID.randomUUID().toString(), publisher.name, connection, this,
                    publisher.publishAudio, publisher.publishVideo);
            publisher.stream = stream;
            publisher.session = this;
            publishers.add(publisher);
            post(() -> publisher.publisherListener, () -> true, l -> l.onStreamCreated(publisher, stream));
            for (Session other : ROOMS.get(sessionId)) {
                if (other != this) {
                    BooleanSupplier live = stillOn(other);
                    post(() -> other.sessionListener, () -> live.getAsBoolean() && !stream.ended,
                            l -> l.onStreamReceived(other, stream));
                }
            }
        }
    }

    public void unpublish(PublisherKit publisher) {
        synchronized (LOCK) {
            if (publisher.session != this) {
                return;
            }
            Stream stream = publisher.stream;
            stream.ended = true;
            for (SubscriberKit subscriber : stream.subscribers) {
                subscriber.session.subscribers.remove(subscriber);
                subscriber.session = null;
            }
            stream.subscribers.clear();
            publishers.remove(publisher);
            publisher.session = null;
            publisher.stream = null;
            post(() -> publisher.publisherListener, () -> true, l -> l.onStreamDestroyed(publisher, stream));
            for (Session other : ROOMS.get(sessionId)) {
                if (other != this) {
                    post(() -> other.sessionListener, stillOn(other), l -> l.onStreamDropped(other, stream));
                }
            }
        }
    }

    /**
     * No media flows. Attaching only links the subscriber, session and stream and posts
     * onConnected, where the real SDK starts receiving audio and video.
     */
    public void subscribe(SubscriberKit subscriber) {
        synchronized (LOCK) {
            Stream stream = subscriber.stream;
            if (subscriber.session == this) {
                return;
            }
            if (connection == null || stream.ended || !ROOMS.get(sessionId).contains(stream.session)) {
                fail(subscriber, 18, OpentokError.Domain.SubscriberErrorDomain, connection == null
                        ? OpentokError.ErrorCode.NotConnected : OpentokError.ErrorCode.StreamNotFound);
                return;
            }
            if (subscriber.session != null) {
                subscriber.session.subscribers.remove(subscriber);
            }
            subscriber.session = this;
            subscribers.add(subscriber);
            if (!stream.subscribers.contains(subscriber)) {
                stream.subscribers.add(subscriber);
            }
            post(() -> subscriber.subscriberListener, () -> true, l -> l.onConnected(subscriber));
        }
    }

    /** A session error handed to the main thread. */
    public static void a(Session session, OpentokError error) {
        SessionListener l = session.sessionListener;
        if (l != null) {
            l.onError(session, error);
        }
    }

    /** A value for which the project registers no listener; the session keeps it. */
    public static void C(Session session, String message) {
        session.lastMessage = message;
    }

    /** A forced mute: every publisher of the session stops sending audio and is told. */
    public static void H(Session session, MuteForcedInfo info) {
        List<PublisherKit> muted;
        synchronized (LOCK) {
            muted = new ArrayList<>(session.publishers);
        }
        for (PublisherKit publisher : muted) {
            publisher.setPublishAudio(false);
            PublisherKit.MuteListener l = publisher.muteListener;
            if (l != null) {
                l.onMuteForced(publisher);
            }
        }
    }
}
