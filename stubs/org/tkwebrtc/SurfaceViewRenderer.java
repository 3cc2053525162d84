// Stand-in for the WebRTC renderer's SurfaceViewRenderer, which can't be had here: a plain
// SurfaceView that keeps the EGL context it is initialised with and draws no frames.
package org.tkwebrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    private EglBase.Context sharedContext;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.sharedContext = sharedContext;
    }

    public void release() {
        sharedContext = null;
    }
}
