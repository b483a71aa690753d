/*
 * Tracks which Android audio output a call uses, switches it when headsets come and go, and
 * reports the changes as events through sendEvent from BaseListener. init must run first, since
 * every other method uses the AudioManager it stores. Once listenForRouteChanges registers the
 * device callback, add and remove notifications go to switchToNewAudioDevice, which finds the
 * device in audioSettings and passes it to setAudioSettings. setAudioFocus saves the audio mode
 * and mute state while a call holds focus, and restores them on release. currentAudioOutputDevice
 * is the shared state: setAudioSettings and the audioSettings getter fill it, and device removal
 * and focus release clear it.
 */
package bridalor.flutter.bridalor_video

import android.app.Activity
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

import com.opentok.android.AudioDeviceManager
import com.opentok.android.BaseAudioDevice

import bridalor.flutter.bridalor_video.channel_events.AudioDeviceEvents
import bridalor.flutter.bridalor_video.dto.AudioDeviceDto
import bridalor.flutter.bridalor_video.dto.AudioDeviceTypeDto
import bridalor.flutter.bridalor_video.dto.AudioSettingsDto
import bridalor.flutter.bridalor_video.dto.BaseMethodChannelEventType.MethodChannelAudioDeviceEventDto

class AudioNotificationListener : BaseListener<AudioDeviceEvents, MethodChannelAudioDeviceEventDto>() {

    private val TAG = "AudioNotificationListener"
    /**
     * Built once at construction, so the same instance is registered and later unregistered;
     * unregistering a different object would leave this callback active.
     */
    private val audioDeviceListener: AudioDeviceCallback = getAudioDeviceListener();
    private lateinit var audioManager: AudioManager
    /**
     * Built on the first focus request and reused by later requests and by the abandon call.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Also works as a flag: null means nothing is saved, so a second focus call does not overwrite
     * the saved mode with MODE_IN_COMMUNICATION.
     */
    private var previousAudioMode: Int? = null
    private var previousMicrophoneMute: Boolean = false
    /**
     * Its id is the string form of AudioDeviceInfo.id, which is how removed devices and the
     * settings list are matched against it.
     */
    internal var currentAudioOutputDevice: AudioDeviceDto? = null
    /**
     * Runs the delayed Bluetooth SCO start on the main thread; releasing focus drops anything
     * still pending here.
     */
    private val bluetoothScoHandler = Handler(Looper.getMainLooper())

    var activity: Activity? = null

    /**
     * Must be called before any other method, because reading the lateinit audioManager earlier
     * throws UninitializedPropertyAccessException.
     */
    fun init(context: Context) {
        debug("init")
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    }

    fun listenForRouteChanges(context: Context) {
        debug("listenForRouteChanges")
        // A null handler makes AudioManager deliver the callbacks on the main looper.
        audioManager.registerAudioDeviceCallback(audioDeviceListener, null)
        // Reading the settings also picks the current output device
        audioSettings
    }

