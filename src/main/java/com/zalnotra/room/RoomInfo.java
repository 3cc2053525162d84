package com.zalnotra.room;

import com.talkcloud.room.TKRoomManager;

/** The joined room's settings, read from the room's properties that the room manager holds. */
public class RoomInfo {
    private static RoomInfo instance;

    public static synchronized RoomInfo getInstance() {
        if (instance == null) {
            instance = new RoomInfo();
        }
        return instance;
    }

    /** 0 is a one-to-one room. */
    public int getRoomType() {
        return TKRoomManager.getInstance().getRoomProperties().optInt("roomtype");
    }
}
