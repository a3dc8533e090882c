/*
 * Holds a mobile app's connectivity configuration, made of a web server list, default web-server
 * credentials and trusted certificates. loadFromXML first reads optional flat credential
 * attributes from the opening element. It then pushes ConnectivitySettingsHandler, which routes
 * the wsl, wsdc and tcs child elements to the matching owned object. getBlockRepresentation turns
 * the same three objects back into a Block and picks the credentials layout from the context's
 * block version. getCopy builds a separate instance by taking each child from its own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class ConnectivitySettingsImpl {
    /**
     * Fallback that getIntValue uses for the dam attribute when building default credentials from
     * flat attributes.
     */
    private static final int DEFAULT_WS_AUTH_MODE = 1;

    private final WebServerListImpl _wsList;
    private final WebServerCredentialsImpl _defaultWsCredentials;
    private final TrustedCertificatesImpl _trustedCertificates;

    ConnectivitySettingsImpl() {
        _wsList = new WebServerListImpl();
        _defaultWsCredentials = new WebServerCredentialsImpl();
        _trustedCertificates = new TrustedCertificatesImpl();
      
    }

    private ConnectivitySettingsImpl(ConnectivitySettingsImpl source) {

        // Each child comes from its own getCopy instead of sharing the source's reference, so the
        // two instances hold separate child objects.
        _defaultWsCredentials = source._defaultWsCredentials.getCopy();
        _wsList = source._wsList.getCopy();
        _trustedCertificates = source._trustedCertificates.getCopy();        
      
    }

    ConnectivitySettingsImpl getCopy() {
        return new ConnectivitySettingsImpl(this);
    }
    
    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {

        if (!StringUtils.isEmpty(attributes.getValue("dam"))) { // flat default WS attributes present: build the default credentials from them
            int wsAuthMode = attributes.getIntValue("dam", DEFAULT_WS_AUTH_MODE);
            String wsLogin = attributes.getValue("dl");
            String wsPassword = attributes.getValue("dp");
            _defaultWsCredentials.init(wsAuthMode, wsLogin, wsPassword);
        }

        // The handler is pushed after the flat attributes are read, so a wsdc child element is
        // loaded into the same credentials object that dam, dl and dp may already have
        // initialised.
        parser.pushContentHandler(new ConnectivitySettingsHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) { 

        final Block returnBlock = context.getBlockFactory().newBlock();

        // For example, version 0 writes dam, dl and dp directly on the returned block, while
        // versions 1 and 2 and any other number, negative ones included, write one nested wsdc
        // block.
        switch (context.getBlockVersion()) {
        case 0:
            // Version 0 blocks carry the default credentials as flat properties
            returnBlock.setOrCreateProperty("dam", "Integer", _defaultWsCredentials.getAuthMode());
            returnBlock.setOrCreateProperty("dl", "String", _defaultWsCredentials.getLogin());
            returnBlock.setOrCreateProperty("dp", "String", _defaultWsCredentials.getPwd());
            break;
        case 1:
        case 2:
        default:
            returnBlock.setOrCreateProperty("wsdc", "Block", _defaultWsCredentials.getBlockRepresentation(context));
            break;
        }

        // The server list and trusted certificates are written as List properties for every block
        // version.
        returnBlock.setOrCreateProperty("wsl", "List", _wsList.getBlockRepresentation(context));
        returnBlock.setOrCreateProperty("tcs", "List", _trustedCertificates.getBlockRepresentation(context));
        
        return returnBlock;
    }
    
    /**
     * Returns the owned instance rather than a copy, so changes made through it reach this
     * settings object.
     */
    TrustedCertificatesImpl getTrustedCertificates() {
        
        return _trustedCertificates;
    }
    
    private class ConnectivitySettingsHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only elements at depth 1 are dispatched. Anything at another depth returns at once,
            // and an unknown name at depth 1 is ignored.
            if (depth != 1) {
                return;
            }

            if (localName.equals("wsl")) {
                _wsList.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("wsdc")) {
                _defaultWsCredentials.loadFromXML(parser, localName, attributes);
            } else if ("tcs".equals(localName)) {
                _trustedCertificates.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
    
}
