package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;

public interface TaskOutput
{
    /**
     * When forceCreate is false, the content may not exist yet.
     */
    public MarkupOutput getPrimaryContent(boolean forceCreate);

    // lookup content by task id, use to access task config specific extra
    // content
    public MarkupOutput getOtherContent(String taskID, boolean forceCreate);

    /**
     * Flag telling the caller whether the response has already been fully produced.
     */
    public boolean getResponseIsComplete();

    public void setResponseIsComplete(boolean responseIsComplete);
}
