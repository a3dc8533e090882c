/*
 * Read-only details of a document and of its run: identity, owner, folder, project and server,
 * plus message and request status.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebFolder;

public interface RWDetails {

    public String getName();

    public String getObjectName();

    public String getDescription();

    public String getOwner();

    /**
     * Times here and on the message come back as strings.
     */
    public String getModifiedTime();

    public String getProjectName();

    public WebFolder getParentFolder();

    public String getMessageStartTime();

    public String getMessageFinishTime();

    public String getJobId();

    public String getMessageId();

    public String getId();

    public int getMessageStatus();

    public String getMessageModificationTime();

    public String getMessageCreationTime();

    public int getRequestStatus();

    public String getServerName();
}
