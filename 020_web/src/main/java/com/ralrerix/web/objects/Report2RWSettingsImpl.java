/*
 * Holds the settings for turning a report or message into a document and serializes them into a
 * report_options XML fragment. The ID type is derived rather than stored: a non-empty report ID
 * gives 1, otherwise a non-empty message ID gives 2, otherwise 0. getExtendedParameter turns any
 * Report2RWSettings into the XML string, and it returns an empty string when the ID type is 0.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.Report2RWSettings;

/**
 * Contains settings for converting a report into a document. 
 */
class Report2RWSettingsImpl implements Report2RWSettings
{
    private String  reportID;
    private String  messageID;
    /**
     * Starts at -1 and is always written as the stid attribute, so an unset state is serialized as
     * "-1".
     */
    private int     stateID = -1;
    private int     displayMode;
    /**
     * Boxed so that null can mean "not set", in which case getExtendedParameter leaves out the
     * rtdf attribute.
     */
    private Integer creationFlags;
    private String  templateID;
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getReportID()
     */
    public String getReportID()
    {
        return reportID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#setReportID(java.lang.String)
     */
    public void setReportID(String id)
    {
        reportID = id;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getDisplayMode()
     */
    public int getDisplayMode()
    {
        return displayMode;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#setDisplayMode(int)
     */
    public void setDisplayMode(int mode)
    {
        this.displayMode = mode;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getMessageID()
     */
    public String getMessageID()
    {
        return messageID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#setMessageID(java.lang.String)
     */
    public void setMessageID(String id)
    {
        messageID = id;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getStateID()
     */
    public int getStateID()
    {
        return stateID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#setStateID(int)
     */
    public void setStateID(int id)
    {
        stateID = id;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getIDType()
     */
    public int getIDType ()
    {
        // A report ID takes precedence even when a message ID is also set.
        if (StringUtils.isNotEmpty(getReportID())) {
            return 1;
        } else if (StringUtils.isNotEmpty(getMessageID())) {
            return 2;
        } else {
            return 0;
        }
    }
    
    /**
     * Copies each field by hand instead of calling super.clone, so the class need not implement
     * Cloneable; the String and Integer fields are immutable, so sharing them is harmless.
     */
    protected Object clone()
    {
        Report2RWSettingsImpl clone = new Report2RWSettingsImpl();
        clone.displayMode = displayMode;
        clone.reportID = reportID;
        clone.stateID = stateID;
        clone.messageID = messageID;
        clone.creationFlags = creationFlags;
        clone.templateID = templateID;
        return clone;
    }

    /**
     * For example, with a report ID set, display mode 3, no state set, no template and no flags,
     * the result is one report_options element with dmd 3, idt 1 and stid -1.
     */
    static String getExtendedParameter(Report2RWSettings settings)
    {
        String ep = "";
        int idType = settings.getIDType();
        if (idType != 0) {
            XMLBuilder builder = new XMLBuilder(); 
            builder.addChild("report_options");
            builder.addAttribute("dmd", settings.getDisplayMode());
            builder.addAttribute("idt", idType);
            builder.addAttribute("stid", String.valueOf(settings.getStateID()));
            if (settings.getTemplateID() != null) {
                builder.addAttribute("dtid", settings.getTemplateID());    
            }
            if (settings.getCreationFlags() != null) {
                builder.addAttribute("rtdf", settings.getCreationFlags().intValue());
            }
            builder.closeElement();
            ep = builder.getBuffer().toString();
        }
        return ep;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getCreationFlags()
     */
    public Integer getCreationFlags()
    {
        return creationFlags;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#setCreationFlags(int)
     */
    public void setCreationFlags(int flags)
    {
        // The int is autoboxed, so after any call getCreationFlags is non-null and rtdf is
        // written.
        creationFlags = flags;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#setTemplateID(java.lang.String)
     */
    public void setTemplateID(String id)
    {
        templateID = id;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.rw.Report2RWSettings#getTemplateID()
     */
    public String getTemplateID()
    {
        return templateID;
    }
}
