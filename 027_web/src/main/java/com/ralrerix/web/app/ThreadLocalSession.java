package com.ralrerix.web.app;

/**
 * The user whose request the current thread is handling, for the statistics handler's user
 * filter (see {@link StatsHandler}). Set when the request's session is known and cleared when the
 * request ends; null while no user is known.
 */
public final class ThreadLocalSession {

    private static final ThreadLocal<String> userName = new ThreadLocal<String>();

    private ThreadLocalSession() {
    }

    public static String getUserName() {
        return userName.get();
    }

    public static void setUserName(String name) {
        userName.set(name);
    }

    public static void clear() {
        userName.remove();
    }
}
