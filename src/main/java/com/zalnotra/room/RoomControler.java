package com.zalnotra.room;

import com.talkcloud.room.TKRoomManager;

/** What the joined room's properties switch on. */
public class RoomControler {
    /** Whether the room shows the assistants' audio and video. */
    public static boolean isShowAssistantAV() {
        return TKRoomManager.getInstance().getRoomProperties().optBoolean("isShowAssistantAV");
    }
}
