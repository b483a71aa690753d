/*
 * Carries out Flutter method-channel calls by acting on an OpenTok Session, local Publishers and
 * remote Subscribers. All of that state lives on the shared BridalorProgrammableVideoPlugin
 * instance, not in this handler. onMethodCall matches the method name and passes call and result
 * to one handler method. That method reads its arguments either by parsing the call's arguments as
 * JSON with Gson or by named lookup, then acts and answers once through the Result. The state
 * shared between calls is the localPublishers map, the session listener, the local participant
 * listener and the audio notification listener.
 */
package bridalor.flutter.bridalor_video

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.ViewGroup

import com.google.gson.Gson
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Subscriber

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import bridalor.flutter.bridalor_video.channel_events.PluginEvents
import bridalor.flutter.bridalor_video.dto.AudioSettingsDto
import bridalor.flutter.bridalor_video.dto.BaseMethodChannelEventType.MethodChannelPluginEventDto
import bridalor.flutter.bridalor_video.dto.ConnectOptionsDto
import bridalor.flutter.bridalor_video.dto.EnableTrackDto
import bridalor.flutter.bridalor_video.dto.FlutterToNative
import bridalor.flutter.bridalor_video.dto.BridalorErrorCode
import bridalor.flutter.bridalor_video.dto.VideoDeviceDto
import bridalor.flutter.bridalor_video.dto.VideoSettingsDto

/**
 * Routes Flutter method-channel calls to the session, publishers and subscribers held by
 * BridalorProgrammableVideoPlugin.getInstance. Most steps are skipped without error when that
 * instance is null.
 */
class PluginHandler(var applicationContext: Context) : BaseListener<PluginEvents?, MethodChannelPluginEventDto?>(), MethodCallHandler {

    /**
     * Used as the context for Session.Builder and Publisher.Builder, and forced non-null by
     * connect, disconnect and localVideoTrackCreate, so it must be set before any of those calls
     * arrive.
     */
    var activity: Activity? = null

    /**
     * Prefixes every log line, giving messages such as "PluginHandler::connect => called".
     */
    private val TAG = "PluginHandler"

    ///////////////////////////////////////////////////////////////////
    // Methods: Connect, Disconnect
    ///////////////////////////////////////////////////////////////////

    private fun connect(call : MethodCall, result : Result) {
        debug("connect => called, Build.MODEL: '${Build.MODEL}'")

        // Obtain audio focus before connecting
        val audioFocusGranted: Boolean = BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.setAudioFocus(true) ?: false

        // The elvis fallback makes focus count as refused when the plugin instance or its audio
        // listener is null, so in that case connect also fails with ActiveCall.
        if (!audioFocusGranted) {
            debug("connect => Failed to obtain audio focus, aborting connect.")
            result.error(
                BridalorErrorCode.ActiveCall.code.toString(),
                "Detected an active call that is using the audio system.",
                null)
            return
        }

        try {
            // The arguments are turned back into text and parsed as JSON. A parse failure goes to
            // the catch below, which releases focus and answers InitError.
            val connectOptionsDto =
                Gson().fromJson(call.arguments.toString(), ConnectOptionsDto::class.java) as ConnectOptionsDto

            // A repeat connect returns the same room identifier without building a second Session,
            // and it keeps the audio focus taken above.
            if (BridalorProgrammableVideoPlugin.getInstance?.isConnected == true) {
                debug("connect => Already connected")
                result.success(connectOptionsDto.roomIdentifier)
                return
            }

            val session : Session = Session
                .Builder(activity, connectOptionsDto.apiKey, connectOptionsDto.roomIdentifier)
                .setSinglePeerConnection(true)
                .setIpWhitelist(connectOptionsDto.setIpWhiteList)
                .apply {
                    // apply runs on the builder itself, so the proxy is set only when proxyUrl is
                    // non-null and the builder's default is kept otherwise.
                    connectOptionsDto.proxyUrl?.also {
                        setProxyUrl(it)
                    }
                }
                .sessionOptions(object : Session.SessionOptions() {
                    // Returning false tells the session not to render into texture views.
                    override fun useTextureViews(): Boolean {
                        return false
                    }})
                .build()

            // Store the session so the reference is available to other callbacks
            BridalorProgrammableVideoPlugin.getInstance?.sessionListener?.setSession(
                activity!!,
                session)

            // The secret is applied only when given, and always before session.connect so that it
            // is in place for the connection.
            connectOptionsDto.encryptionSecret?.also {
                session.setEncryptionSecret(it)
            }

            session.connect(connectOptionsDto.accessToken)

            // The result only means the connect request was issued; the OpenTok session connects
            // asynchronously.
            result.success(connectOptionsDto.roomIdentifier)
        } catch (e : Exception) {
            // The focus taken above is given back, as no call follows.
            BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.setAudioFocus(false)
            result.error(BridalorErrorCode.InitError.code.toString(), e.toString(), e)
        }
    }

