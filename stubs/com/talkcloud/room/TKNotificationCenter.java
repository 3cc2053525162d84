// Stand-in for the classroom SDK's notification center, which can't be had here: delivers a posted
// notification to the observers added for its id.
package com.talkcloud.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TKNotificationCenter {
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final TKNotificationCenter instance = new TKNotificationCenter();
    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();

    public static TKNotificationCenter getInstance() {
        return instance;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        observers.computeIfAbsent(id, key -> new ArrayList<>()).add(observer);
    }

    public void postNotificationName(int id, Object... args) {
        for (NotificationCenterDelegate observer : observers.getOrDefault(id, List.of())) {
            observer.didReceivedNotification(id, args);
        }
    }
}
