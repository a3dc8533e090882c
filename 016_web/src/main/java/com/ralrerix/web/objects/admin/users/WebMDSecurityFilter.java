package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebExpression;
import org.xml.sax.Attributes;

public interface WebMDSecurityFilter extends WebObjectInfo {

    /**
     * @see com.ralrerix.web.objects.admin.users.WebMDSecurityFilter#getExpression()
     */
    public WebExpression getExpression();

    /**
     * @see com.ralrerix.web.objects.admin.users.WebMDSecurityFilter#getTopLevel()
     */
    public WebDimty getTopLevel();

    /**
     * @see com.ralrerix.web.objects.admin.users.WebMDSecurityFilter#getBottomLevel()
     */
    public WebDimty getBottomLevel();

    public String getExpressionPlainText();

    /**
     * Returns true if any of this object's components (the Expression, the
     * Top-Level, or the Bottom-Level) has been modified.
     *
     * @return boolean at least one component is modified.
     */
    public boolean isDirty();

    public boolean restoreState(SAXSupport support, String namespaceURI, String localName, String qName, Attributes attributes);
}