    /**
     * The session is cleared first, then publishers are released, then audio focus and route
     * listening are dropped. The call is not read, and the answer is always true.
     */
    private fun disconnect(call: MethodCall?, result : Result) {
        debug("disconnect => called")

        BridalorProgrammableVideoPlugin.getInstance?.sessionListener?.setSession(
            activity!!,
            null)

        // This empties localPublishers, so a later localVideoTrackCreate with a name used before
        // builds a new Publisher instead of returning early.
        this.destroyLocalPublisher()

        // Release audio focus and stop listening for audio route changes
        BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.setAudioFocus(false)
        BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.stopListeningForRouteChanges(activity!!)

        result.success(true)
    }

    ///////////////////////////////////////////////////////////////////
    // Audio Settings
    ///////////////////////////////////////////////////////////////////

    private fun setAudioSettings(call: MethodCall, result: Result) {
        // If audioDevices is empty, firstOrNull gives null, and null is what is passed to
        // setAudioSettings.
        val audioSettingsDto = Gson().fromJson(call.arguments.toString(), AudioSettingsDto::class.java) as AudioSettingsDto
        val newAudioOutputDevice = audioSettingsDto.audioDevices.firstOrNull()

        BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.setAudioSettings(newAudioOutputDevice)

        debug("setAudioSettings => \n\tnewAudioOutputDevice: $newAudioOutputDevice")
        result.success(null)
    }

    private fun getAudioSettings(call: MethodCall?, result: Result) {
        val audioSettings = BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.audioSettings
        // Gson writes a null value as the text "null", so Flutter gets "null" when there is no
        // plugin instance or audio listener.
        result.success(Gson().toJson(audioSettings))
    }

    ///////////////////////////////////////////////////////////////////
    // Video Settings
    ///////////////////////////////////////////////////////////////////

    private fun getSources(call: MethodCall?, result: Result) {
        debug("getSources => called")

        // The same device name is passed as both constructor arguments of VideoDeviceDto. With no
        // plugin instance or camera enumerator, videoSettings is null and "null" is sent.
        val videoSettings =
            BridalorProgrammableVideoPlugin.getInstance?.cameraEnumerator?.deviceNames?.let { deviceNames ->
                VideoSettingsDto(deviceNames.map { deviceName ->
                    VideoDeviceDto(deviceName!!, deviceName)
                })
            }

        result.success(Gson().toJson(videoSettings))
    }

    private fun setVideoDevice(call: MethodCall, result: Result) {
        debug("setVideoDevice => called")

        val videoDeviceDto = Gson().fromJson(call.arguments.toString(), VideoDeviceDto::class.java) as VideoDeviceDto

        getLocalParticipant()?.cycleCamera() // The requested device is not used, the camera is cycled to the next one

        result.success(true)
    }

    private fun switchCamera(call: MethodCall, result: Result) {
        debug("switchCamera => called")
        // Acts only on the first local publisher. Without one nothing changes, yet the answer is
        // still true.
        getLocalParticipant()?.cycleCamera()
        result.success(true)
    }
    ///////////////////////////////////////////////////////////////////
    // LocalParticipant
    ///////////////////////////////////////////////////////////////////

    private fun localAudioTrackEnable(call: MethodCall, result: Result) {
        val arguments = Gson()
            .fromJson(call.arguments.toString(), EnableTrackDto::class.java) as EnableTrackDto
        debug("localAudioTrackEnable => called for $arguments")
        // The trackId only appears in the error text; the publisher that gets toggled is always
        // the first in localPublishers, whatever trackId says.
        if (this.getLocalParticipant() == null) {
            result.error(
                BridalorErrorCode.NotFound.code.toString(),
                "No LocalAudioTrack found with the name '" + arguments.trackId + "'",
                null
            )
            return
        }

        this.getLocalParticipant()?.publishAudio = arguments.enabled
        result.success(null)
    }

