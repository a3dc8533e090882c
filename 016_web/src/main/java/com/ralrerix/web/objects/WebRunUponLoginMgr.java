package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the registered run-upon-login tasks after each login. The user's "runUponLogin" preference
 * holds the version trigger of the last task that ran for the user; each task decides from it
 * whether it still has to run (see WebRunUponLoginTask.run).
 */
class WebRunUponLoginMgr {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebRunUponLoginMgr";

    private static final WebRunUponLoginMgr instance = new WebRunUponLoginMgr();

    private final List<WebRunUponLoginTask> tasks = new ArrayList<WebRunUponLoginTask>();

    private WebRunUponLoginMgr() {
    }

    static WebRunUponLoginMgr getInstance() {
        return instance;
    }

    synchronized void register(WebRunUponLoginTask task) {
        tasks.add(task);
    }

    /**
     * With no task registered the user's preferences are not read at all.
     */
    void run(WebIServerSession session) {
        List<WebRunUponLoginTask> toRun;
        synchronized (this) {
            if (tasks.isEmpty()) {
                return;
            }
            toRun = new ArrayList<WebRunUponLoginTask>(tasks);
        }
        String version;
        try {
            version = PreferencesMgr.getInstance().getUserPreferences(session).getValue("runUponLogin", "");
        } catch (PreferencesException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "run", "Unable to read the run upon login preference", e);
            return;
        }
        for (WebRunUponLoginTask task : toRun) {
            task.run(session, version);
        }
    }
}
