package com.zalnotra.room;

import org.tkwebrtc.EglBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the room's rendering data: the EglBase that preview renderers share, and each EglBase
 * recorded with whether it is in use.
 */
public class RoomClient {
    private static RoomClient instance;

    private EglBase preEgl;
    private final Map<EglBase, Boolean> preEglMap = new HashMap<>();

    public static synchronized RoomClient getInstance() {
        if (instance == null) {
            instance = new RoomClient();
        }
        return instance;
    }

    /** The preview's EglBase, made on first use and kept until onResetVideo. */
    public EglBase getPreEgl() {
        if (preEgl == null) {
            preEgl = EglBase.create();
        }
        return preEgl;
    }

    public void setPreEglMap(EglBase eglBase, boolean inUse) {
        preEglMap.put(eglBase, inUse);
    }

    /** Clears the rendering data: every EglBase held is released once and forgotten. */
    public void onResetVideo() {
        if (preEgl != null) {
            preEglMap.put(preEgl, false);
            preEgl = null;
        }
        for (EglBase eglBase : preEglMap.keySet()) {
            eglBase.release();
        }
        preEglMap.clear();
    }
}
