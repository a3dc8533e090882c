/*
 * Holds the runtime state of one report unit: its value, a hidden flag, and optional hyperlink and
 * tooltip strings that take precedence over the definition's formatting when they are set.
 * getHyperLinks builds a link collection from the definition's links and the resolved link string,
 * and stores it so that newHyperLink can create links bound to it. As a leaf in the unit tree it
 * has no children, and during iteration it hands itself to the visitor only when the settings
 * accept it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWVisitor;

import org.xml.sax.SAXException;

class RWObjectImpl extends RWUnitImpl implements RWObject
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWObjectImpl";

    Object value;

    private String toolTip;

    String hyperLink;

    /**
     * Resolved link text that getHyperLinks passes to the new collection; a null or empty value
     * leaves the copied links untouched.
     */
    String resolvedHyperLink;

    /**
     * Set only by getHyperLinks; until that runs it is null, and newHyperLink passes that null on.
     */
    private WebHyperLinksImpl links;

    private boolean hidden;

    RWObjectImpl(RWUnitDefImpl defImpl)
    {
        super(defImpl);
    }

    /**
     * Get the value of an RWObject.
     */
    public Object getValue()
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWObjectImpl", "getValue", "Property value", value); //$NON-NLS-1$
        }
        return value;
    }

    /**
     * Set the value of an RWObject
     */
    void setValue(Object value)
    {
        this.value = value;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * Get the link formatting of this object.
     */
    public String getHyperLink()
    {
        // Only a null override falls back to the definition's FormattingNavigation Hyperlink
        // value, which defaults to an empty string; an empty override string is returned as it is.
        if (hyperLink != null)
        {
            // overriding at XML
            return hyperLink;
        }
        else
        {
            // default rw def formatting
            return getDefImpl().getFormat().getValue("FormattingNavigation", "Hyperlink", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Get access to the Hyperlink at this object location.
     */
    public WebHyperLinks getHyperLinks() throws WebObjectsException
    {
        // A new collection is built on every call and replaces the stored one, so collections
        // returned earlier do not see later changes.
        if (getDefinition() instanceof WebHyperLinkContainer)
        {
            WebHyperLinksImpl hyperLinksImpl = new WebHyperLinksImpl(this);
            this.links = hyperLinksImpl;
            // The cast assumes that a definition which is a WebHyperLinkContainer is also an
            // AbstractRWLinksDefImpl; one entry is added per source link, so both collections end
            // up the same size.
            WebHyperLinks srcLinks = ((AbstractRWLinksDefImpl) getDefinition()).getHyperLinks();
            hyperLinksImpl.setOpenInNewWindow(srcLinks.getOpenInNewWindow());
            for (int i = 0; i < srcLinks.size(); i++)
            {
                hyperLinksImpl.add();
            }

            // override this RW object's hyperlinks
            try
            {
                if (StringUtils.isNotEmpty(this.resolvedHyperLink))
                {
                    hyperLinksImpl.handleResolvedHyperLinks(this.resolvedHyperLink);
                }
            }
            catch (SAXException e)
            {
                // A parse failure is logged at SEVERE and not rethrown, so the caller still gets
                // the collection with the entries added above.
                WebObjectsException woe = new WebObjectsException(e);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.RWObjectImpl", "getHyperLinks", "EXCEPTION", woe); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return hyperLinksImpl;
        }
        else
        {
            // Definitions that cannot hold hyperlinks yield null.
            return null;
        }
    }

    public RWDataHyperLinkImpl newHyperLink() throws WebObjectsException
    {
        RWDataHyperLinkImpl link = new RWDataHyperLinkImpl(this.links);
        return link;
    }

    void setHyperLink(String link)
    {
        this.hyperLink = link;
    }

    void setResolvedHyperLink(String resolved)
    {
        this.resolvedHyperLink = resolved;
    }

    /**
     * Get the tooltip formatting of this object.
     */
    public String getToolTip()
    {
        if (null != toolTip)
        {
            // overriding at XML
            return toolTip;
        }
        // default rw def formatting
        else
            return getDefImpl().getFormat().getValue("FormattingAppearance", "TooltipText", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    void setToolTip(String toolTip)
    {
        this.toolTip = toolTip;
    }

    // -----------------------------------------------------------
    // Below here is an implementation of RWUnitImpl abstract methods
    // for objects that support iteration
    // -----------------------------------------------------------
    int getChildCount()
    {
        return 0;
    }

    RWUnitImpl getChildImpl(int childIndex)
    {
        // With no children, every index is out of range.
        throw new IndexOutOfBoundsException();
    }

    void iterate(RWVisitor v, RWIterateSettings settings) throws WebObjectsException
    {
        // onObject is called only if the settings accept this unit.
        if (settings.visitVisibleOnly(this))
            v.onObject(this);
    }
}
