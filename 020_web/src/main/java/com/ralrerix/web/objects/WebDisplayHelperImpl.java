package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Supplies helper methods for manipulating WebDisplayUnits and their information.
 */
class WebDisplayHelperImpl extends WebDomSupport implements WebDisplayHelper {
    /**
     * Property for static string representing the class name (DisplayHelperImpl)
     */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDisplayHelperImpl";
    /**
     * Property for the object implementing the WebDefaultDisplaySettings interface
     */
    private WebDefaultDisplaySettingsImpl defaultDisplaySettings = null;

    /**
     * Property for the WebDisplayUnitsImpl object
     */
    private WebDisplayUnitsImpl availableDisplayUnits = null;

    /**
     * <p>Property for the display unit whose selection is shown by this DisplayHelper</p>
     */
    private WebDisplayUnitImpl selectionObject = null;

    /**
     * <p>Property for the WebObjectsFactory object used to create the settings, the units and the object source</p>
     */
    private WebObjectsFactory factory = null;


    /**
     * The factory is kept before the settings and units are built because both constructors
     * receive it; selectionObject is not checked here, and getDisplayXML and
     * applyDefaultDisplaySettings dereference it.
     */
    WebDisplayHelperImpl(WebObjectsFactory factory, WebDisplayUnitImpl selectionObject) {
        this.selectionObject = selectionObject;
        this.factory = factory;
        defaultDisplaySettings = new WebDefaultDisplaySettingsImpl(this.factory);
        availableDisplayUnits = new WebDisplayUnitsImpl(this.factory);
    }

