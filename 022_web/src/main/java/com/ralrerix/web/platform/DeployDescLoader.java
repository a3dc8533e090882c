/*
 * Reads parameters from a deployment descriptor file into a HashMap the caller supplies, using a
 * SAX parse. loadInitParams collects the init parameters of one named servlet. WebXMLHandler
 * starts a WebXMLServletHandler for each servlet element. Once that element's servlet-name
 * matches, each init-param is handed to a WebXMLInitParamHandler, which stores the name-value
 * pair. loadContextParams does the same for every context-param through WebXMLContextHandler. Both
 * log parse and read failures and rethrow them as RuntimeException.
 */
package com.ralrerix.web.platform;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class DeployDescLoader {

    private static final String CLASSNAME = "com.ralrerix.web.platform.DeployDescLoader"; //$NON-NLS-1$

    /**
     * Collects one param-name/param-value pair from the element it was started for. A pair missing
     * either part is dropped. A repeated name replaces the earlier value, because HashMap.put
     * overwrites.
     */
    private static class WebXMLInitParamHandler extends AbstractHandler {
        private String _name = null;
        private String _value = null;
        private HashMap _initParameters;

        WebXMLInitParamHandler(SAXSupport parser, HashMap initParameters) {
            super(parser);
            _initParameters = initParameters;
        }

        protected void doStartElement(String uri, String localName, String qname, AttributesXt attrs)
                throws SAXException {
        }

        /**
         * Text of a direct child at depth 1 is kept as the name or value. The pair is stored only
         * at depth 0, after both parts can have been read.
         */
        protected void doEndElement(String uri, String localName, String qname) throws SAXException {
            if (depth == 1) {
                if (localName.equals("param-name")) {
                    _name = getText();
                } else if (localName.equals("param-value")) {
                    _value = getText();
                }
            }
            if (depth == 0) {
                if (_name != null && _value != null) {
                    _initParameters.put(_name, _value);
                }
            }
        }
    }

    /**
     * A new instance is created for each servlet element, so inServlet starts false for every
     * servlet and only the matching one collects parameters.
     */
    private static class WebXMLServletHandler extends AbstractHandler {
        /* inServlet is true after a servlet has been identified */
        private boolean inServlet = false;

        private String _servletName;
        private HashMap _initParameters;

        WebXMLServletHandler(SAXSupport parser, String servletName, HashMap initParameters) {
            super(parser);
            _servletName = servletName;
            _initParameters = initParameters;
        }

        protected void doStartElement(String uri, String localName, String qname, AttributesXt attrs)
                throws SAXException {
            // inServlet is set only when servlet-name ends. So only init-param elements after a
            // matching servlet-name are read; one placed before it is skipped.
            if (inServlet) {
                if (depth == 1) {
                    if (localName.equals("init-param")) {
                        // The handler is built with the parser and the caller's map and is not
                        // kept; the pair goes straight into the map.
                        new WebXMLInitParamHandler(parser, _initParameters);
                    }
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qname) throws SAXException {

            // if this is servlet name tag, check if the servlet name is
            // what we are looking for
            if (depth == 1 && localName.equals("servlet-name") && this.getText().equals(_servletName)) {
                inServlet = true;
            }
        }
    }

    /**
     * Unlike the other handlers, it checks no depth, so a context-param at any level starts a pair
     * handler.
     */
    private static class WebXMLContextHandler extends AbstractHandler {
        private HashMap _contextParameters;

        WebXMLContextHandler(HashMap contextParameters) {
            _contextParameters = contextParameters;
        }

        protected void doStartElement(String uri, String localName, String qname, AttributesXt attrs)
                throws SAXException {
                if (localName.equals("context-param")) {
                    new WebXMLInitParamHandler(parser, _contextParameters);
                }
        }

        protected void doEndElement(String uri, String localName, String qname) throws SAXException {

        }
    }

    /**
     * Top-level handler for init parameters. Servlet elements are picked up only at depth 2, each
     * with the wanted name and the caller's map.
     */
    private static class WebXMLHandler extends AbstractHandler {
        private HashMap _initParameters;
        private String _servletName;

        WebXMLHandler(String servletName, HashMap initParameters) {
            _servletName = servletName;
            _initParameters = initParameters;
        }

        protected void doStartElement(String uri, String localName, String qname, AttributesXt attrs)
                throws SAXException {
            if (depth == 2) {
                if (localName.equals("servlet")) {
                    new WebXMLServletHandler(parser, _servletName, _initParameters);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qname) throws SAXException {

        }
    }

    /**
     * Adds the init-param pairs of the servlet whose servlet-name equals servletName. For example,
     * a servlet with init-param mode=fast puts mode mapped to fast, replacing any earlier mode
     * entry. A null or empty servletName is logged and thrown as IllegalArgumentException, which
     * the catches below do not wrap.
     */
    public void loadInitParams(String fileName, String servletName, HashMap initParameters) {

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "loadInitParams", "ENTRY", new Object[] { fileName, servletName,
                    initParameters });
        }

        try {
            if (servletName == null || servletName.equals("")) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "servletName must be a non-null non-empty name of the servlet tag to inspect "
                                + "(loadInitParameters of com.ralrerix.web.platform.DeployDescLoader");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "loadInitParams", e.getMessage(), e);
                throw e;
            }
            File webXMLFile = new File(fileName);
            WebXMLHandler webXMLHandler = new WebXMLHandler(servletName, initParameters);
            // SAX and IO errors become a RuntimeException that names the file. The FINEST RETURN
            // entry in finally is logged on success and failure alike.
            SAXSupport.getInstance().parse(webXMLFile, webXMLHandler);
        } catch (org.xml.sax.SAXException e) {
            RuntimeException re = new RuntimeException("Error in parsing file '" + fileName + "': " + e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadInitParams", re.getMessage(), re);
            throw re;
        } catch (IOException e) {
            RuntimeException re = new RuntimeException("Error in reading file '" + fileName + "': " + e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadInitParams", re.getMessage(), re);
            throw re;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASSNAME, "loadInitParams", "RETURN");
            }
        }
    }

    /**
     * Adds every context-param pair in the file and needs no servlet name. Errors are wrapped and
     * logged the same way as in loadInitParams.
     */
    public void loadContextParams(String fileName,  HashMap contextParameters) {

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "loadContextParams","ENTRY",
                    new Object[] { fileName, contextParameters });
        }

        try {
            File webXMLFile = new File(fileName);
            WebXMLContextHandler webXMLContextHandler = new WebXMLContextHandler(contextParameters);
            SAXSupport.getInstance().parse(webXMLFile, webXMLContextHandler);
        } catch (org.xml.sax.SAXException e) {
            RuntimeException re = new RuntimeException("Error in parsing file '" + fileName + "': " + e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadContextParams", re.getMessage(), re);
            throw re;
        } catch (IOException e) {
            RuntimeException re = new RuntimeException("Error in reading file '" + fileName + "': " + e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadContextParams", re.getMessage(), re);
            throw re;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASSNAME, "loadContextParams", "RETURN");
            }
        }
    }
}
