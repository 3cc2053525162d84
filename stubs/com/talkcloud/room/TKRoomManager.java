// Stand-in for the classroom SDK's room manager, which can't be had here. There is no server:
// joinRoom takes the local user and the room's properties that the server would send.
package com.talkcloud.room;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import java.util.HashMap;
import java.util.Map;

public class TKRoomManager {
    private static TKRoomManager instance;

    private RoomUser mySelf;
    private JSONObject roomProperties = new JSONObject();
    private Object roomObserver;
    private final Map<String, SurfaceViewRenderer> videoRenderers = new HashMap<>();

    public static synchronized TKRoomManager getInstance() {
        if (instance == null) {
            instance = new TKRoomManager();
        }
        return instance;
    }

    /** Ends this manager; the next getInstance() makes a new one. */
    public void destroy() {
        synchronized (TKRoomManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void joinRoom(String peerId, JSONObject roomProperties) {
        mySelf = new RoomUser(peerId);
        this.roomProperties = roomProperties;
    }

    public void leaveRoom() {
        mySelf = null;
        roomProperties = new JSONObject();
        videoRenderers.clear();
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    public JSONObject getRoomProperties() {
        return roomProperties;
    }

    /** Sets a property on the joined user with that peer id; toWhom names who is told of it. */
    public void changeUserProperty(String peerId, String toWhom, String key, Object value) {
        if (mySelf != null && mySelf.peerId.equals(peerId)) {
            mySelf.properties.put(key, value);
        }
    }

    /** Shows the peer's video in the renderer; an empty peer id is the local camera. */
    public void playVideo(String peerId, SurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType) {
        videoRenderers.put(peerId.isEmpty() ? mySelf.peerId : peerId, renderer);
    }

    public void unPlayVideo(String peerId) {
        videoRenderers.remove(peerId);
    }

    /** The renderer that shows the peer's video, or null when none does. */
    public SurfaceViewRenderer getVideoRenderer(String peerId) {
        return videoRenderers.get(peerId);
    }

    public void registerRoomObserver(Object observer) {
        roomObserver = observer;
    }

    public Object getRoomObserver() {
        return roomObserver;
    }
}
