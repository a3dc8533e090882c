/*
 * Holds one feature's details as read from a server feature element, and tracks whether its status
 * was changed locally. handleFeatureInfo fills every field from the element's attributes and
 * clears the dirty flag. setStatus and setStatusAsDefault then change the status and set that
 * flag, so a caller can send back only the features that changed.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Implementation of FeatureInfo interface
 */
public class FeatureInfoImpl implements FeatureInfo
{
    private String id;

    private String abbreviation;

    private String name;

    private String desc;

    private String disclaim;

    private int defaultStatus;

    private int isInternal;

    private int status;

    private String helpURL;

    private String feedbackURL;

    /**
     * Set by setStatus or setStatusAsDefault when the status actually changes, and cleared only by
     * handleFeatureInfo. Restoring the original value afterwards does not clear it.
     */
    private boolean isDirty;

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getAbbreviation()
    {
        return abbreviation;
    }

    public void setAbbreviation(String abb)
    {
        this.abbreviation = abb;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getDisclaim()
    {
        return disclaim;
    }

    public void setDisclaim(String disclaim)
    {
        this.disclaim = disclaim;
    }

    public int getDefaultStatus()
    {
        return defaultStatus;
    }

    public void setDefaultStatus(int fdfton)
    {
        this.defaultStatus = fdfton;
    }

    public int getIsInternal()
    {
        return isInternal;
    }

    public void setIsInternal(int isInternal)
    {
        this.isInternal = isInternal;
    }

    public int getStatus()
    {
        return status;
    }

    public boolean isDirty()
    {
        return isDirty;
    }

    public String getHelpURL()
    {
        return helpURL;
    }

    public String getFeedbackURL()
    {
        return feedbackURL;
    }

    /**
     * Passing the current value again does not mark the feature dirty.
     */
    public void setStatus(int status)
    {
        if (status != this.status)
        {
            this.status = status;
            this.isDirty = true;
        }
    }

    /**
     * Moves the status to match the default. Off (2) with default on becomes 1, and on (1) with
     * default off becomes 2; in both cases the feature is marked dirty. A status that already
     * matches its default, or any other status value, is left as it is.
     */
    public void setStatusAsDefault()
    {
        // status: 1 = on, 2 = off; default status: 1 = on, 0 = off
        if (status == 2)
        {
            if (defaultStatus == 1)
            {
                status = 1;
                isDirty = true;
            }
        }
        else if (status == 1)
        {
            if (defaultStatus == 0)
            {
                status = 2;
                isDirty = true;
            }
        }
    }

    void handleFeatureInfo(SAXSupport saxs, String qName, AttributesXt attrs)
            throws SAXException
    {
        this.id = attrs.getStrValue("id");
        // The abbreviation, help URL and feedback URL fall back to an empty string when their
        // attributes are absent; id, n, des and fdscm are read without a fallback.
        this.abbreviation = attrs.getStrValue("ab", "");
        this.name = attrs.getStrValue("n");
        this.desc = attrs.getStrValue("des");
        this.disclaim = attrs.getStrValue("fdscm");
        this.defaultStatus = attrs.getIntValue("fdfton");
        this.isInternal = attrs.getIntValue("fint");
        this.status = attrs.getIntValue("fst");
        // An fst of 0 is replaced by a status derived from the default: fdfton 1 gives status 1,
        // and any other fdfton gives 2.
        if (status == 0)
        {
            this.status = (defaultStatus == 1) ? 1 : 2;
        }

        this.helpURL = attrs.getStrValue("hpurl", "");
        this.feedbackURL = attrs.getStrValue("fbpurl", "");

        // Freshly loaded data matches the server, so no change is pending.
        isDirty = false;
    }
}
