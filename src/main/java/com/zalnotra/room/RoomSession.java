package com.zalnotra.room;

/** The session of the joined room; resetRoomSession leaves a fresh one for the next room. */
public class RoomSession {
    private static RoomSession instance;

    public static synchronized RoomSession getInstance() {
        if (instance == null) {
            instance = new RoomSession();
        }
        return instance;
    }

    /** Stops the session's work in the room; the device check starts none. */
    public void onStop() {
    }

    public void resetRoomSession() {
        synchronized (RoomSession.class) {
            instance = null;
        }
    }
}
