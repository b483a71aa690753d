// Stand-in for the video SDK (no cloud, camera or microphone): holds the one audio device.
package com.opentok.android;

public class AudioDeviceManager {
    private static final BaseAudioDevice DEVICE = new BaseAudioDevice();

    private AudioDeviceManager() {
    }

    public static BaseAudioDevice getAudioDevice() {
        return DEVICE;
    }
}
