/*
 * Holds a project's connection settings: names, server, port, authentication flags, credentials,
 * root folder and schedule. It fills them from a SAX element and writes them back as a Block tree
 * under the same short keys. loadFromXML reads the element's attributes, then pushes an
 * InnerHandler so that the child elements "rtf", "pc" and "sc" go to the three owned sub-objects.
 * getBlockRepresentation writes the same fields, with the sub-objects as nested Blocks. getCopy
 * takes each sub-object through its own getCopy instead of sharing the reference.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class ProjectConfigurationImpl {
    private static final int DEFAULT_AUTH_MODE = 1;
    private static final int DEFAULT_SERVER_PORT = 0;
    private static final boolean DEFAULT_USE_DEFAULT_AUTHENTICATION = true;
    private static final boolean DEFAULT_IS_CONFIDENTIAL = false;
    private static final boolean DEFAULT_ALLOW_SUBSCRITPTION_FROM_DEVICE = false;
    private static final boolean DEFAULT_LOGIN_CASE_SENSITIVE = false;
    private String _projectName;
    private String _serverName;
    /**
     * Starts at 0, and loadFromXML also falls back to 0 when "sp" is absent.
     */
    private int _serverPort = DEFAULT_SERVER_PORT;
    private boolean _useDefaultAuthentication = true;
    private boolean _allowSubscriptionFromDevice = false;
    private String _serverVersion;
    private final ProjectCredentialsImpl _credentials;
    private String _projectID;
    private boolean _isConfidential = false;
    private boolean _loginCaseSensitive = false;
    private final ProjectConfigurationRootFolderSettingsImpl _rootFolder;
    private final ProjectConfigurationScheduleSettingsImpl _schedule;

    ProjectConfigurationImpl() {
        this._rootFolder = new ProjectConfigurationRootFolderSettingsImpl();
        this._credentials = new ProjectCredentialsImpl();
        this._schedule = new ProjectConfigurationScheduleSettingsImpl();
    }

    /**
     * Scalar and String fields are assigned directly, while the three final sub-objects come from
     * their own getCopy, so the copy does not hold the source's instances.
     */
    private ProjectConfigurationImpl(ProjectConfigurationImpl copy) {
        this._projectName = copy._projectName;
        this._serverName = copy._serverName;
        this._serverPort = copy._serverPort;
        this._useDefaultAuthentication = copy._useDefaultAuthentication;
        this._allowSubscriptionFromDevice = copy._allowSubscriptionFromDevice;
        this._isConfidential = copy._isConfidential;
        this._loginCaseSensitive = copy._loginCaseSensitive;
        this._projectID = copy._projectID;
        this._credentials = copy._credentials.getCopy();
        this._rootFolder = copy._rootFolder.getCopy();
        this._schedule = copy._schedule.getCopy();
        this._serverVersion = copy._serverVersion;
    }

    ProjectConfigurationImpl getCopy() {
        return new ProjectConfigurationImpl(this);
    }

    /**
     * Each call overwrites every attribute-backed field. When "udc" is missing it becomes true,
     * and when "asd", "cd" or "lcs" is missing it becomes false.
     */
    void loadFromXML(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
        this._projectName = attributes.getValue("pn");
        this._serverName = attributes.getValue("sn");
        this._serverPort = attributes.getIntValue("sp", DEFAULT_SERVER_PORT);
        this._useDefaultAuthentication = XMLHelper.getBoolValue(attributes, "udc", true);
        this._allowSubscriptionFromDevice = XMLHelper.getBoolValue(attributes, "asd", false);
        this._serverVersion = attributes.getValue("sv");
        // Credentials are initialised from flat attributes only when "am" is non-empty. Otherwise
        // they keep their current state, which a later "pc" child element can still fill.
        String str = attributes.getValue("am");
        if (!StringUtils.isEmpty(str)) {
            // The 1 passed here is the fallback handed to getIntValue, so it does not depend on
            // the DEFAULT_AUTH_MODE constant.
            int authMode = attributes.getIntValue("am", 1);
            String login = attributes.getValue("lo");
            String pwd = attributes.getValue("ps");
            this._credentials.init(authMode, login, pwd);
        }
        this._projectID = attributes.getValue("pid");
        this._isConfidential = XMLHelper.getBoolValue(attributes, "cd", false);
        this._loginCaseSensitive = XMLHelper.getBoolValue(attributes, "lcs", false);
        // Pushed last, so only elements nested after this start tag reach InnerHandler.
        parser.pushContentHandler(new InnerHandler());
    }

    /**
     * The result is built fresh on each call from the context's factory. The annotation names it
     * "prj" so the block maps back to that XML element.
     */
    Block getBlockRepresentation(BlockGenerationContext context) {
        Block root = context.getBlockFactory().newBlock();
        root.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("prj");
        root.setOrCreateProperty("pn", "String", this._projectName);
        root.setOrCreateProperty("sn", "String", this._serverName);
        root.setOrCreateProperty("sp", "Integer", Integer.valueOf(this._serverPort));
        root.setOrCreateProperty("udc", "Boolean", Boolean.valueOf(this._useDefaultAuthentication));
        root.setOrCreateProperty("pid", "String", this._projectID);
        root.setOrCreateProperty("asd", "Boolean", Boolean.valueOf(this._allowSubscriptionFromDevice));
        root.setOrCreateProperty("sv", "String", this._serverVersion);
        // Version 0 blocks keep the credentials as flat properties
        if (context.getBlockVersion() == 0) {
            root.setOrCreateProperty("am", "Integer", Integer.valueOf(this._credentials.getAuthMode()));
            root.setOrCreateProperty("lo", "String", this._credentials.getLogin());
            root.setOrCreateProperty("ps", "String", this._credentials.getPwd());
        } else {
            root.setOrCreateProperty("pc", "Block", this._credentials.getBlockRepresentation(context));
        }
        root.setOrCreateProperty("rtf", "Block", this._rootFolder.getBlockRepresentation(context));
        root.setOrCreateProperty("sc", "Block", this._schedule.getBlockRepresentation(context));
        // "cd" and "lcs" are written on every version, after the nested blocks.
        root.setOrCreateProperty("cd", "Boolean", Boolean.valueOf(this._isConfidential));
        root.setOrCreateProperty("lcs", "Boolean", Boolean.valueOf(this._loginCaseSensitive));
        return root;
    }

    /**
     * Dispatches child elements of the project element to the owned sub-objects while the
     * enclosing instance's fields are still being loaded.
     */
    private class InnerHandler extends AbstractHandler {
        private InnerHandler() {
        }

        @Override // com.ralrerix.utils.xml.AbstractHandler
        protected void doStartElement(String s, String localName, String name, AttributesXt attributes) throws Exception {
            // Only direct children, at depth 1, are dispatched. Deeper elements and unrecognised
            // names at depth 1 are ignored here.
            if (this.depth != 1) {
                return;
            }
            if (localName.equals("rtf")) {
                ProjectConfigurationImpl.this._rootFolder.loadFromXML(this.parser, localName, attributes);
            } else if (localName.equals("pc")) {
                ProjectConfigurationImpl.this._credentials.loadFromXML(this.parser, localName, attributes);
            } else if (localName.equals("sc")) {
                ProjectConfigurationImpl.this._schedule.loadFromXML(this.parser, localName, attributes);
            }
        }

        @Override // com.ralrerix.utils.xml.AbstractHandler
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
