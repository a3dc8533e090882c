/*
 * Keeps the ordered list of project references that belong to one server definition, and records
 * each change as a delta on that server definition. Callers change the list through add and
 * remove, and each records a register or unregister entry keyed by the project's ID. A reference
 * can record a load-flag change through appendLoadFlagDelta. handlePrjRefs rebuilds the list from
 * parsed XML without recording any deltas, and buildXMLBody writes the list back out as a prjrefs
 * element. Lookups by name, ID or reference scan the list in order and throw
 * IllegalArgumentException when nothing matches, so they never return null.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

class WebProjectReferencesImpl
    implements WebProjectReferences
{

    /**
     * The factory and server definition are stored and passed to every reference this collection
     * creates, so all of them share the same owner.
     */
    WebProjectReferencesImpl(WebObjectsFactory wobjectsfactory, WebServerDefImpl webserverdefimpl)
    {
        factory = wobjectsfactory;
        projectReferences = new ArrayList();
        ownerServerDef = webserverdefimpl;
    }

    /**
     * Builds a new reference from the instance's project ID and name, and initialises its
     * properties before it goes into the list. The register delta is recorded with a second
     * argument of 0 and only after the list add. If the constructor or initProperties throws, the
     * list and the delta are left unchanged. There is no duplicate check, so adding the same
     * project twice gives two entries and two register deltas.
     */
    public WebProjectReference add(WebProjectInstance webprojectinstance)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "add", "ENTRY", webprojectinstance);
        WebProjectReferenceImpl webprojectreferenceimpl;
        try
        {
            webprojectreferenceimpl = new WebProjectReferenceImpl(factory, ownerServerDef, this);
            webprojectreferenceimpl.setProjectDSSID(webprojectinstance.getProjectDSSID());
            webprojectreferenceimpl.setName(webprojectinstance.getProjectName());
            webprojectreferenceimpl.initProperties();
            projectReferences.add(webprojectreferenceimpl);
            ownerServerDef.getServerDefDelta().appendRegisterProject(webprojectreferenceimpl.getProjectDSSID(), 0);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "add", "RETURN");
        }
        return webprojectreferenceimpl;
    }

    /**
     * Finds the position by project ID and not by object identity. If no entry has that ID,
     * indexOf throws IllegalArgumentException before anything is removed or recorded.
     */
    public void remove(WebProjectReference webprojectreference)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "remove", "ENTRY", webprojectreference);
        try
        {
            int i = indexOf(webprojectreference);
            projectReferences.remove(i);
            ownerServerDef.getServerDefDelta().appendUnregisterProject(webprojectreference.getProjectDSSID());
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "remove", "RETURN");
        }
    }

    /**
     * Lets a reference record a change to its load flag on the owning server definition's delta.
     * The reference's project ID is the key and i is passed on unchanged as the flag value.
     */
    void appendLoadFlagDelta(WebProjectReferenceImpl webprojectreferenceimpl, int i)
    {
        ownerServerDef.getServerDefDelta().appendChangeProjectLoadFlag(webprojectreferenceimpl.getProjectDSSID(), i);
    }

    public int size()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "size", "ENTRY");
        int i;
        try
        {
            i = projectReferences.size();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "size", "RETURN", String.valueOf(projectReferences.size()));
        }
        return i;
    }

    public WebProjectReference get(int i)
    {
        WebProjectReference webprojectreference = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "get", "ENTRY", String.valueOf(i));
        try
        {
            webprojectreference = (WebProjectReference)projectReferences.get(i);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "get", "RETURN", webprojectreference);
        }
        return webprojectreference;
    }

    public boolean isEmpty()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "isEmpty", "Property value", String.valueOf(projectReferences.isEmpty()));
        return projectReferences.isEmpty();
    }

    /**
     * The enumeration runs over the live list through its iterator. If an element is added or
     * removed while it is in use, the next call on it throws ConcurrentModificationException.
     */
    public Enumeration elements()
    {
        Enumeration enumeration = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "elements", "ENTRY");
        try
        {
            enumeration = Collections.enumeration(projectReferences);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "elements", "RETURN", enumeration);
        }
        return enumeration;
    }

    /**
     * Uses a case-sensitive equals on the name and returns the first match. A null name or a miss
     * throws instead of returning null.
     */
    public WebProjectReference itemByName(String s)
        throws IllegalArgumentException
    {
        WebProjectReference webprojectreference = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "itemByName", "ENTRY", s);
        try
        {
            if (s == null)
                throw new IllegalArgumentException("Search name is null.");
            for (int i = 0; i < projectReferences.size(); i++)
            {
                WebProjectReference candidate = (WebProjectReference)projectReferences.get(i);
                if (s.equals(candidate.getName()))
                {
                    webprojectreference = candidate;
                    return webprojectreference;
                }
            }

            throw new IllegalArgumentException("Item with name not found in collection.");
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "itemByName", "RETURN", webprojectreference);
        }
    }

    /**
     * Matches on the project ID string rather than on the numeric ID that handlePrjRefs reads from
     * iprjid.
     */
    public WebProjectReference itemByID(String s)
        throws IllegalArgumentException
    {
        Object obj = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "itemByID", "ENTRY", s);
        try
        {
            if (s == null)
                throw new IllegalArgumentException("Search id is null.");
            for (int i = 0; i < projectReferences.size(); i++)
            {
                WebProjectReference webprojectreference = (WebProjectReference)projectReferences.get(i);
                if (s.equals(webprojectreference.getProjectDSSID()))
                    return webprojectreference;
            }

            throw new IllegalArgumentException("Item with id not found in collection.");
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "itemByID", "RETURN", obj);
        }
    }

    /**
     * Returns the first index whose project ID equals the argument's, so a different object with
     * the same ID also matches. A reference with a null project ID throws NullPointerException at
     * the equals call.
     */
    public int indexOf(WebProjectReference webprojectreference)
    {
        int i = 0;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "indexOf", "ENTRY", webprojectreference);
        try
        {
            String s = webprojectreference.getProjectDSSID();
            for (int j = 0; j < projectReferences.size(); j++)
                if (s.equals(((WebProjectReference)projectReferences.get(j)).getProjectDSSID()))
                {
                    i = j;
                    return j;
                }

            throw new IllegalArgumentException("Item not found in collection");
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectReferencesImpl", "indexOf", "RETURN", String.valueOf(i));
        }
    }

    /**
     * Clearing first means a re-parse replaces the whole list instead of appending to it. Entries
     * are rebuilt straight from the XML and no delta is recorded for them.
     */
    void handlePrjRefs(SAXSupport saxsupport)
        throws SAXException
    {
        projectReferences.clear();
        class PrjRefsHandler extends AbstractHandler
        {
            protected void doStartElement(String s, String s1, String s2, AttributesXt attributesxt)
                throws SAXException, WebObjectsException
            {
                // Only prjref elements that are direct children of the element being handled, at
                // depth 1, create references. Deeper elements are left to the handler of each
                // reference.
                if (depth == 1 && s1.equals("prjref"))
                {
                    WebProjectReferenceImpl webprojectreferenceimpl = new WebProjectReferenceImpl(factory, ownerServerDef, WebProjectReferencesImpl.this);
                    webprojectreferenceimpl.setName(attributesxt.getValue("n"));
                    // Any missing cache lifetime defaults to 0. A missing iprjid gives -1, and a
                    // missing plf or metadata_version gives 0.
                    webprojectreferenceimpl.setObjectCacheLifetime(SAXSupport.getIntAttribute("prjref", attributesxt, "oclt", 0));
                    webprojectreferenceimpl.setElementCacheLifetime(SAXSupport.getIntAttribute("prjref", attributesxt, "eclt", 0));
                    webprojectreferenceimpl.setReportCacheLifetime(SAXSupport.getIntAttribute("prjref", attributesxt, "rclt", 0));
                    // An absent or empty sdbroleid leaves the reference's own default role ID in
                    // place instead of setting it to an empty value.
                    if (StringUtils.isNotEmpty(attributesxt.getValue("sdbroleid")))
                        webprojectreferenceimpl.setStatDBRoleId(attributesxt.getValue("sdbroleid"));
                    webprojectreferenceimpl.setProjectDSSID(attributesxt.getValue("pgd"));
                    webprojectreferenceimpl.setID(attributesxt.getIntValue("iprjid", -1));
                    webprojectreferenceimpl.setLoadFlagInternal(attributesxt.getIntValue("plf", 0));
                    webprojectreferenceimpl.setMetadataVersion(attributesxt.getIntValue("metadata_version", 0));
                    // The reference is added before it parses its own content, so the list order
                    // follows document order. For example, two prjref children A then B end up at
                    // positions 0 and 1.
                    projectReferences.add(webprojectreferenceimpl);
                    webprojectreferenceimpl.handlePrjRef(parser);
                }
            }

            protected void doEndElement(String s, String s1, String s2)
                throws SAXException
            {
            }

            PrjRefsHandler(SAXSupport saxsupport)
                throws SAXSupportException
            {
                super(saxsupport);
            }
        }

        // The handler is not stored anywhere; it is created only for the effect its constructor
        // has on saxsupport.
        new PrjRefsHandler(saxsupport);
    }

    /**
     * Writes the count as cn before the children, so a list of 3 references gives prjrefs cn=3
     * followed by three child bodies. The cast works because add and handlePrjRefs only ever
     * insert WebProjectReferenceImpl objects.
     */
    void buildXMLBody(WebXMLBuilder webxmlbuilder)
    {
        webxmlbuilder.addChild("prjrefs");
        webxmlbuilder.addAttribute("cn", size());
        for (int i = 0; i < size(); i++)
            ((WebProjectReferenceImpl)get(i)).buildXMLBody(webxmlbuilder);

        webxmlbuilder.closeElements("prjrefs", true);
    }

    private WebObjectsFactory factory;
    private ArrayList projectReferences;
    private WebServerDefImpl ownerServerDef;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectReferencesImpl";
}
