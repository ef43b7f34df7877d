// Stand-in for Twitter Kit, which no registry here serves: the signed-in sessions by user id, one of them active.
package com.twitter.sdk.android.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class SessionManager<T extends TwitterSession> {
    private final Map<Long, T> sessions = new LinkedHashMap<>();
    private T activeSession;

    public synchronized Map<Long, T> getSessionMap() {
        return new LinkedHashMap<>(sessions);
    }

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        sessions.put(session.getUserId(), session);
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        if (activeSession != null)
            sessions.remove(activeSession.getUserId());
        activeSession = null;
    }
}
