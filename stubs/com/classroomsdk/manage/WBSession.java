// Stand-in for the whiteboard SDK's session, which can't be had here: a singleton that onRelease
// ends, so the next getInstance() is a new session.
package com.classroomsdk.manage;

public class WBSession {
    private static WBSession instance;

    public static synchronized WBSession getInstance() {
        if (instance == null) {
            instance = new WBSession();
        }
        return instance;
    }

    public void onRelease() {
        synchronized (WBSession.class) {
            instance = null;
        }
    }
}