    private fun localVideoTrackCreate(call: MethodCall, result: Result) {
        debug("localVideoTrackCreate => called")
        val name: String? = call.argument("name")
        if (name == null) {
            result.error(
                "MISSING_PARAMS", missingParameterMessage("name"),
                null
            )
            return
        }

        // The single "enable" flag sets both the audio and the video track of the new Publisher.
        val enabled: Boolean? = call.argument("enable")
        if (enabled == null) {
            result.error(
                "MISSING_PARAMS", missingParameterMessage("enable"),
                null
            )
            return
        }

        debug("localVideoTrackCreate => called for $name, enable=$enabled")

        // Start listening for audio device changes
        BridalorProgrammableVideoPlugin.getInstance?.audioNotificationListener?.listenForRouteChanges(activity!!)

        // For a name that is already present this returns success without building anything, but
        // route listening has already been started above.
        if (BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.contains(key = name) == true) {
            result.success(null)
            return
        }

        // Opus DTX is switched on for the audio track of every Publisher built here.
        val publisher: Publisher = Publisher.Builder(activity)
            .audioTrack(enabled).videoTrack(enabled)
            .name(name)
            .enableOpusDtx(true)
            .build()

        // The publisher is stored before it is set up and published, so getLocalParticipant can
        // find it at once.
        BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.put(name, publisher)

        // With the fill style the video is scaled to cover the whole view, which may crop its
        // edges.
        publisher.renderer.setStyle(
            BaseVideoRenderer.STYLE_VIDEO_SCALE,
            BaseVideoRenderer.STYLE_VIDEO_FILL
        );

        // The listener keeps only the latest publisher, so creating a second name replaces its
        // earlier reference.
        BridalorProgrammableVideoPlugin.getInstance?.localParticipantListener?.also {
            it.publisher = publisher
            publisher.setPublisherListener(it)
            publisher.setMuteListener(it)
        }

        BridalorProgrammableVideoPlugin.getInstance?.sessionListener?.publish(publisher)

        result.success(null)
    }

