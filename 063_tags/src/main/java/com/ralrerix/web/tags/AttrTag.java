package com.ralrerix.web.tags;

/** 
 * An <code>attr</code> tag is an XHTML tag that may be nested inside <code>&lt;base&gt;</code>,
 * <code>&lt;display&gt;</code>, and <code>&lt;transform&gt;</code> tags to select an attribute
 * from a bean. 
 * <p><p><code>
 * <br>     &lt;display name="testList" attribute="getTestName" /&gt;
 * </code>
 * 
 * The attribute is passed an array of arguments via the <code>argument</code> tags nested within the
 * <code>dynamic</code> tag. The attribute may be specified as the <code>attr</code> attribute in the tag. 
 * If the specified attribute does not match 
 * attribute of a Class at runtime, or if the tag does not yield an attribute and a method has not 
 * been provided, an <code>MalformedAttributeException</code> will be thrown. 
 * <p>
 */

public interface AttrTag extends DynamicTag {
    /**
     * <code>TAG_NAME_ATTR</code> is the String that maps to the attribute tag in XHTML.
     */
    public static final String TAG_NAME_ATTR = "attr";
    
    /**
     * <code>ATTR_NAME_ATTRIBUTE</code>, the attribute of the <code>attribute</code> tag, maps to a String that
     * corresponds to the attribute name
     */
    public static final String ATTR_NAME_ATTRIBUTE = "attribute";
        
    /**
     * <code>getAttributeName()</code> returns the attribute that correspondes to <code>&lt;attr ... attribute="attribute" ... &gt;</code>.
     * @return String containing the attribute
     */
    public String getAttributeName();
    
    /**
     * <code>setAttributeName()</code> is a method that sets the attribute for this
     * tag
     * @param attribute The attribute
     */
    public void setAttributeName(String attribute);
}
