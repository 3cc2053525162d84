// Stand-in for the classroom SDK's room user, which can't be had here: a peer id and its properties.
package com.talkcloud.room;

import java.util.HashMap;
import java.util.Map;

public class RoomUser {
    public final String peerId;
    public final Map<String, Object> properties = new HashMap<>();

    public RoomUser(String peerId) {
        this.peerId = peerId;
    }
}
