// Stand-in for the video SDK (no cloud, camera or microphone): capturer type only.
package com.opentok.android;

public abstract class BaseVideoCapturer {
}
