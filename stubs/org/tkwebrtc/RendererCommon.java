// Stand-in for the WebRTC renderer's RendererCommon, which can't be had here: only the types that
// the device check uses.
package org.tkwebrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_BALANCED
    }

    /** Callbacks a renderer reports frames to; the device check passes none. */
    public interface RendererEvents {
    }
}
