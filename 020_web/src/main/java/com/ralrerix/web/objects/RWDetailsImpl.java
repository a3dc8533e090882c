/*
 * Provides the shared base for a document instance's details. Most getters read from the
 * WebMessage each subclass returns from getMessage. The job id, converted modification time,
 * server name and parent folder come from parsed XML through handleCommonAttributes and
 * handleParentFolder, and stay null until those run.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.WebUtilsException;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDetails;

import org.xml.sax.SAXException;

abstract class RWDetailsImpl implements RWDetails {

    /**
     * Supplies the dependent container for getObjectName and the factory whose session converts
     * times.
     */
    protected RWInstanceImpl rwInstance;
    
    private String jobId;
    private String objectModifiedTime;
    private String serverName;
    private WebFolderImpl parentFolder;

    public RWDetailsImpl(RWInstanceImpl rwInstance) {
        this.rwInstance = rwInstance;
    }

    public String getName() {
        return getMessage().getDisplayName();
    }

    /**
     * Prefers the dependent container's name and falls back to the message display name when there
     * is no container.
     */
    public String getObjectName() {
    	WebObjectInfoImpl dependentContainer = rwInstance.getDependentContainer();
		if(dependentContainer != null) { 
    		return dependentContainer.getName();
    	}
    	return getMessage().getDisplayName();
    }
    
    // implemented in subclasses
    abstract protected WebMessage getMessage();

    public String getDescription() {
        return getMessage().getObjectDescription();
    }

    public String getOwner() {
        return getMessage().getObjectCreator();
    }

    public String getModifiedTime() {
        return this.objectModifiedTime;
    }

    public String getProjectName() {
        return getMessage().getProjectName();
    }

    public WebFolder getParentFolder() {
        return this.parentFolder;
    }

    public String getMessageStartTime() {
        return getMessage().getRequestStartTime();
    }

    public String getMessageFinishTime() {
        return getMessage().getRequestFinishTime();
    }

    public String getJobId() {
        return this.jobId;
    }

    public String getMessageId() {
        return getMessage().getID();
    }

    public String getId() {
        return getMessage().getObjectID();
    }

    public int getMessageStatus() {
        return getMessage().getStatus();
    }

    public String getMessageModificationTime() {
        return getMessage().getModificationTime();
    }

    public String getMessageCreationTime() {
        return getMessage().getCreationTime();
    }

    public int getRequestStatus() {
        return getMessage().getRequestStatus();
    }

    public String getServerName() {
        return serverName;
    }
    
    /**
     * The "nmdt" value is converted through the session's DateTimeConverter before it is stored.
     */
    void handleCommonAttributes(AttributesXt attrs) {
        jobId = attrs.getValue("jid");
        objectModifiedTime = getConvertedTimeString(attrs.getValue("nmdt"));
        serverName = attrs.getValue("server_name");
    }

	/**
	 * Finds the folder among obj's dependents by the "rfd" value, then lets that folder parse its
	 * own embedded XML from the parser.
	 */
	void handleParentFolder(SAXSupport parser, WebObjectInfoImpl obj, AttributesXt attrs) throws SAXException {
    	final String devId = SAXSupport.getStrAttribute("fd", attrs,  "rfd");
        parentFolder = (WebFolderImpl)obj.getDependent(devId);
        parentFolder.handleEmbedded(parser);
    }
    
    /**
     * When conversion throws, the raw attribute text is returned unchanged.
     */
    private String getConvertedTimeString(String nmdt) {
    	WebIServerSessionImpl session = (WebIServerSessionImpl) this.rwInstance.factory.getIServerSession();
    	DateTimeConverter converter = session.getDateTimeConverter();
    	try{
    		return converter.convert(nmdt);
    	} catch (WebUtilsException e) {
    		return nmdt;
    	}
    }
}