    /**
     * <p>Retrieve the object implementing the DefaultDisplaySettings object for this DisplayHelper.</p>
     *
     * @return com.ralrerix.web.objects.WebDefaultDisplaySettings - Returns the DefaultDisplaySettings object.
     */
    public WebDefaultDisplaySettings getDefaultDisplaySettings() {
        // The level check avoids building the log call when FINE logging is off; the same pattern
        // guards every trace call in this class.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultDisplaySettings",
                    "Property value", defaultDisplaySettings);
        return defaultDisplaySettings;
    }

    /**
     * <p>Retrieves the WebDisplayUnits object the DisplayHelper contains.</p>
     *
     * @return com.ralrerix.web.objects.WebDisplayUnits - Returns the WebDisplayUnits object.
     */
    public WebDisplayUnits getAvailableDisplayUnits() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableDisplayUnits",
                    "Property value", availableDisplayUnits);
        return availableDisplayUnits;
    }

    /**
     * <p>Returns an XML stream that contains the objects  stored in the WebDisplayHelper.</p>
     */
    public String getDisplayXML () throws WebObjectsException{
        String displayXML = null;

        // WebObjectsException is logged and rethrown unchanged, and the finally block logs the
        // exit with displayXML still null whenever an exception escapes.
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getDisplayXML");

            // Apply the default display settings
            applyDefaultDisplaySettings();

            // Create the DOM document and root element
            Document xmlDoc = getDomSupport().newDocument();
            Element xmlRoot = xmlDoc.createElement("display");
            xmlDoc.appendChild(xmlRoot);

            // Add the selected element
            Element selectedElement = xmlDoc.createElement("selected");
            xmlRoot.appendChild(selectedElement);

            // Add the available units element
            Element availableElement = xmlDoc.createElement("available");
            xmlRoot.appendChild(availableElement);

            // At this point we have to add the object that we're selecting
            Element selectionRoot = xmlDoc.createElement("mi");
            selectedElement.appendChild(selectionRoot);

            // Details are added to the selection object before its fragment is generated, so the
            // selected part of the XML always carries the detailed form.
            selectionObject.addDetails(true);
            selectionObject.generateDisplayXMLFragment(selectionRoot);

            // Append the available units to the document
            availableDisplayUnits.generateDisplayXMLFragment(availableElement);

            // The default settings were applied at the start of this method, so the serialized XML
            // reflects the selection and highlighting they set on the units.
            displayXML = getDomSupport().serialize(xmlDoc);
            return displayXML;

        }
        catch (WebObjectsException e){
            Log.logger.throwing(CLASSNAME,"getDisplayXML", e);
            throw e;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME,"getDisplayXML", displayXML);
        }
    }


    /**
     * <p>Applies the default display settings to the DisplayHelper.</p>
     *
     * <p>The default display settings applied depend on the values specified in the DefaultDisplaySettings object contained within the DisplayHelper object.</p>
     */
    public void applyDefaultDisplaySettings() throws WebObjectsException{
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "applyDefaultDisplaySettings");

            // When neither default selection nor default highlighting is on, no unit is visited
            // and nothing changes.
            if (defaultDisplaySettings.useDefaultSelection() || defaultDisplaySettings.useDefaultHighlighting()) {
                // Create the set of selected units
                Set selectedUnits = null;
                if (defaultDisplaySettings.useDefaultSelection())
                    selectedUnits = selectionObject.getSelectedUnits();
                // Default highlighting without default selection, or a null set from the selection
                // object, still needs a non-null set because the recursive pass calls contains on
                // it.
                if (selectedUnits == null)
                    selectedUnits = Collections.EMPTY_SET;

                applyDefaultDisplaySettings(selectedUnits, availableDisplayUnits, defaultDisplaySettings);
            }
        }
        catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "applyDefaultDisplaySettings",e);
            throw e;
        }
        finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "applyDefaultDisplaySettings");
        }

    }

    /**
     * Apply the default highlighting and selection according to the set of selected units and default display settings and apply the display settings recursively
     */
    static void applyDefaultDisplaySettings(Set selectedUnits, WebDisplayUnits units, WebDefaultDisplaySettings defaultDisplaySettings)
    throws WebObjectsException
    {
        // A unit without children passes null here, which ends the recursion.
        if (units == null)
            return;

        // If we are supposed to highlight one unit that is not otherwise highlighted or selected, we'll pick this if we find a highlightable object
        WebDisplayUnitImpl highlightCandidate = null;
        boolean useDefaultSelection = defaultDisplaySettings.useDefaultSelection();
        boolean useDefaultHighlighting = defaultDisplaySettings.useDefaultHighlighting();
        boolean anyHighlighted = false;     // Whether any unit is already highlighted

        // One pass marks selections, picks the first unselected unit that can be highlighted,
        // notes whether any unit is already highlighted, and recurses into units that already have
        // details.
        for (Enumeration enu = units.elements(); enu.hasMoreElements();) {
            WebDisplayUnitImpl unit = (WebDisplayUnitImpl)enu.nextElement();

            boolean selected = unit.isSelected();
            // Default selection only ever turns selection on; a unit that is already selected is
            // never cleared.
            if (!selected && useDefaultSelection) {
                selected = selectedUnits.contains(unit);
                if (selected)
                    unit.setSelected(selected);
            }

            // Only the first qualifying unit in enumeration order becomes the candidate.
            if (!selected && unit.canHighlight() && (highlightCandidate == null)) {
                highlightCandidate = unit;
            }
            if (unit.isHighlighted())
                anyHighlighted = true;

            if (unit.hasDetails())
                unit.applyDefaultDisplaySettings(selectedUnits, defaultDisplaySettings);
        }

        // At most one unit per level is highlighted by default, and only when none at that level
        // was highlighted before.
        if (useDefaultHighlighting && !anyHighlighted) {
            if (highlightCandidate != null) {
                // We may not have pulled out the details initially
                boolean hasDetails = highlightCandidate.hasDetails();
                highlightCandidate.highlightDefault(defaultDisplaySettings);
                // Highlighting adds details; if the candidate had none before, its new children
                // have not been visited yet, so the settings are applied to them now.
                if (highlightCandidate.hasDetails() && !hasDetails)
                    highlightCandidate.applyDefaultDisplaySettings(selectedUnits, defaultDisplaySettings);
            }
        }
    }

    /**
     * <p>Initializes the available WebDisplayUnits of the DisplayHelper from the specified WebSearch.</p>
     *
     * <p>This method sets the available WebDisplayUnits to be the units found in the WebSearch.
     *    The search is submitted first if it has no search ID.</p>
      *
     * @param search The WebSearch to use to initialize the DisplayHelper.
     */
    void populateFromSearch (WebSearch search) throws WebObjectsException{
        populateFromSearch (search, false);
    }

    /**
     * <p>Initializes the available WebDisplayUnits of the DisplayHelper from the specified WebSearch.</p>
     *
     *           <p>The search is submitted first if it has no search ID.</p>
      *
     *           <p>If the hierarchical parameter is false, the method calls the populateFromFolder method,
      *              passing it the results of the specified search, with folders added first.</p>
     *
     *           <p>If the hierarchical parameter is true and the searchRoot property in the WebSearch is not
     *              set, the root folder becomes the search root. The search root folder, keeping only its
     *              subfolders, is then added to the available units, with the non-folder results of the
     *              search appended to it.</p>
     *
     * @param search WebSearch - The search to use to initialize the DisplayHelper.
     * @param hierarchical boolean - Specifies whether the units are built as a folder hierarchy under the search root
     */
    void populateFromSearch (WebSearch search, boolean hierarchical) throws WebObjectsException {
        WebFolder folder = null;

        // In flat mode an empty name pattern leaves the flags alone; a null pattern here throws
        // NullPointerException, while the hierarchical branch checks for null.
        if (!hierarchical) {
            if (search.getNamePattern().length() > 0)
                search.setSearchFlags(search.getSearchFlags() | 1);
        } else {
            // An empty or missing search root is replaced by the root folder's ID so the hierarchy
            // has a starting folder.
            if ((search.getSearchRoot() == null) || (search.getSearchRoot().length() == 0)) {
                WebObjectSource os = factory.getObjectSource();
                os.setFlags(268435459);
                search.setSearchRoot(os.getRoot().getID());
            }

            // The flags are ORed in or masked out, so bits other than 1, 0x100 and 0x400 keep
            // their values.
            if ((search.getNamePattern() == null) || (search.getNamePattern().length() == 0)) {
                search.setSearchFlags(search.getSearchFlags() & ~0x100);
                search.setSearchFlags(search.getSearchFlags() & ~0x400);
            } else {
                search.setSearchFlags(search.getSearchFlags() | 1 | 0x100);
            }
        }

        // A search is submitted only if it has no ID yet; an existing ID means its results are
        // read directly.
        if ((search.getSearchID() == null) || (search.getSearchID().length() == 0))
            search.submit();

        try {
            // For this one error code the search is submitted again and the plain getResults is
            // used; every other error is logged and rethrown.
            folder = ((WebSearchImpl)search).getResults(true);
        } catch (WebObjectsException e) {
            // For this error code the search is submitted again and its results are read
            if (e.getErrorCode() == -2147206852) {
                search.submit();
                folder = search.getResults();
            } else {
                Log.logger.throwing(CLASSNAME, "populateFromSearch", e);
                throw e;
            }
        }

        // A null result set is reported as an error rather than leaving the available units empty.
        if (folder == null) {
            WebObjectsException e = new WebObjectsException("No suggested answers found");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromSearch", "EXCEPTION", e);
            throw e;
        }

        // The flat path passes true, so folders come before other objects in the available units.
        if (!hierarchical)
            populateFromFolder(folder, true);
        else
            addHierarchicalFolder(folder, search);
    }

    /**
     * <p>Initializes the available WebDisplayUnits of the DisplayHelper from the specified WebFolder.</p>
     *
     * <p>The units are added in the order of the folder.</p>
     *
     * @param folder The WebFolder to use to initialize the DisplayHelper.
     */
    void populateFromFolder (WebFolder folder)
      throws WebObjectsException {
        populateFromFolder (folder, false);
    }

    /**
     * <p>Initializes the available WebDisplayUnits of the DisplayHelper from the specified WebFolder.</p>
     *
     * <p>This method adds the units found in the WebFolder to the available WebDisplayUnits and copies
     *    the block begin and block count of the folder.</p>
     *
     * <p>If the foldersFirst parameter is false, the units are added in the order of the folder.
     *    Otherwise the folders are added first, followed by all other objects.</p>
     *
     * @param folder WebFolder - The folder used to directly populate the DisplayHelper
     * @param hierarchical boolean - Specifies whether folders are added before the other objects
     */
    void populateFromFolder (WebFolder folder, boolean hierarchical) throws WebObjectsException {

        // create web display units
        WebDisplayUnits adUnits = getAvailableDisplayUnits();

        // adjust properties: start, count, etc
        int start = folder.getBlockBegin();
        // The block begin and count are copied from the folder before any units are added.
        adUnits.setBlockBegin(start);
        int count = folder.getBlockCount();
        adUnits.setBlockCount(count);

        // add folders first
        Enumeration elements = folder.elements();
        WebObjectInfo obj = null;
        // The flag chooses the ordering: false keeps folder order, true makes two passes, folders
        // (type 8) first, then the rest.
        if (!hierarchical) {
            for (; elements.hasMoreElements();) {
                adUnits.add((WebDisplayUnit)elements.nextElement());
            }
        } else {
            for (; elements.hasMoreElements();) {
                obj = (WebObjectInfo)elements.nextElement();
                if (obj.getType() == 8)
                    adUnits.add(obj);
            }

            // add non-folders
            elements = folder.elements();
            for (; elements.hasMoreElements();) {
                obj = (WebObjectInfo)elements.nextElement();
                if (obj.getType() != 8) {
                    adUnits.add(obj);
                }
            }
        }

        // immediate children count
        if (folder.getChildCount() != folder.size())
            adUnits.setChildCount(folder.getChildCount());
    }


    /**
     * <p>Adds the search root folder to the available WebDisplayUnits of the DisplayHelper.</p>
     *
     *           <p>The search root folder is loaded with details and only its subfolders are kept.
      *              The non-folder objects of the given search results are then appended to it.</p>
     *
     */
    private void addHierarchicalFolder(WebFolder folder, WebSearch search) throws WebObjectsException {

        // Get the search root folder (type 8 is folder)
        WebObjectSource os = factory.getObjectSource();
        // Flag and type 8 values match those used for the root lookup in populateFromSearch.
        os.setFlags(268435459);
        WebFolderImpl searchFolderImpl = (WebFolderImpl)os.getObject(search.getSearchRoot(), 8, true);

        // The folder is made writable before its contents are edited in the loop below.
        searchFolderImpl.setReadOnly(false);
        searchFolderImpl.setStyle(3);
        searchFolderImpl.addDetails(true);

        // remove everything that is not a folder
        for (int i = 0; i < searchFolderImpl.size(); i++)
            if (searchFolderImpl.get(i).getType() != 8) {
                searchFolderImpl.remove(i);
                i--;     // the next element has moved to this index
            }

        // add the non-folder objects of the search results
        Enumeration elements = folder.elements();
        while (elements.hasMoreElements()) {
            WebObjectInfo objInfo = (WebObjectInfo)elements.nextElement();
            if (objInfo.getType() != 8)
                searchFolderImpl.add(objInfo);
        }

        // The whole hierarchy is added as one unit, the search root folder, rather than as its
        // separate children.
        WebDisplayUnits adUnits = getAvailableDisplayUnits();
        adUnits.add(searchFolderImpl);
    }

}
