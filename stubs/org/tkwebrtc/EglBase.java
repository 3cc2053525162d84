// Stand-in for the WebRTC renderer's EglBase, which can't be had here: no EGL is made, the context
// only records whether it has been released.
package org.tkwebrtc;

public class EglBase {
    /** The shared EGL context that renderers are initialised with. */
    public static class Context {
        private boolean released;

        public boolean isReleased() {
            return released;
        }
    }

    private final Context eglBaseContext = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
        eglBaseContext.released = true;
    }
}
