// Stand-in for the video SDK (no cloud, camera or microphone): the audio device keeps its output mode.
package com.opentok.android;

public class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    private volatile OutputMode outputMode;

    BaseAudioDevice() {
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(OutputMode mode) {
        outputMode = mode;
    }
}
