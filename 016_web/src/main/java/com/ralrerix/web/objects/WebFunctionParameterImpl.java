/*
 * Holds one function parameter read from XML. handleBody starts a ParameterHandler on an fprm
 * element. The handler's constructor copies the n and des attributes into name and description,
 * and its start callback takes type and dataType from the first prmpat element at depth 2. The
 * getters and toString only read these four fields, so they return null or 0 until parsing has
 * run.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebFunctionParameterImpl implements WebFunctionParameter
{
    
    private int type;
    private int dataType;
    private String name;
    private String description;
    
    /**
     * Returns the name of this function parameter.
     *
     * @return The parameter's name.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Returns the description of this function parameter.
     *
     * @return The parameter's description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the type of this function parameter.
     *
     * @return The parameter's type.
     */
    
    public int getType()
    {
        return type;
    }
    
    /**
     * Returns the Datatype of this function parameter.
     *
     * @return The parameter's Datatype.
     */
    public int getDataType()
    {
        return dataType;
    }
    
    /**
     * Any element other than fprm is ignored and leaves all fields unchanged.
     */
    void handleBody(SAXSupport sax,String name,AttributesXt attributes) throws SAXException
    {
        if("fprm".equals(name))
        {
            // The handler is not stored; passing the parser and the fprm attributes to its
            // constructor is its only link to the parse.
            new ParameterHandler(sax,attributes);
        }
        
    }

    /**
     * Each attribute falls back to the field's current value, so a missing n or des keeps what was
     * there before, which is null on a fresh object.
     */
    void populate(Attributes attributes) throws SAXSupportException
    {
        name = SAXSupport.getStrAttribute(attributes, "n", name);
        description = SAXSupport.getStrAttribute(attributes, "des", description);
    }
    
    private class ParameterHandler extends AbstractHandler
    {
        /**
         * Cleared after the first matching prmpat, so later prmpat elements cannot overwrite type
         * and dataType.
         */
        boolean isFirst = true;
        
        ParameterHandler(SAXSupport parser,Attributes attributes) throws SAXSupportException
        {
            super(parser);
            populate(attributes);
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws SAXException
        {
            if(depth==2 && "prmpat".equals(localName) && isFirst)
            {
                // A missing tp or dt attribute yields 0, the same as an unparsed parameter.
                type = SAXSupport.getIntAttribute("prmpat", attributes,
                        "tp", 0);
                dataType = SAXSupport.getIntAttribute("prmpat", attributes,
                        "dt", 0);
                isFirst = false;
            }
                
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespace, String localName, String name)
        {
        }
        
    }
    
    /**
     * Builds a fixed four-part string with a trailing separator; a fresh object gives Name : null;
     * Desc : null; Type : 0; Datatype : 0; because StringBuffer appends a null String as null.
     */
    public String toString()
    {
        StringBuffer returnValue = new StringBuffer();
        
        returnValue.append("Name : ");
        returnValue.append(name);
        
        returnValue.append("; ");

        returnValue.append("Desc : ");
        returnValue.append(description);
        
        returnValue.append("; ");
        
        returnValue.append("Type : ");
        returnValue.append(type);

        returnValue.append("; ");
        
        returnValue.append("Datatype : ");
        returnValue.append(dataType);

        returnValue.append("; ");
        
        return returnValue.toString();
    }

}
