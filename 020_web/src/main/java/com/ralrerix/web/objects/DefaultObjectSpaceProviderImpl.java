package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * The object space of a session: objects come from the session's object source. Without data
 * sources every object belongs to it; with data sources (the "did" of each "dsrc" child of a
 * "dsrcs" element) only folders, shortcuts and the listed objects do.
 */
class DefaultObjectSpaceProviderImpl implements ObjectSpaceProvider {

    private static final String CLASSNAME = "com.ralrerix.web.objects.DefaultObjectSpaceProviderImpl";

    private final WebObjectsFactory factory;

    private final Set<String> dataSourceIds = new HashSet<String>();

    DefaultObjectSpaceProviderImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public WebObjectInfo getObject(String id, int type, int subType) throws WebObjectsException {
        return factory.getObjectSource().getObject(id, type, subType);
    }

    public WebObjectInfo getNewObject(int type, int subType) throws WebObjectsException {
        return factory.getObjectSource().getNewObject(type, subType);
    }

    public boolean canAddObject(WebObjectInfo object) {
        if (dataSourceIds.isEmpty() || object == null) {
            return true;
        }
        int type = object.getType();
        // folders and shortcuts lead to the sources and stay
        if (type == 8 || type == 18) {
            return true;
        }
        return dataSourceIds.contains(object.getID());
    }

    public void setDataSourcesXML(String dataSourcesXML) {
        dataSourceIds.clear();
        if (dataSourcesXML == null || dataSourcesXML.length() == 0) {
            return;
        }
        try {
            WebUtils.parseXML(dataSourcesXML, new AbstractHandler() {
                protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) {
                    if ("dsrc".equals(localName) && attrs.getValue("did") != null) {
                        dataSourceIds.add(attrs.getValue("did"));
                    }
                }
            });
        } catch (SAXException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setDataSourcesXML", "EXCEPTION", e);
        }
    }
}