    private fun getAudioDeviceListener(): AudioDeviceCallback {
        debug("getAudioDeviceListener")
        return (object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
                debug("onAudioDevicesAdded => addedDevices: "  + addedDevices?.map { it.productName })

                if (addedDevices != null) {
                    for (addedDevice in addedDevices) {
                        // From Android 12 on, BLE headsets count as Bluetooth here, but only SCO
                        // counts on removal and in the settings list.
                        val isBluetooth = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            addedDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || addedDevice.type == AudioDeviceInfo.TYPE_BLE_HEADSET
                        } else {
                            // For Android versions less than 12
                            addedDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        }
                        val isWired = addedDevice.type ==  AudioDeviceInfo.TYPE_WIRED_HEADPHONES || addedDevice.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        // Input-only devices such as microphones never cause a switch, but they
                        // still lead to the audioDevicesChanged event below.
                        if (addedDevice.isSink) {
                            switchToNewAudioDevice(isBluetooth, isWired, addedDevice)
                        }
                    }
                }
                // Sent once per callback, whatever the number of devices, and also when the array
                // is null.
                sendEvent(AudioDeviceEvents.audioDevicesChanged, null)
            }

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
                if (removedDevices != null) {
                    for (removedDevice in removedDevices) {
                        // Removing a device that is not the tracked output changes no route and
                        // sends no unavailable event.
                        val wasConnectedToRemovedDevice = removedDevice.id.toString() == currentAudioOutputDevice?.id
                        debug("onAudioDevicesRemoved => removedDevice: "  + removedDevice.productName + " wasConnectedToRemovedDevice: " + wasConnectedToRemovedDevice)

                        val isBluetooth = removedDevice.type ==  AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        val isWired = removedDevice.type ==  AudioDeviceInfo.TYPE_WIRED_HEADPHONES || removedDevice.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        if (wasConnectedToRemovedDevice) {
                            // The removed device is no longer tracked, so the fallback below is applied
                            // and later devices can be switched to.
                            currentAudioOutputDevice = null
                            // With no new device, the lookup finds nothing, so null reaches
                            // setAudioSettings. Below Android 12 that turns the speaker on; from
                            // 12 on, no device matches and the route is left as it is.
                            switchToNewAudioDevice(isBluetooth, isWired, null)
                            sendEvent(
                                    AudioDeviceEvents.connectedDeviceUnavailable,
                                    MethodChannelAudioDeviceEventDto(
                                        deviceName = removedDevice.productName.toString(),
                                        bluetooth = isBluetooth,
                                        wired = isWired)
                            )
                        }
                    }
                }
                sendEvent(AudioDeviceEvents.audioDevicesChanged, null)
            }
        })
    }

    private fun switchToNewAudioDevice(isBluetooth: Boolean, isWired: Boolean, newDevice: AudioDeviceInfo?) {
        debug("switchToNewAudioDevice => isBluetooth: " + isBluetooth + ", deviceName: " + newDevice?.productName)
        // For a null device this is the text "null", which matches no numeric id string.
        val nextAudioOutputId = newDevice?.id.toString()
        // Reading audioSettings may fill an empty currentAudioOutputDevice from the system's
        // route, so the check below compares against what the system reports now.
        val nextAudioOutputDevice = audioSettings.audioDevices.find { it.id ==  nextAudioOutputId}

        // Other device types, such as USB, neither switch the route nor send
        // newConnectedDeviceAvailable.
        if (isBluetooth || isWired) {
            // This switches automatically only when the current output is neither Bluetooth nor
            // wired, so a second headset does not take over the first. The availability event is
            // still sent either way for a new device.
            if (currentAudioOutputDevice?.isBluetooth != true && currentAudioOutputDevice?.deviceType != AudioDeviceTypeDto.Wired) {
                setAudioSettings(nextAudioOutputDevice)
            }
            debug("Switched to audio device: ${newDevice?.productName}")

            // Skipped on the removal path, where newDevice is null.
            if (newDevice != null) sendEvent(
                AudioDeviceEvents.newConnectedDeviceAvailable,
                MethodChannelAudioDeviceEventDto (
                    deviceName = newDevice.productName.toString(),
                    bluetooth = isBluetooth,
                    wired = isWired
                )
            )
        }
    }

    fun stopListeningForRouteChanges(context: Context) {
        debug("stopListeningForRouteChanges")
        // Needs the same callback object that listenForRouteChanges registered.
        audioManager.unregisterAudioDeviceCallback(audioDeviceListener)
    }


    /**
     * Returns whether focus was granted when focusing, and always true when releasing.
     */
    internal fun setAudioFocus(focus: Boolean): Boolean {
        if (focus) {
            // Audio mode and mute state are saved by the first focus call and restored on release.
            if (previousAudioMode == null) {
                previousAudioMode = audioManager.mode
                previousMicrophoneMute = audioManager.isMicrophoneMute
            }

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // The focus change listener only logs, so losing focus to another app changes no state
            // here.
            audioFocusRequest = audioFocusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(false) // If true, focus will be requested later after it's available!
                .setOnAudioFocusChangeListener { focusChange ->
                    debug("onAudioFocusChange => focusChange: $focusChange")
                }
                .build()

            debug("setAudioFocus =>\n\tfocus: $focus,\n\taudioFocusRequest: $audioFocusRequest\n\tpreviousAudioMode: $previousAudioMode")
            // audioFocusRequest was assigned just above, so it is not null here.
            val requestGranted = audioManager.requestAudioFocus(audioFocusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            // The mode and mute state are set even when focus is not granted.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isMicrophoneMute = false
            debug("requestAudioFocus => requestGranted: $requestGranted")
            return requestGranted
        } else{
            debug("setAudioFocus =>" +
                    "\tfocus: $focus," +
                    "\taudioFocusRequest: $audioFocusRequest" +
                    "\tpreviousAudioMode: $previousAudioMode")
            // The one request built is the one abandoned; it is kept after release and reused.
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            audioManager.isSpeakerphoneOn = false
            // Clearing the saved mode lets the next focus call save the mode afresh.
            previousAudioMode?.let {
                audioManager.mode = it
                previousAudioMode = null
            }
            audioManager.isMicrophoneMute = previousMicrophoneMute
            // Drops a pending delayed SCO start, so it cannot turn SCO back on after release.
            bluetoothScoHandler.removeCallbacksAndMessages(null)
            setBluetoothSco(false)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) audioManager.clearCommunicationDevice()
            // Cleared so the next audioSettings read works out the output again from the system
            // state.
            currentAudioOutputDevice = null
        }
        return true
    }

    private fun setBluetoothSco(on: Boolean) {
        if (on) {
            audioManager.startBluetoothSco()
            debug("startBluetoothSco => on: $on\n\tscoOn: ${audioManager.isBluetoothScoOn}")
        } else {
            audioManager.stopBluetoothSco()
            debug("stopBluetoothSco => scoOn: ${audioManager.isBluetoothScoOn}")
        }
    }

    internal fun debug(msg: String) {
        // Does nothing when there is no plugin instance.
        BridalorProgrammableVideoPlugin.getInstance?.debugAudio("$TAG::${msg}")
    }


    /**
     * Rebuilt from the AudioManager on every read, and the read may also fill
     * currentAudioOutputDevice. For example, with the speaker off, SCO off and devices speaker id
     * 2 and wired id 7, the default is 7, so only 7 is selected.
     */
    val audioSettings: AudioSettingsDto
        get() {
            var availableAudioOutputDevices: List<AudioDeviceInfo>
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // For Android 12 and above: Use getAvailableCommunicationDevices()
                availableAudioOutputDevices = audioManager.availableCommunicationDevices.filter { it.isSink }
            } else {
                // For versions below Android 12: Use getDevices(GET_DEVICES_OUTPUTS)
                availableAudioOutputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList()
            }

            // Picks the speaker when speakerphone is on, otherwise SCO when it is on, otherwise a
            // wired headset. The result is null if no such device exists, such as with an earpiece
            // only.
            val defaultAudioOutputDevice = if (!audioManager.isSpeakerphoneOn) {
                if (audioManager.isBluetoothScoOn) {
                    availableAudioOutputDevices.find { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }
                } else {
                    availableAudioOutputDevices.find { it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET }
                }
            } else {
                availableAudioOutputDevices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            }

            debug("getAudioSettings => " +
                "availableAudioOutputDevices: ${availableAudioOutputDevices.map { it.productName }} " +
                "currentAudioOutputDevice: ${currentAudioOutputDevice} " +
                "defaultAudioOutputDevice type: ${defaultAudioOutputDevice?.type}"
            )
            // If neither a tracked nor a default device exists, "null" is compared and no entry is
            // selected.
            val settings = AudioSettingsDto(
                    audioDevices = availableAudioOutputDevices.map { AudioDeviceDto(
                        id = it.id.toString(),
                        name = it.productName.toString(),
                        isBluetooth = it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                        null,
                        isSelected = (currentAudioOutputDevice?.id ?: defaultAudioOutputDevice?.id.toString()) == it.id.toString(),
                        deviceType =
                            when (it.type) {
                                // BLE headsets fall to Unknown here and get isBluetooth false.
                                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> AudioDeviceTypeDto.Earpiece
                                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> AudioDeviceTypeDto.Bluetooth
                                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                                AudioDeviceInfo.TYPE_WIRED_HEADSET -> AudioDeviceTypeDto.Wired
                                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> AudioDeviceTypeDto.Speaker
                                else -> AudioDeviceTypeDto.Unknown
                            }
                    )}
            )

            // Filled only when empty: from Android 12 on with the system communication device, and
            // below that with the default found above.
            currentAudioOutputDevice = currentAudioOutputDevice ?: settings.audioDevices.find { device ->
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    device.id == audioManager.communicationDevice?.id.toString()
                } else {
                    device.id == defaultAudioOutputDevice?.id.toString()
                }
            }

            return settings
        }

    fun setAudioSettings(requestedDevice: AudioDeviceDto?) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // For Android 12 and above: Use setCommunicationDevice()
            val nextAudioOutputDevice = audioManager.availableCommunicationDevices.find {
                it.id.toString() == requestedDevice?.id
            }

            if (nextAudioOutputDevice != null) {
                // Sets the OpenTok audio device to speakerphone output only for the speaker, and
                // clears its output mode for every other device.
                if (requestedDevice?.deviceType == AudioDeviceTypeDto.Speaker) {
                    AudioDeviceManager.getAudioDevice().outputMode = BaseAudioDevice.OutputMode.SpeakerPhone
                } else {
                    AudioDeviceManager.getAudioDevice().outputMode = null
                }
                val didSetCommunicationDevice = audioManager.setCommunicationDevice(nextAudioOutputDevice)
                // The tracked device changes only if the system accepted the new route.
                if (didSetCommunicationDevice) currentAudioOutputDevice = requestedDevice
                debug("setAudioSettings => didSetCommunicationDevice: $didSetCommunicationDevice")
            }
        } else {
            // For versions below Android 12: Use setBluetoothScoOn() and isSpeakerphoneOn
            if (requestedDevice?.isBluetooth == true) {
                // Starting SCO is deferred and happens only while a session is connected, so the
                // speaker is switched off right away and Bluetooth may follow later.
                applyBluetoothSettings()
                audioManager.setSpeakerphoneOn(false)
            } else if (requestedDevice?.deviceType == AudioDeviceTypeDto.Wired) {
                audioManager.setSpeakerphoneOn(false)
                audioManager.setBluetoothScoOn(false)
            } else {
                // Enable speaker
                audioManager.setSpeakerphoneOn(true)
                audioManager.setBluetoothScoOn(false)
            }
            // Stored whatever was requested, null included, with no check that the route took
            // effect.
            currentAudioOutputDevice = requestedDevice
        }
    }

    private fun applyBluetoothSettings() {
        // False when there is no plugin instance, which skips SCO entirely.
        val isSessionConnected = BridalorProgrammableVideoPlugin.getInstance?.isConnected == true
        debug("applyBluetoothSettings BEGIN =>\n\tscoOn: ${audioManager.isBluetoothScoOn}\n\tconnected: ${isSessionConnected}")
        if (isSessionConnected) {
            // Start bluetooth SCO after one second
            bluetoothScoHandler.postDelayed({
                setBluetoothSco(true)
                audioManager.isBluetoothScoOn = true
                debug("applyBluetoothSettings END => scoOn: ${audioManager.isBluetoothScoOn}")
            }, 1000)
        }
    }
}
