/*
 * Loads one project reference for a session cache from project-settings XML. load treats the cache
 * hint as the session and asks the subclass for the XML for that session's session and project
 * IDs. It parses the XML with a handler that passes a "prjrefs" element at depth 1 to a fresh
 * reference collection. It then takes the reference for the session's project ID and detaches it
 * from that collection. Checked failures from the lookup or the parse are rethrown as
 * CacheException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

abstract class AbstractProjectSettingCache extends SessionCacheBase
{
    AbstractProjectSettingCache(String cacheName)
    {
          super(cacheName);
    }

    protected Object load(CacheHint context) throws CacheException
    {
          Object result = null;
          try
          {
                // A hint that is not a WebIServerSessionImpl fails with ClassCastException, which
                // is not wrapped.
                WebIServerSessionImpl session = (WebIServerSessionImpl)context;

                WebProjectReferencesImpl projRefs =
            		  new WebProjectReferencesImpl(session.getFactory(), null);
                ProjSettingsHandler handler =
                      new ProjSettingsHandler(projRefs);
                WebUtils.parseXML(getProjectSettingXML(session.getSessionID(), session.getProjectID()), 
                		handler);
                WebProjectReferenceImpl retVal =
                      (WebProjectReferenceImpl)
                      projRefs.itemByID(session.getProjectID());
                // Detaches the cached reference from the temporary collection built above before
                // it is returned.
                retVal.clearOwnerCollection();
                result = retVal;
          }
          catch (WebObjectsException ex)
          {
                throw new CacheException(ex);
          }
          catch (MSTRWebAPIException ex)
          {
                throw new CacheException(ex);
          }
          catch (SAXException ex)
          {
                throw new CacheException(ex);
          }
          return (result);
    }

    /**
     * Returns the project setting XML for the given session and project.
     * @param sessionID session ID
     * @param projID project ID
     * @return the project setting XML
     * @throws MSTRWebAPIException
     */
    protected abstract String getProjectSettingXML(String sessionID, String projID)
	throws MSTRWebAPIException;

    private static class ProjSettingsHandler extends AbstractHandler
    {
        WebProjectReferencesImpl projRefs;
        ProjSettingsHandler(WebProjectReferencesImpl refs) throws SAXSupportException
        {
                this.projRefs = refs;
        }

        protected void doStartElement(String uri, String localName,
                            String qName, AttributesXt attributes) throws SAXException
        {
                // Only a "prjrefs" element at depth 1 is handed to the collection, which then
                // reads it from the same parser. Other elements are ignored here.
                if (this.depth == 1 && localName.equals("prjrefs"))
                {
                      this.projRefs.handlePrjRefs(this.parser);
                }
        }
        protected void doEndElement(String uri, String name, String qName) throws SAXException
        {
        }

    }
}
