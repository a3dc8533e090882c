/*
 * Does no work and writes nothing to the output, so timing a request to it measures only the round
 * trip of the network and request handling.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;

public class CheckLatencyTask extends AbstractBaseTask{

    private static final String TASK_DESC = "Ping task used to determine network latency.";
    
    public CheckLatencyTask() {
        super(TASK_DESC);
        addSessionStateParam(false, null);
    }

    @Override
    public void processRequest(TaskRequestContext taskRequestContext,
                               MarkupOutput markupOutput) throws TaskException {
    }
}
