/*
 * Holds one web server's connection settings plus two owned children, its credentials and project
 * list, created once and kept for the object's life. loadFromXML reads the element's attributes,
 * may initialise the credentials from flat attributes, then pushes a handler that hands the
 * credential and project list child elements to those objects. getBlockRepresentation writes
 * everything back to an annotated block, placing the credentials either as flat properties or as a
 * nested block depending on the context's block version. getCopy duplicates the scalars and asks
 * both children for copies.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * One web server of a configuration (the "ws" element): its name ("nm"), external name ("enm")
 * and whether to use it ("uea"), port ("po"), path ("pt"), type ("ty"), request type ("rt"),
 * whether the default credentials are used ("udc"), its own credentials ("wsc" child; flat
 * "am"/"lo"/"ps" attributes in version 0 blocks) and its projects ("pl" child).
 */
class WebServerConfigurationImpl {
    private static final int DEFAULT_PORT = 80;
    private static final int DEFAULT_TYPE = 0;
    private static final int DEFAULT_REQUEST_TYPE = 0;

    private String _name = "";
    private String _externalName = "";
    private boolean _useExternalAddress = false;
    private int _port = DEFAULT_PORT;
    private String _path = "";
    private int _type = DEFAULT_TYPE;
    private int _requestType = DEFAULT_REQUEST_TYPE;
    /**
     * Defaults to true, unlike the other boolean, and the read in loadFromXML passes the same
     * default.
     */
    private boolean _useDefaultCredentials = true;
    /**
     * Both children are final: loading fills the existing objects, and the copy constructor gives
     * the copy its own through getCopy.
     */
    private final WebServerCredentialsImpl _credentials;
    private final ProjectListImpl _projects;

    WebServerConfigurationImpl() {
        _credentials = new WebServerCredentialsImpl();
        _projects = new ProjectListImpl();
    }

    private WebServerConfigurationImpl(WebServerConfigurationImpl source) {
        _name = source._name;
        _externalName = source._externalName;
        _useExternalAddress = source._useExternalAddress;
        _port = source._port;
        _path = source._path;
        _type = source._type;
        _requestType = source._requestType;
        _useDefaultCredentials = source._useDefaultCredentials;
        _credentials = source._credentials.getCopy();
        _projects = source._projects.getCopy();
    }

    WebServerConfigurationImpl getCopy() {
        return new WebServerConfigurationImpl(this);
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _name = attributes.getStrValue(MobileConfigurationConstants.ATTR_WS_NAME, "");
        _externalName = attributes.getStrValue(MobileConfigurationConstants.ATTR_WS_EXTERNAL_NAME, "");
        _useExternalAddress = XMLHelper.getBoolValue(attributes, MobileConfigurationConstants.ATTR_WS_USE_EXTERNAL_ADDRESS, false);
        _port = attributes.getIntValue(MobileConfigurationConstants.ATTR_WS_PORT, DEFAULT_PORT);
        _path = attributes.getStrValue(MobileConfigurationConstants.ATTR_WS_PATH, "");
        _type = attributes.getIntValue(MobileConfigurationConstants.ATTR_WS_TYPE, DEFAULT_TYPE);
        _requestType = attributes.getIntValue(MobileConfigurationConstants.ATTR_WS_REQ_TYPE, DEFAULT_REQUEST_TYPE);
        _useDefaultCredentials = XMLHelper.getBoolValue(attributes, MobileConfigurationConstants.ATTR_USE_DEFAULT_CREDS, true);
        // Flat credentials are read only when the auth mode attribute has text; if it is missing
        // or empty, the credentials are left as they were. The auth mode read passes 1 as its
        // default, while login and password are taken as raw attribute values.
        if (!StringUtils.isEmpty(attributes.getValue(MobileConfigurationConstants.ATTR_AUTH_MODE))) {
            _credentials.init(attributes.getIntValue(MobileConfigurationConstants.ATTR_AUTH_MODE, 1),
                    attributes.getValue(MobileConfigurationConstants.ATTR_LOGIN), attributes.getValue(MobileConfigurationConstants.ATTR_PWD));
        }
        // Pushed after the attributes are handled, so a credential child element, if present, is
        // loaded after any flat credentials and goes into the same object.
        parser.pushContentHandler(new WebServerHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        Block block = context.getBlockFactory().newBlock();
        block.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(MobileConfigurationConstants.ELT_WEB_SERVER);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_NAME, "String", _name);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_EXTERNAL_NAME, "String", _externalName);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_USE_EXTERNAL_ADDRESS, "Boolean", _useExternalAddress);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_PORT, "Integer", _port);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_PATH, "String", _path);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_TYPE, "Integer", _type);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_WS_REQ_TYPE, "Integer", _requestType);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_USE_DEFAULT_CREDS, "Boolean", _useDefaultCredentials);
        // Version 0 blocks get the auth mode, login and password as flat properties; any other
        // version gets one nested Block under the credential element name, so the two layouts
        // never both appear.
        if (context.getBlockVersion() == 0) {
            block.setOrCreateProperty(MobileConfigurationConstants.ATTR_AUTH_MODE, "Integer", _credentials.getAuthMode());
            block.setOrCreateProperty(MobileConfigurationConstants.ATTR_LOGIN, "String", _credentials.getLogin());
            block.setOrCreateProperty(MobileConfigurationConstants.ATTR_PWD, "String", _credentials.getPwd());
        } else {
            block.setOrCreateProperty(MobileConfigurationConstants.ELT_WS_CREDENTIAL, "Block", _credentials.getBlockRepresentation(context));
        }
        // The project list is written as a List property whatever the block version.
        block.setOrCreateProperty(MobileConfigurationConstants.ELT_PROJECT_LIST, "List", _projects.getBlockRepresentation(context));
        return block;
    }

    private class WebServerHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only children at depth 1 are routed; any other element, or a depth-1 element with
            // another name, is ignored.
            if (depth != 1) {
                return;
            }
            if (localName.equals(MobileConfigurationConstants.ELT_WS_CREDENTIAL)) {
                _credentials.loadFromXML(parser, localName, attributes);
            } else if (localName.equals(MobileConfigurationConstants.ELT_PROJECT_LIST)) {
                _projects.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
