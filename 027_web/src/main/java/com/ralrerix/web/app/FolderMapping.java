/*
 * Configuration element for a mapping node that pairs a named folder with a target page name. Its
 * key is the integer obtained by resolving the named folder string through
 * ReflectionHelper.getEnumerationValue. Every mapping must therefore name something that resolves
 * to a numeric string, or key lookup fails.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;

import org.w3c.dom.Node;

public class FolderMapping extends AbstractConfigurationElement {

    private final static String CLASS_NAME = FolderMapping.class.getName();

    public final static String ATT_NAMED_FOLDER = "named-page";
    public final static String ATT_TARGET_PAGE = "target-page";

    public final static String NODE_FOLDER_MAPPING = "mapping";

    public FolderMapping() {
        super();
        setNodeName(NODE_FOLDER_MAPPING);
    }
    
    protected String getKeyAttribute(){
    	return ATT_NAMED_FOLDER;
    }

    public FolderMapping(Node xmlBranch) {
        this();
        initFromXML(xmlBranch);
    }

    public FolderMapping(String folderName, String targetPageName) {
        this();
        setStrAttribute(ATT_NAMED_FOLDER,folderName);
        setStrAttribute(ATT_TARGET_PAGE,targetPageName);
    }

    /**
     * A resolved string that does not parse as an int, including null, raises
     * NumberFormatException. That exception is logged at SEVERE and rethrown as
     * WebAppConfigurationRuntimeException quoting the offending named folder.
     */
    public int getFolderId() {
        String namedFolder = getStrAttribute(FolderMapping.ATT_NAMED_FOLDER);

        try {
            return Integer.parseInt(ReflectionHelper.getEnumerationValue(namedFolder));
        }
        catch (NumberFormatException ex) {
            WebAppConfigurationRuntimeException ce = new WebAppConfigurationRuntimeException(
                                "Invalid enumeration string \"" + namedFolder + "\": " + ex.getMessage(), ex);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getFolderId", "EXCEPTION", ce);

            throw ce;
        }
    }

    public String getNamedFolder() {
        return getStrAttribute(FolderMapping.ATT_NAMED_FOLDER);
    }

    public void setNamedFolder(String value) {
        setStrAttribute(FolderMapping.ATT_NAMED_FOLDER,value);
    }

    public String getTargetPage() {
        return getStrAttribute(FolderMapping.ATT_TARGET_PAGE);
    }

    public void setTargetPage(String targetPage) {
        setStrAttribute(FolderMapping.ATT_TARGET_PAGE,targetPage);
    }
    
    @Override
    public Object getKey(){
    	return Integer.valueOf(getFolderId());
    }
}
