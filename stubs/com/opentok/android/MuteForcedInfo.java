// Stand-in for the video SDK (no cloud, camera or microphone): notice that a session's audio is forced off.
package com.opentok.android;

public class MuteForcedInfo {
    public MuteForcedInfo() {
    }
}
