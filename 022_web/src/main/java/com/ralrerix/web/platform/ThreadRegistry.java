package com.ralrerix.web.platform;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Keeps the timers the application starts, so they are cancelled when the application terminates.
 */
public class ThreadRegistry {

    private static final String CLASS_NAME = "com.ralrerix.web.platform.ThreadRegistry";

    private static final ThreadRegistry _instance = new ThreadRegistry();

    private final List<Timer> _registered = new ArrayList<Timer>();

    private ThreadRegistry() {
    }

    public static ThreadRegistry getInstance() {
        return _instance;
    }

    /**
     * Registers a timer, cancelled on termination.
     */
    public synchronized void register(Timer timer) {
        if (timer != null) {
            _registered.add(timer);
        }
    }

    /**
     * Cancels every registered timer and empties the registry.
     */
    public synchronized void terminate() {
        for (Timer timer : _registered) {
            try {
                timer.cancel();
            } catch (RuntimeException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "terminate", e.getMessage(), e);
            }
        }
        _registered.clear();
    }
}
