package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Base class of the tasks of the web application. Its request context is an
 * AppTaskRequestContext, which gives the task the application context (session manager, browser
 * settings, preferences, messages) of the request.
 */
public abstract class AbstractAppTask extends AbstractBaseTask {

    /**
     * @param description The description of the task, shown by the task viewer.
     */
    public AbstractAppTask(String description) {
        super(description);
    }

    /**
     * Returns a new AppTaskRequestContext for this task.
     */
    @Override
    public TaskRequestContext newRequestContext() {
        return new AppTaskRequestContext();
    }

    /**
     * Returns the descriptor "mstrWeb.&lt;id&gt;" from the messages of the default locale, an
     * empty string when no messages are available.
     *
     * @param id The descriptor number.
     */
    protected String getDescriptor(int id) {
        Messages messages = MessagesManager.getInstance().getMessages();
        return messages == null ? "" : messages.getString("mstrWeb." + id);
    }
}
