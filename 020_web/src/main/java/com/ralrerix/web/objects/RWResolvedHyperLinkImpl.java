package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWHyperlink;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/** Internal use only. */
class RWResolvedHyperLinkImpl implements RWHyperlink
{
    private final static String CLASSNAME = "com.ralrerix.web.objects.RWResolvedHyperLinkImpl";

    /**
     * Stays null until setResolvedAttribueIDs is called; while null or empty, getHyperlink adds no
     * elements prompt answers.
     */
    private String resolvedAttributeIDs;
    private RWHyperlinkImpl hyperLink;
    private RWFieldDefImpl field;

    /**
     * Most methods delegate to the wrapped link, so setters here change that shared
     * RWHyperlinkImpl and not a copy held by this object.
     */
    RWResolvedHyperLinkImpl(RWHyperlinkImpl link, RWFieldDefImpl field)
    {
        this.hyperLink = link;
        this.field = field;
    }

    /**
     * Returns the {@link String} representation of the hyperlink.
     *
     * @return The hyperlink's URL.
     * @see RWHyperlink#getURL
     * @see RWHyperlink#getLinkType()
     * @see #getDisplayText()
     * @see RWHyperlink#getAttributes
     */
    public String getHyperlink()
    {
        String baseUrl;
        // Only link type 1 builds a URL from the current session; every other type returns the
        // stored URL unchanged.
        if (getLinkType() == 1)
        {
            WebIServerSession session = field.getFactory()
                    .getIServerSession();
            baseUrl = session.getPartialURL();
            StringBuffer hyperLink = new StringBuffer(baseUrl);
            hyperLink.append("?");
            // Session state goes directly after "?", so every later parameter, including those
            // from buildTargetObjURL, must start with "&".
            hyperLink.append("mstrSmgr=").append(session.saveState(0));

            // Target object parameters are appended to the same buffer, after the session state
            // and before the origin message and attribute parameters.
            this.hyperLink.buildTargetObjURL(hyperLink);

            // The origin message ID is sent only when the prompt answers type is non-zero.
            if (getPromptAnswersType() != 0)
            {
                hyperLink.append("&originMessageID=")
                        .append(this.field.getMessageID());
            }

            // A null or empty resolved ID string skips the elements parameter entirely.
            if (!StringUtils.isEmpty(resolvedAttributeIDs))
            {
                addAttributes(hyperLink);
            }

            return hyperLink.toString();
        }
        else
        {

            baseUrl = getURL();

        }

        return baseUrl;
    }