    private fun localVideoTrackEnable(call: MethodCall, result: Result) {
        val arguments = Gson()
            .fromJson(call.arguments.toString(), EnableTrackDto::class.java) as EnableTrackDto

        debug("localVideoTrackEnable => called for $arguments")

        // also returns the publisher, so the elvis branch runs only when getLocalParticipant gives
        // null.
        this.getLocalParticipant()?.also {
            it.publishVideo = arguments.enabled
            result.success(null)
        } ?: result.error(
            BridalorErrorCode.NotFound.code.toString(),
            "No local publisher found '" + arguments.trackId + "'",
            null
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun sendCameraEvent(name: String, data: Any, e: Exception? = null) {

    }

    /**
     * Also called directly by disconnect and by LocalVideoTrackRelease. Each publisher is
     * unpublished and its view removed from its parent before the map is emptied.
     */
    fun destroyLocalPublisher() {
        debug("destroyLocalPublisher => called")
        BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.also {
            it.values.forEach { publisher ->
                BridalorProgrammableVideoPlugin.getInstance?.sessionListener?.unpublish(publisher)

                // Detach the publisher's view from its parent
                publisher.view?.apply {
                    (parent as? ViewGroup)?.removeView(this)
                }
            }
        }

        // The map is cleared after the loop rather than inside it, so its values are not changed
        // while they are being iterated.
        BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.clear()
    }

    ///////////////////////////////////////////////////////////////////
    // RemoteParticipant
    ///////////////////////////////////////////////////////////////////

    private fun remoteAudioTrackEnable(call: MethodCall, result: Result) {
        val arguments = Gson().fromJson(call.arguments.toString(), EnableTrackDto::class.java) as EnableTrackDto

        // trackId is matched against each subscriber's stream id. Unlike the local methods, this
        // error uses the plain "NOT_FOUND" code.
        val remoteParticipant = getRemoteParticipant(arguments.trackId)

        if (remoteParticipant == null) {
            result.error(
                "NOT_FOUND",
                "No RemoteAudioTrack found with sid " + arguments.trackId,
                null
            )
            return
        }

        // Sets whether this subscriber receives the remote audio.
        remoteParticipant.subscribeToAudio = arguments.enabled
        result.success(null)
    }

    private fun isRemoteAudioTrackPlaybackEnabled(call: MethodCall, result: Result) {
        // A missing "sid" gives MISSING_PARAMS, and an unknown one gives NOT_FOUND below.
        val sid: String? = call.argument("sid")
        if (sid == null) {
            result.error(
                "MISSING_PARAMS", missingParameterMessage("sid"),
                null
            )
            return
        }

        debug("isRemoteAudioTrackPlaybackEnabled => sid: $sid")

        val remoteParticipant = getRemoteParticipant(sid)
        if (remoteParticipant == null) {
            result.error("NOT_FOUND", "No RemoteAudioTrack found with sid $sid", null)
            return
        }

        // Answers with the subscriber's current subscribeToAudio value.
        result.success(remoteParticipant.subscribeToAudio)
    }

    // Debug

    private fun debug(call: MethodCall, result: Result) {
        // run plus return leaves this method early, so if either flag is missing no setting is
        // changed.
        val nativeDebugEnabled = call.argument<Boolean>("native") ?: run {
            result.error(BridalorErrorCode.MissingParams.code.toString(),"Missing 'native' parameter", null)
            return
        }

        val audioDebugEnabled = call.argument<Boolean>("audio") ?: run {
            result.error(BridalorErrorCode.MissingParams.code.toString(), "Missing 'audio' parameter", null)
            return
        }

        // Both flags are written only after both have been read successfully.
        BridalorProgrammableVideoPlugin.getInstance?.nativeDebug = nativeDebugEnabled
        BridalorProgrammableVideoPlugin.getInstance?.audioDebug = audioDebugEnabled

        // Only the native flag is sent back; the audio flag is applied but not returned.
        result.success(nativeDebugEnabled)
    }

    ///////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////

    fun getLocalParticipant() : Publisher? {
        // With several publishers, the one returned depends on the map's iteration order. The
        // result is null when the map is empty or there is no plugin instance.
        return BridalorProgrammableVideoPlugin.getInstance?.localPublishers?.values?.firstOrNull()
    }

    private fun getRemoteParticipants(): List<Subscriber> {
        // Gives an empty list when there is no instance or listener, so the lookup below returns
        // null instead of failing.
        return BridalorProgrammableVideoPlugin.getInstance?.sessionListener?.allSubscribers ?: listOf()
    }

    fun getRemoteParticipant(trackSid: String?) : Subscriber? {
        for (remoteParticipant in getRemoteParticipants()) {
            // A linear scan that returns the first subscriber whose stream id equals trackSid.
            if (remoteParticipant.stream.streamId == trackSid) {
                return remoteParticipant
            }
        }

        return null
    }

    internal fun debug(msg: String) {
        BridalorProgrammableVideoPlugin.getInstance?.debug(TAG+"::"+msg)
    }

    ///////////////////////////////////////////////////////////////////
    // Call Method Handler
    ///////////////////////////////////////////////////////////////////

    override fun onMethodCall(call : MethodCall, result : Result) {
        // getStats calls are not logged; every other method name is logged before dispatch.
        if (call.method != "getStats") {
            debug("onMethodCall => received " + call.method)
        }

        when (call.method) {
            FlutterToNative.Debug.channelMethodName -> debug(call, result)
            FlutterToNative.Connect.channelMethodName -> connect(call, result)
            FlutterToNative.Disconnect.channelMethodName -> disconnect(call, result)
            FlutterToNative.SetAudioSettings.channelMethodName -> setAudioSettings(call, result)
            FlutterToNative.GetAudioSettings.channelMethodName -> getAudioSettings(call, result)
            // GetVideoDevices and GetSources both go to getSources and give the same answer.
            FlutterToNative.GetVideoDevices.channelMethodName -> getSources(call, result)
            FlutterToNative.SetVideoDevice.channelMethodName -> setVideoDevice(call, result)
            FlutterToNative.LocalAudioTrackEnable.channelMethodName -> localAudioTrackEnable(call, result)
            FlutterToNative.LocalVideoTrackCreate.channelMethodName -> localVideoTrackCreate(call, result)
            FlutterToNative.LocalVideoTrackEnable.channelMethodName -> localVideoTrackEnable(call, result)
            FlutterToNative.RemoteAudioTrackEnable.channelMethodName -> remoteAudioTrackEnable(call, result)

            // A release always ends in success, even when there were no publishers.
            FlutterToNative.LocalVideoTrackRelease.channelMethodName -> { destroyLocalPublisher(); result.success(null) }
            FlutterToNative.IsRemoteAudioTrackPlaybackEnabled.channelMethodName -> isRemoteAudioTrackPlaybackEnabled(call, result)
            FlutterToNative.SwitchCamera.channelMethodName -> switchCamera(call, result)
            FlutterToNative.GetSources.channelMethodName -> getSources(call, result)
            else -> result.notImplemented()
        }
    }

    private fun missingParameterMessage(name: String): String {
        // For example, missingParameterMessage("sid") gives "The parameter 'sid' was not given".
        return "The parameter '$name' was not given"
    }
}
