package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a function definition's XML into a WebFunctionImpl. handleBody lets the parent parser
 * handle each element first, then on fin starts FunctionInfoHandler, which copies the fin
 * attributes into the function. At depth 1, FunctionInfoHandler hands prs to PropertiesHandler and
 * fprms to ParamsHandler. Those two fill the functionProperties and functionParameters lists,
 * which FunctionInfoHandler creates just before starting them, so each list exists before any
 * element is added to it.
 */
class WebFunctionParser extends WebOISAXParser
{

    WebFunctionImpl functionImpl;

    WebFunctionParser(WebFunctionImpl function) {
        super(function);
        functionImpl = function;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebOISAXParser#handleBody(com.ralrerix.utils.xml.SAXSupport, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
     */
    void handleBody(SAXSupport sax, String name, AttributesXt attributes)
            throws SAXException {
        // Runs first so the shared handling in the parent parser applies to every element,
        // including fin.
        super.handleBody(sax, name, attributes);
        if ("fin".equals(name)) {
            // The handler is not kept; passing the parser to its constructor is its only link to
            // the parse.
            FunctionInfoHandler handler = new FunctionInfoHandler(sax, attributes);
        }
    }
    
    private class FunctionInfoHandler extends AbstractHandler {
        FunctionInfoHandler(SAXSupport sax, AttributesXt attributes) throws SAXSupportException
        {
            super(sax);
            // Missing attributes fall back to defaults: 0 for fnt, sqltp and rprm, false for idbo
            // and ios, and true for ipfx, so a fin without ipfx marks the function as prefix.
            functionImpl.setFunctionType(attributes.getIntValue("fnt", 0));
            functionImpl.setSQLType(attributes.getIntValue("sqltp", 0));
            functionImpl.setIsPrefix(attributes.getBoolValue("ipfx",true));
            functionImpl.setIsDBOnly(attributes.getBoolValue("idbo",false));
            functionImpl.setIsOrderSignificant(attributes.getBoolValue("ios",false));
            functionImpl.setRepeatedParameterCount(attributes.getIntValue("rprm", 0));
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws Exception
        {
            // Only direct children of fin are considered, so a prs or fprms nested deeper does not
            // reset the lists.
            if(depth==1)
            {
                if ("prs".equals(localName)) {
                    // A new list replaces any earlier one, so a second prs discards the properties
                    // gathered from the first.
                    functionImpl.functionProperties = new ArrayList();
                    new PropertiesHandler(parser, attributes);
                } else if ("fprms".equals(localName)) {
                    // cn only sets the list's initial capacity; the list still starts empty and
                    // grows with each fprm, and a missing cn gives capacity 0.
                    functionImpl.functionParameters = new ArrayList(attributes.getIntValue("cn", 0));
                    new ParamsHandler(parser, attributes);
                }
            }
            
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespace, String localName, String name) throws Exception
        {
            
        }
    }
    
    private class PropertiesHandler extends AbstractHandler {
        
        PropertiesHandler(SAXSupport sax, Attributes attributes)
                throws SAXSupportException {
            super(sax);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String,
         *      java.lang.String, java.lang.String,
         *      com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespace, String localName,
                                String name, AttributesXt attributes)
                throws SAXException {
            // Each pr directly under prs becomes one property, appended in document order.
            if ((depth == 1) && "pr".equals(localName)) {
                WebFunctionPropertyImpl prop = new WebFunctionPropertyImpl();
                prop.populate(attributes);
                functionImpl.functionProperties.add(prop);
            }

        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String,
         *      java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespace, String localName,
                                String name) {

        }

    }
    private class ParamsHandler extends AbstractHandler
    {
        WebFunctionParameterImpl functionParam;
        ParamsHandler(SAXSupport parser,Attributes attributes) throws SAXSupportException
        {
            super(parser);
           
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws SAXException
        {
            if(depth==1 && "fprm".equals(localName))
            {
                functionParam = new WebFunctionParameterImpl();
                // The parameter reads its own attributes and nested prmpat through handleBody,
                // which starts its ParameterHandler on this fprm.
                functionParam.handleBody(parser,localName,attributes);
            }
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespace, String localName, String name)
        {
            // Using the same depth and name as the start callback pairs each fprm's close with its
            // open, so each parameter is added once, after its contents have been parsed.
            if(depth==1 && "fprm".equals(localName))
            {
                if(functionParam!=null)
                    functionImpl.functionParameters.add(functionParam);
            }
            
        }
        
    }
}