    /**
     * Pairs attribute i with entry i of the resolved list by position, so the list must have at
     * least as many entries as there are attributes. For example, attributes A and B with resolved
     * values 5 and 7 produce "A;5,B;7" before encoding.
     */
    private void addAttributes(StringBuffer hyperLink)
    {
        WebAttribute[] attributes = getAttributes();
        ArrayList listResolvedAttributeIDs = StringUtils.stringToIntArrayList(resolvedAttributeIDs);
        // With no attributes, not even the parameter name is appended.
        if (attributes != null && attributes.length > 0)
        {
            hyperLink.append("&elementsPromptAnswers=");
            StringBuffer temp = new StringBuffer();
            for (int i = 0; i < attributes.length; i++)
            {
                temp.append(attributes[i].getID()).append(";");
                temp.append(listResolvedAttributeIDs.get(i));
                // Commas go only between pairs, never after the last one.
                if ( i < (attributes.length -1 ))
                {
                    temp.append(",");
                }
            }
            try
            {
                // The whole value is URL-encoded, so the ";" and "," separators reach the target
                // escaped. If encoding fails, the parameter name has already been appended and is
                // left with an empty value.
                hyperLink.append(WebURLEncoder.encode(temp.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME,
                        "addAttributes", "EXCEPTION", e);
            }
        }
    }

    /**
     * Sets the resolved attribute IDs in hyperlink
     * @param attributeIDs the resolved attribute IDs
     */
    void setResolvedAttribueIDs(String attributeIDs)
    {
        this.resolvedAttributeIDs = attributeIDs;
    }

    // delegate all methods for hyperlink

    /**
     * Returns a list of the prompted hyperlink's target attributes.
     */
    public WebAttribute[] getAttributes()
    {
        return hyperLink.getAttributes();
    }

    /**
     * Adds a prompted attribute to the hyperlink.
     * @param sAttributeID
     *            The object ID of the prompted attribute to be added to the hyperlink.
     * @exception IllegalArgumentException
     *                Thrown if <code>sAttributeID</code> is not of a valid
     *                attribute.
     */
    public void addAttribute(String sAttributeID)
            throws IllegalArgumentException
    {
        hyperLink.addAttribute(sAttributeID);

    }

    /**
     * Removes all attributes from the hyperlink.
     */
    public void clearAttributes()
    {
        hyperLink.clearAttributes();

    }

    /**
     * Returns the {@link String} representation of the hyperlink.
     *
     * @return The hyperlink's URL.
     * @see #getURL
     * @see #getLinkType()
     * @see #getDisplayText()
     * @see #getAttributes
     */
    public String getURL()
    {
        return hyperLink.getURL();
    }

    /**
     * Sets the {@link String} URL of the hyperlink.
     *
     * @param hyperlink
     *            String URL of the hyperlink.
     */
    public void setURL(String hyperlink)
    {
        hyperLink.setURL(hyperlink);

    }

    /**
     * Returns the hyperlink type.
     *
     * @return Hyperlink type.
     */
    public int getLinkType()
    {
        return hyperLink.getLinkType();
    }

    /**
     * Sets the hyperlink type.
     *
     * @param linkType
     *            Hyperlink type.
     */
    public void setLinkType(int linkType)
    {
        hyperLink.setLinkType(linkType);

    }

    /**
     * Returns whether this hyperlink is the default hyperlink.
     *
     * @return <code>true</code> if it is the default hyperlink, and false
     *         otherwise.
     */
    public boolean isDefault()
    {
        return hyperLink.isDefault();
    }

    /**
     * Specifies whether this hyperlink is the default hyperlink.
     *
     * @param isDefault
     *            Whether this hyperlink is the default hyperlink.
     */
    public void setDefault(boolean isDefault)
    {
        hyperLink.setDefault(isDefault);
    }

    /**
     * Returns the hyperlink's display text.
     *
     * @return Hyperlink's display text.
     */
    public String getDisplayText()
    {
        return hyperLink.getDisplayText();
    }

    /**
     * Sets this hyperlink's display text.
     *
     * @param displayText
     *            The display text.
     */
    public void setDisplayText(String displayText)
    {
        hyperLink.setDisplayText(displayText);
    }

    /**
     * Indicates whether the hyperlink opens in a new window.
     *
     * @return <code>true</code> if the hyperlink opens in a new window, and false
     *         otherwise.
     */
    public boolean openInNewWindow()
    {
        return hyperLink.openInNewWindow();

    }

    /**
     * Set whether this hyperlink opens in a new window.
     *
     * @param newWindow
     *            Whether this hyperlink opens in a new window, <code>true</code>
     *            if the hyperlink opens in a new window, and <code>false</code>
     *            otherwise.
     */
    public void setOpenInNewWindow(boolean newWindow)
    {
        hyperLink.setOpenInNewWindow(newWindow);

    }

    /**
     * Gets the hyperlink's target object.
     *
     * @return Hyperlink's target object.
     */

    public WebObjectInfo getTargetObject()
    {
        return hyperLink.getTargetObject();
    }

    /**
     * Sets the hyperlink's target object.
     *
     * @param targetObject
     *            Hyperlink's target object.
     */
    public void setTargetObject(WebObjectInfo targetObject)
    {
        hyperLink.setTargetObject(targetObject);

    }

    /**
     * Returns the prompt answers type used when submitting a Document.
     *
     * @return Prompt answer type used when submitting a Document.
     */
    public int getPromptAnswersType()
    {
        return hyperLink.getPromptAnswersType();
    }

    /**
     * Sets the prompt answers type to be used when submitting a Document.
     *
     * @param type
     *            The prompt answers type.
     */
    public void setPromptsAnswersType(int type)
    {
        hyperLink.setPromptsAnswersType(type);
    }

}
