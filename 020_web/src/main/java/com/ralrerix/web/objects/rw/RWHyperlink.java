package com.ralrerix.web.objects.rw;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebObjectInfo;

public interface RWHyperlink {

    public void clearAttributes();

    public WebAttribute[] getAttributes();

    /**
     * Throws when no dataset of the document has an attribute with this id; adding an attribute
     * already present is a no-op and leaves the flag untouched.
     */
    public void addAttribute(String id) throws IllegalArgumentException;

    /**
     * Type 1 builds a URL to the target from server-side macros; any other type returns the stored
     * URL as is.
     */
    public String getHyperlink();

    public String getURL();

    public int getLinkType();

    public void setLinkType(int linkType);

    public String getDisplayText();

    /**
     * Null or unchanged text is ignored.
     */
    public void setDisplayText(String displayText);

    public boolean openInNewWindow();

    public void setOpenInNewWindow(boolean open);

    public boolean isDefault();

    public void setDefault(boolean dfault);

    public WebObjectInfo getTargetObject();

    /**
     * A non-null target switches the link to type 1; null is ignored.
     */
    public void setTargetObject(WebObjectInfo targetObject);

    public int getPromptAnswersType();

    public void setPromptsAnswersType(int promptsAnsType);

    /**
     * Setting a URL switches the link to type 0, so getHyperlink returns this URL instead of a
     * built one; null is ignored.
     */
    public void setURL(String url1);
}
