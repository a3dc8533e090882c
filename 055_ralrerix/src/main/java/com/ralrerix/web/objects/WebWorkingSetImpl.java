/*
 * Keeps the working set of a WorkingSetHost owner: a lazily created read-only folder of unit
 * objects, disabled objects that sit outside it but carry limits, an optional list of allowed
 * object types, sort settings and a metrics limit. Reads first let the owner load through
 * getWorkingSetFolder; getWorkingSetObjects then filters by type, pages and sorts into a new
 * folder, and per-object details come from the WebWorkingSetInfo that getWorkingSetInfo finds.
 * Adding and removing units is left to the owner. handleUnitObjectsCollection reads the XML state,
 * and buildXmlBody, buildOis and saveXMLState write the same layout, with the modified flag gating
 * stage-1 saves.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * wsFolder stays read-only outside the short unlocked spans in addOi and removeOi. The folders
 * handed out by getWorkingSetObjects are new ones, so callers never reorder or trim the stored
 * working set.
 */
class WebWorkingSetImpl implements WebWorkingSet {
    /**
     * Supplies the base filter, template, message ID and dependent container, loads the working
     * set on request, and carries out the unit add, remove and form reset calls made here.
     */
    private WorkingSetHost ownerInstance = null;
    /**
     * Allowed object types as Integers. When it is null or empty, subsetFolder lets every object
     * through. getObjectFilter creates it, loadWorkingSetFilter replaces it, and copyFromTemp
     * takes it over.
     */
    private SimpleListImpl filterList = null;
    private WebObjectsFactory factory = null;
    private DOMSupport domSupport = null;
    private HashMap idMap = null;
    /**
     * Created on the first getElementSource call and reused after that.
     */
    private WebElementSourceImpl elementSource = null;
    /**
     * 1 sorts by type group, 2 by sort name and 3 by type group then name. 0 and any other value
     * leave the filtered order as it is (see sortFolder).
     */
    private int sortField = 0;
    /**
     * Read by all three comparators; false reverses both the group order and the name order.
     */
    private boolean ascending = true;
    /** set when the working set was changed since it was read from the server */
    private boolean modified = false;
    /** the objects of the working set; null until the working set is read or first added to */
    WebFolderImpl wsFolder = null;
    /** objects that carry a limit but are not in the working set */
    private ArrayList disabledObjects = new ArrayList();
    /**
     * Set through setMetricsLimit, which also marks the working set modified.
     */
    private WebExpressionImpl metricsLimit = null;
    /**
     * Filled by handlePromptInstances and taken over by copyFromTemp.
     */
    private WebPromptInstancesImpl limitPromptInstances = null;
    /**
     * Cached Integer class, shared by all instances. It is loaded on first use by getObjectFilter
     * or loadWorkingSetFilter, which restrict the filter list to Integer elements.
     */
    static Class integerClass;
    /*
     * Attributes of a "unit_object" (beside "dis") the tree names nowhere for the server's working
     * set; named as the pages and deltas name the same values: the technical name ("tn") of a unit,
     * whether a derived metric passes through ("pthr", "1" when it does), the data type ("dt"),
     * whether an attribute is locked ("lock", "1" when it is) and its arity ("art"). An absent one
     * gives "", false or 0.
     */
    static final String UNIT_TECHNICAL_NAME = "tn";
    static final String UNIT_PASS_THROUGH = "pthr";
    static final String UNIT_DATA_TYPE = "dt";
    static final String UNIT_LOCKED = "lock";
    static final String UNIT_ARITY = "art";

    /**
     * Only the factory and owner come from the caller; the other assignments repeat the field
     * defaults. Nothing is read from the owner here, so wsFolder stays null until the first read
     * or add.
     */
    WebWorkingSetImpl(WebObjectsFactory inFactory, WorkingSetHost inOwner) {
        this.ownerInstance = inOwner;
        this.filterList = null;
        this.factory = inFactory;
        this.domSupport = DOMSupport.newInstance();
        this.idMap = null;
        this.elementSource = null;
        this.sortField = 0;
        this.ascending = true;
    }

    boolean isModified() {
        return modified;
    }

    /**
     * saveXMLState writes nothing at stage 1 while this is false. setMetricsLimit and
     * onSetLimitExpression set it to true.
     */
    void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Includes the defined filter by default.
     */
    public WebFilter getFilter() throws WebObjectsException {
        return this.getFilter(true);
    }

    /**
     * The filter always comes from the owner; this class keeps no filter object of its own.
     */
    public WebFilter getFilter(boolean includeDefinedFilter) throws WebObjectsException {
        return this.ownerInstance.getBaseFilter(includeDefinedFilter);
    }

    /**
     * Created on the first call and limited to Integer elements, so callers add object type
     * numbers. The same list object is returned every time, and subsetFolder reads it live, so
     * later changes affect the next getWorkingSetObjects call.
     */
    public SimpleList getObjectFilter() {
        if (this.filterList == null) {
            this.filterList = new SimpleListImpl();
            ((SimpleListObj)this.filterList).setObjectTypeAllowed(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
        }

        return this.filterList;
    }

    /**
     * Unlike getObjectFilter, this returns null when no filter has been created or loaded.
     */
    SimpleList getObjectFilterWithoutCreation() {
        return this.filterList;
    }

    public WebFolder getWorkingSetObjects() throws WebObjectsException {
        // A starting index of 1 and a count of -1 mean every object that passes the filter.
        return this.getWorkingSetObjects(1, -1);
    }

    /**
     * Builds a new read-only folder on every call and leaves the stored working set untouched. It
     * keeps the objects whose type passes the filter, skips startingIndex - 1 of them, takes up to
     * numberOfObjects (a negative count takes all), and then sorts.
     */
    public WebFolder getWorkingSetObjects(int startingIndex, int numberOfObjects) throws WebObjectsException {
        WebFolder rawFolder = this.getWorkingSetFolder();
        WebFolderImpl folder = this.subsetFolder(rawFolder, startingIndex, numberOfObjects);
        // Sorting runs after paging, so only the returned page is put in order, not the whole
        // filtered set.
        this.sortFolder(folder);
        return folder;
    }

    /**
     * Uses the working-set info attached to the given object when there is one. Otherwise it finds
     * the working set's own copy by folder key and returns that copy's alias, or "" when the copy
     * has no info. A folder that cannot be read and an object that is not in the folder both give
     * IllegalArgumentException.
     */
    public String getAlias(WebObjectInfo info) throws IllegalArgumentException {
        WebWorkingSetInfo workingSetInfo = ((WebObjectInfoImpl)info).getWorkingSetInfo();
        if (workingSetInfo == null) {
            WebFolder folder;
            try {
                folder = this.getWorkingSetFolder();
            } catch (WebObjectsException e) {
                throw new IllegalArgumentException("Object not found in working set.");
            }

            int key = folder.keyOf(info);
            // A key of zero or below is treated as absent.
            if (key > 0) {
                WebObjectInfoImpl itemInFolder = (WebObjectInfoImpl)folder.getItemByKey(key);
                if (itemInFolder != null) {
                    workingSetInfo = itemInFolder.getWorkingSetInfo();
                    if (workingSetInfo != null) {
                        return workingSetInfo.getAlias();
                    }

                    return "";
                }
            }

            throw new IllegalArgumentException("Object not found in working set.");
        } else {
            return workingSetInfo.getAlias();
        }
    }

    /**
     * The owner's template decides. A failure to get it is rethrown as an unchecked
     * WebObjectsRuntimeException with the same message and error code.
     */
    public boolean isOnTemplate(WebObjectInfo info) {
        try {
            return this.ownerInstance.getTemplate().contains(info);
        } catch (WebObjectsException e) {
            throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * The owner's message ID is read only when the source is created; later calls return the
     * cached source.
     */
    public WebElementSource getElementSource() {
        if (this.elementSource == null) {
            this.elementSource = new WebElementSourceImpl(this.factory, this.ownerInstance.getMessageID());
        }

        return this.elementSource;
    }

    public WebReportInstance removeUnit(WebObjectInfo unitToRemove) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        // Dependencies are resolved by default.
        return this.removeUnit(unitToRemove, true);
    }

    public WebReportInstance removeUnit(WebObjectInfo unitToRemove, boolean resolveDependencies) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        // The owner removes the unit and returns the report instance; this method does not touch
        // wsFolder.
        return this.ownerInstance.removeBaseUnit(unitToRemove, resolveDependencies);
    }

    /**
     * Only type 12 objects reach the working-set info, which supplies all their forms. Type 14,
     * and type 1 with subtype 257, give UnsupportedOperationException; every other type gives
     * IllegalArgumentException.
     */
    public WebAttributeForms getForms(WebObjectInfo obj) throws IllegalArgumentException, UnsupportedOperationException {
        int objType = obj.getType();
        // For example, type 1 with subtype 256 passes this test, fails the type-12 check and
        // throws IllegalArgumentException.
        if (objType != 14 && (objType != 1 || obj.getSubType() != 257)) {
            if (objType != 12) {
                throw new IllegalArgumentException("Cannot get forms of objects which are not of type attribute.");
            } else {
                WebWorkingSetInfo workingSetInfo = this.getWorkingSetInfo(obj);
                return workingSetInfo.getAllForms();
            }
        } else {
            throw new UnsupportedOperationException("Cannot get forms of type custom group or dimension.");
        }
    }

    /**
     * Prefers the info attached to the given object. Otherwise it looks up the working set's copy
     * and uses that copy's info. It never returns null: an absent object, or a copy without info,
     * gives IllegalArgumentException. All the per-object getters below rely on this.
     */
    WebWorkingSetInfo getWorkingSetInfo(WebObjectInfo info) throws IllegalArgumentException {
        WebWorkingSetInfo workingSetInfo = ((WebObjectInfoImpl)info).getWorkingSetInfo();
        if (workingSetInfo == null) {
            // May throw WebObjectsRuntimeException when the owner cannot load the working set.
            WebObjectInfoImpl obj = this.getObjectInfoInWorkingSet(info);
            if (obj != null) {
                workingSetInfo = obj.getWorkingSetInfo();
                if (workingSetInfo == null) {
                    throw new IllegalArgumentException("Error in getting working set information of Object " + info.getName());
                }

                return workingSetInfo;
            }

            throw new IllegalArgumentException("Given object not found in working set.");
        } else {
            return workingSetInfo;
        }
    }

    /**
     * The working set object with the given ID, or null when the working set has none.
     */
    WebObjectInfoImpl getObjectInfoInWorkingSet(String id) {
        try {
            WebFolder workingSetFolder = this.getWorkingSetFolder();
            // Linear scan in folder order; the first match wins, and items with a null ID are
            // skipped.
            for (int i = 0; i < workingSetFolder.size(); i++) {
                WebObjectInfo item = workingSetFolder.get(i);
                if (item != null && item.getID() != null && item.getID().equals(id)) {
                    return (WebObjectInfoImpl)item;
                }
            }
            return null;
        } catch (WebObjectsException e) {
            // Load failures are rethrown unchecked, keeping the message and error code.
            throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * Finds the object by its folder key instead of scanning by ID. getObject and
     * getWorkingSetInfo treat a null result as not in the working set.
     */
    WebObjectInfoImpl getObjectInfoInWorkingSet(WebObjectInfo info) {
        try {
            WebFolder workingSetFolder = this.getWorkingSetFolder();
            return (WebObjectInfoImpl)workingSetFolder.getItemByKey(workingSetFolder.keyOf(info));
        } catch (WebObjectsException e) {
            throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * A null metric, or one outside the working set, gives IllegalArgumentException. So does a
     * metric whose info has no formula: its UnsupportedOperationException is turned into
     * IllegalArgumentException.
     */
    public String getFormula(WebMetric metric) throws IllegalArgumentException {
        if (metric == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        } else {
            WebWorkingSetInfo wsInfo = this.getWorkingSetInfo(metric);

            try {
                return wsInfo.getFormula();
            } catch (UnsupportedOperationException e) {
                throw new IllegalArgumentException("Input metric is not a derived metric. No formula for it.");
            }
        }
    }

    /**
     * Unlike getFormula, a metric that is in the working set but not derived returns false. A
     * metric outside the working set still throws.
     */
    public boolean isDerivedMetric(WebMetric metric) throws IllegalArgumentException {
        if (metric == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        } else {
            WebWorkingSetInfo wsInfo = this.getWorkingSetInfo(metric);
            return wsInfo.isDerivedMetric();
        }
    }

    WorkingSetHost getOwnerInstance() {
        return this.ownerInstance;
    }

    /**
     * Returns the first object in folder order whose type and exact name both match. It throws
     * IllegalArgumentException when none matches and WebObjectsRuntimeException when the folder
     * cannot be read.
     */
    public WebObjectInfo getObjectByName(String name, int objectType) throws IllegalArgumentException {
        WebFolder rawFolder = null;
        if (name == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        } else {
            try {
                rawFolder = this.getWorkingSetFolder();
            } catch (WebObjectsException e) {
                throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
            }

            Enumeration elements = rawFolder.elements();

            WebObjectInfo currentObject;
            // The loop ends either with a match, which is then returned, or with the throw once
            // the enumeration runs out.
            do {
                if (!elements.hasMoreElements()) {
                    throw new IllegalArgumentException("Object of name " + name + " and type " + objectType + " can not be found in working set.");
                }

                currentObject = (WebObjectInfo)elements.nextElement();
            } while(currentObject.getType() != objectType || !name.equals(currentObject.getName()));

            return currentObject;
        }
    }

    /**
     * Resolves the ID through the factory's object source first, then looks up that object in the
     * working set by key. An object the source knows but the working set lacks gives
     * IllegalArgumentException.
     */
    public WebObjectInfo getObject(String objectID, int objectType) throws IllegalArgumentException {
        if (objectID == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        } else {
            WebObjectSource objectSource = null;
            WebObjectInfo obj = null;
            WebObjectInfoImpl retVal = null;

            try {
                objectSource = this.factory.getObjectSource();
                obj = objectSource.getObject(objectID, objectType);
            } catch (WebObjectsException e) {
                throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
            }

            retVal = this.getObjectInfoInWorkingSet(obj);
            if (retVal == null) {
                throw new IllegalArgumentException("Object of DSSID " + objectID + " and type " + objectType + " can not be found in working set.");
            } else {
                return retVal;
            }
        }
    }

    public int getSortBy() {
        return this.sortField;
    }

    /**
     * No range check is made; see sortField for what each value does.
     */
    public void setSortBy(int sortField) {
        this.sortField = sortField;
    }

    public boolean isSortAsc() {
        return this.ascending;
    }

    public void setSortAsc(boolean bIsAsc) {
        this.ascending = bIsAsc;
    }

    /**
     * Maps an object type to a sort group, and groups compare by number. Type 12 maps to 1, type
     * 14 to 2, types 47 and 48 to 3, types 4 and 7 to 5, and every other type to 4.
     */
    private int getSortType(int objectType) {
        if (objectType == 12) {
            return 1;
        } else if (objectType == 14) {
            return 2;
        } else {
            // Example: in ascending order type 7 (group 5) sorts after type 99 (group 4), and type
            // 47 (group 3) sorts before both.
            return objectType != 47 && objectType != 48 ? (objectType != 4 && objectType != 7 ? 4 : 5) : 3;
        }
    }

    /**
     * Takes the alias, then the display name, then the name, each used only when the one before it
     * is empty. Because getAlias throws for objects outside the working set, this only works on
     * working set objects, which are all sortFolder passes in.
     */
    private String getSortName(WebObjectInfo obj) {
        String sortName = "";
        sortName = this.getAlias(obj);
        if (sortName.length() == 0) {
            sortName = obj.getDisplayName();
            if (sortName.length() == 0) {
                sortName = obj.getName();
            }
        }

        return sortName;
    }

    /**
     * Walks the source folder once. count counts every object that passes the type filter and
     * becomes the child count, so it gives the filtered total, not the page size. Example: 10
     * objects pass, startingIndex 3 and numberOfObjects 4 skip two objects, add the third to
     * sixth, and set the child count to 10.
     */
    private WebFolderImpl subsetFolder(WebFolder oldFolder, int startingIndex, int numberOfObjects) {
        WebFolderImpl newFolder = new WebFolderImpl(this.factory);
        newFolder.setBlockBegin(startingIndex);
        newFolder.setBlockCount(numberOfObjects);
        int count = 0;
        // startingIndex is 1-based; 1 or less skips nothing.
        int startingCount = startingIndex - 1;
        int numberCount = numberOfObjects;

        for(int i = 0; i < oldFolder.size(); ++i) {
            WebObjectInfo obj = oldFolder.get(i);
            Integer typeInt = new Integer(obj.getType());
            // A null or empty filter lets every object through.
            if (this.filterList == null || ((SimpleListObj)this.filterList).size() <= 0 || ((SimpleListObj)this.filterList).contains(typeInt)) {
                ++count;
                // Skipped objects have already been counted above.
                if (startingCount > 0) {
                    --startingCount;
                    continue;
                }

                // a negative count means no limit
                if (numberCount > 0) {
                    --numberCount;
                } else if (numberCount == 0) {
                    // Once the page is full, later objects are only counted and are not added.
                    continue;
                }

                newFolder.add(obj);
                continue;
            }
        }

        newFolder.setChildCount(count);
        // The result is read-only; sortFolder unlocks it only while it reorders.
        newFolder.setReadOnly(true);
        return newFolder;
    }

    /**
     * Copies the items into a list, sorts them with the comparator chosen by sortField, then
     * clears and refills the folder in the new order. Collections.sort is stable, so objects that
     * compare equal, such as two of the same type group under sortField 1, keep their filtered
     * order.
     */
    private void sortFolder(WebFolderImpl folder) {
        if (this.sortField < 4 && this.sortField > 0) {
            ArrayList info = new ArrayList();

            for(int i = 0; i < folder.size(); ++i) {
                info.add(folder.get(i));
            }

            if (this.sortField == 1) {
                Collections.sort(info, new WebWorkingSetImpl.ObjectInfoTypeComparator());
            } else if (this.sortField == 2) {
                Collections.sort(info, new WebWorkingSetImpl.ObjectInfoNameComparator());
            } else {
                Collections.sort(info, new WebWorkingSetImpl.ObjectInfoTypeAndNameComparator());
            }

            // The folder is unlocked only for the clear and refill, then locked again.
            folder.setReadOnly(false);
            folder.clear();

            for(int i = 0; i < info.size(); ++i) {
                folder.add((WebObjectInfo)info.get(i));
            }

            folder.setReadOnly(true);
        }
    }

    /**
     * Writes nothing for a missing or empty filter. Otherwise it writes one type child per entry,
     * in list order, and adds readOnly="1" when the list is locked. Example: a locked filter of 12
     * and 4 gives <workingset_filter readOnly="1"><type v="12"/><type v="4"/></workingset_filter>,
     * the format loadWorkingSetFilter reads.
     */
    void appendObjectFilterState(StringBuffer buff) {
        if (this.filterList != null && ((SimpleListObj)this.filterList).size() > 0) {
            buff.append("<workingset_filter");
            if (((SimpleListObj)this.filterList).isReadOnly()) {
                buff.append(" readOnly=\"1\"");
            }

            buff.append(">");

            for(int i = 0; i < ((SimpleListObj)this.filterList).size(); ++i) {
                buff.append("<type v=\"" + ((Integer)((SimpleListObj)this.filterList).item(i)).toString() + "\"/>");
            }

            buff.append("</workingset_filter>");
        }
    }

    /**
     * Always replaces the filter with a new list. Each type child with a non-empty v becomes an
     * Integer, and other children are ignored. A non-numeric v makes Integer.valueOf throw
     * NumberFormatException.
     */
    void loadWorkingSetFilter(Node node) {
        this.filterList = new SimpleListImpl();
        Element elmFolder = (Element)node;
        String readOnly = elmFolder.getAttribute("readOnly");
        NodeList kids = node.getChildNodes();

        for(int i = 0; i < kids.getLength(); ++i) {
            Node kid = kids.item(i);
            String kidName = kid.getNodeName();
            if ("type".equals(kidName)) {
                String val = ((Element)kid).getAttribute("v");
                if (val != null && val.length() > 0) {
                    ((SimpleListObj)this.filterList).add(Integer.valueOf(val));
                }
            }
        }

        // The list is locked only after every type has been added.
        if (readOnly != null && "1".equals(readOnly)) {
            ((SimpleListObj)this.filterList).setReadOnly(true);
        }

        ((SimpleListObj)this.filterList).setObjectTypeAllowed(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
    }

    /**
     * The first object in the working set with the given name, of any type, or null.
     */
    public WebObjectInfo optObject(String name) throws IllegalArgumentException {
        // Unlike getObjectByName, the type is ignored and a miss returns null instead of throwing.
        if (name == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        }

        WebFolder rawFolder;
        try {
            rawFolder = this.getWorkingSetFolder();
        } catch (WebObjectsException e) {
            throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
        }

        // The first name match in folder order is returned.
        for (int i = 0; i < rawFolder.size(); ++i) {
            WebObjectInfo obj = rawFolder.get(i);
            if (name.equals(obj.getName())) {
                return obj;
            }
        }

        return null;
    }

    /**
     * Every form getter goes through getWorkingSetInfo, so an attribute outside the working set
     * gives IllegalArgumentException.
     */
    public WebAttributeForms getWorkingSetForms(WebAttribute attr) throws IllegalArgumentException {
        return this.getWorkingSetInfo(attr).getBaseForms();
    }

    public WebAttributeForms getViewForms(WebAttribute attr) throws IllegalArgumentException, UnsupportedOperationException {
        return this.getWorkingSetInfo(attr).getViewForms();
    }

    public WebAttributeForms getAllForms(WebAttribute attr) throws IllegalArgumentException, UnsupportedOperationException {
        return this.getWorkingSetInfo(attr).getAllForms();
    }

    public WebAttributeForms getTemplateForms(WebAttribute attr) throws IllegalArgumentException {
        WebAttributeForms forms = this.getWorkingSetInfo(attr).getTemplateForms();
        // none read with the working set (a dataset's): the forms the attribute shows on templates
        return forms != null ? forms : attr.getTemplateForms();
    }

    public WebAttributeForms getBrowseFormsInWorkingSet(WebAttribute attr) throws IllegalArgumentException, UnsupportedOperationException {
        return this.getWorkingSetInfo(attr).getBrowseFormsInWorkingSet();
    }

    /**
     * Matches against the working-set forms by identity or by form ID.
     */
    public boolean isFormOnWorkingSet(WebAttribute attribute, WebAttributeForm attributeForm) throws UnsupportedOperationException {
        return containsForm(this.getWorkingSetForms(attribute), attributeForm);
    }

    public boolean isFormOnView(WebAttribute attribute, WebAttributeForm attributeForm) throws UnsupportedOperationException {
        return containsForm(this.getViewForms(attribute), attributeForm);
    }

    /**
     * A form matches when it is the same object or has an equal non-null ID. A null list or null
     * form gives false. Example: a separate instance of the form with ID X matches a list holding
     * another instance with ID X.
     */
    private static boolean containsForm(WebAttributeForms forms, WebAttributeForm form) {
        if (forms == null || form == null) {
            return false;
        }

        for (int i = 0; i < forms.size(); ++i) {
            WebAttributeForm current = forms.get(i);
            if (current == form || (current.getID() != null && current.getID().equals(form.getID()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null is refused here; the owner does the adding and may throw WebObjectsException or
     * UnsupportedOperationException.
     */
    public void add(WebObjectInfo unit) throws WebObjectsException, UnsupportedOperationException, IllegalArgumentException {
        if (unit == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        }

        this.ownerInstance.addBaseUnit(unit);
    }

    /**
     * LimitExpressionFactory builds the summary from this working set for the given type.
     */
    public WebExpression getLimitSummary(int type) throws WebObjectsException {
        return LimitExpressionFactory.newSummary(this, type);
    }

    /**
     * Looks through both the working set and the disabled objects by ID, and returns null when the
     * object is in neither.
     */
    public WebExpression getUnitLimit(WebObjectInfo obj) {
        WebObjectInfoImpl limited = this.findLimitObject(obj.getID());
        return limited == null ? null : limited.getWorkingSetInfo(this).getLimitExpression();
    }

    /**
     * Stores both values on the object's working-set info; objects outside the working set give
     * IllegalArgumentException.
     */
    public void setXdaInfo(WebObjectInfo obj, String dimensionName, String hierarchyName) {
        WebWorkingSetInfo info = this.getWorkingSetInfo(obj);
        info.setXDADimensionId(dimensionName);
        info.setXDAHierarchyId(hierarchyName);
    }

    public String getXdaDimensionId(WebObjectInfo obj) {
        return this.getWorkingSetInfo(obj).getXDADimensionId();
    }

    public String getXdaHierarchyId(WebObjectInfo obj) {
        return this.getWorkingSetInfo(obj).getXDAHierarchyId();
    }

    public boolean hasDerivedElements(WebObjectInfo obj) throws IllegalArgumentException, UnsupportedOperationException {
        return this.getWorkingSetInfo(obj).hasDerivedElements();
    }

    public WebDerivedElements getDerivedElements(WebAttribute attr) {
        return this.getWorkingSetInfo(attr).getDerivedElements();
    }

    /**
     * The owner records the reset; the forms are then worked out again.
     */
    public void resetForms(WebAttribute attr) throws UnsupportedOperationException {
        // The object's forms are dropped first, and then the owner is told by attribute ID.
        this.getWorkingSetInfo(attr).setAllForms(null);
        this.ownerInstance.onResetForms(attr.getID());
    }

    /**
     * An MDX hierarchy can be added unless a unit of the working set is already of that hierarchy.
     */
    public boolean canAddMDXUnit(WebMDXDisplayUnit displayUnit) throws WebObjectsException {
        WebFolder folder = this.getWorkingSetFolder();
        // Any unit whose XDA hierarchy ID equals the display unit's ID blocks the add. A display
        // unit with a null ID never blocks, and units without info are skipped.
        for (int i = 0; i < folder.size(); ++i) {
            WebWorkingSetInfo info = ((WebObjectInfoImpl)folder.get(i)).getWorkingSetInfo(this);
            if (info != null && displayUnit.getID() != null && displayUnit.getID().equals(info.getXDAHierarchyId())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Whether the view filter of the owning report names the object. A data set owner has no
     * view filter of its own.
     */
    public boolean hasViewFilterOn(WebObjectInfo obj) {
        if (!(this.ownerInstance instanceof WebReportInstance)) {
            return false;
        }

        try {
            return ((WebFilterCustomGroupImpl)((WebReportInstance)this.ownerInstance).getFilter()).hasShortcutObject(obj);
        } catch (WebObjectsException e) {
            // A failure to get the report's filter is rethrown unchecked with the same message and
            // code.
            throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
        }
    }

    public String getXDATechnicalName(WebObjectInfo obj) {
        return this.getWorkingSetInfo(obj).getTechnicalName();
    }

    public boolean isPassThrough(WebObjectInfo obj) {
        return this.getWorkingSetInfo(obj).isPassThrough();
    }

    /**
     * A derived attribute is an attribute (type 12) of subtype 3077; it need not be in the
     * working set.
     */
    public boolean isDerivedAttribute(WebAttribute attr) throws IllegalArgumentException {
        if (attr == null) {
            throw new IllegalArgumentException("Input parameter is null.");
        }

        // Decided by type and subtype alone, without looking at the working set, unlike
        // isLockedAttribute and getArity.
        return attr.getType() == 12 && attr.getSubType() == 3077;
    }

    /**
     * The data type, lock and arity come from the dt, lock and art attributes read by
     * handleUnitObjectsCollection.
     */
    public int getObjectDataType(WebObjectInfo obj) throws IllegalArgumentException {
        return this.getWorkingSetInfo(obj).getDataType();
    }

    public boolean isLockedAttribute(WebAttribute attr) throws IllegalArgumentException {
        return this.getWorkingSetInfo(attr).isLocked();
    }

    public int getArity(WebAttribute attr) throws IllegalArgumentException {
        return this.getWorkingSetInfo(attr).getArity();
    }

    WebObjectsFactory getFactory() {
        return this.factory;
    }

    /**
     * Lets the owner load the working set (and flush the objects queued for it), then returns the
     * folder, which is empty when the owner has no working set.
     */
    WebFolderImpl getWorkingSetFolder() throws WebObjectsException {
        // The owner's return value is not used; the call is made for the loading it triggers.
        this.ownerInstance.getWorkingSetFolder();
        return this.ensureFolder();
    }

    /**
     * Creates the folder read-only on first need, and every later read and write uses that same
     * folder.
     */
    private WebFolderImpl ensureFolder() {
        if (this.wsFolder == null) {
            this.wsFolder = new WebFolderImpl(this.factory);
            this.wsFolder.setReadOnly(true);
        }

        return this.wsFolder;
    }

    /**
     * Gives false before any folder exists, without creating one or asking the owner to load.
     */
    boolean contains(WebObjectInfo info) {
        return this.wsFolder != null && this.wsFolder.contains(info);
    }

    /**
     * Adds the object unless it is already there; an object added this way stops being a disabled
     * one. Returns whether it was added.
     */
    boolean addOi(WebObjectInfo info) {
        WebFolderImpl folder = this.ensureFolder();
        // Duplicates are refused, so the folder holds each object at most once.
        if (folder.contains(info)) {
            return false;
        }

        folder.setReadOnly(false);
        folder.add(info);
        folder.setReadOnly(true);
        // An object now in the working set is no longer kept as a disabled one, so it is not
        // written twice by buildXmlBody.
        this.disabledObjects.remove(info);
        return true;
    }

    /**
     * Gives false when the object is absent or no folder exists. Unlike addOi, it leaves the
     * disabled list alone.
     */
    boolean removeOi(WebObjectInfo info) {
        if (!this.contains(info)) {
            return false;
        }

        this.wsFolder.setReadOnly(false);
        this.wsFolder.remove(info);
        this.wsFolder.setReadOnly(true);
        return true;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in buildXmlBody and
     * findLimitObject.
     */
    List getDisabledObjects() {
        return this.disabledObjects;
    }

    /**
     * Keeps an object that is not in the working set so that a limit can be put on it; it gets
     * its own working-set info.
     */
    void addToDisabled(WebObjectInfoImpl info) {
        // The contains check keeps each object in the list once.
        if (!this.disabledObjects.contains(info)) {
            this.disabledObjects.add(info);
        }

        // Info that already exists is kept, so limits or other values already set on it survive.
        if (info.getWorkingSetInfo(this) == null) {
            info.setWorkingSetInfo(new WebWorkingSetInfo(this, info));
        }
    }

    /**
     * The object with the given ID among the working set and the disabled objects, or null.
     */
    WebObjectInfoImpl findLimitObject(String id) {
        // A null ID never matches.
        if (id == null) {
            return null;
        }

        // Working set objects are searched first, so an object in both lists is found in the
        // folder.
        if (this.wsFolder != null) {
            for (int i = 0; i < this.wsFolder.size(); ++i) {
                WebObjectInfo obj = this.wsFolder.get(i);
                if (id.equals(obj.getID())) {
                    return (WebObjectInfoImpl)obj;
                }
            }
        }

        for (int i = 0; i < this.disabledObjects.size(); ++i) {
            WebObjectInfoImpl obj = (WebObjectInfoImpl)this.disabledObjects.get(i);
            if (id.equals(obj.getID())) {
                return obj;
            }
        }

        return null;
    }

    /**
     * Same search as findLimitObject, but a miss throws IllegalArgumentException instead of
     * returning null.
     */
    WebObjectInfoImpl getLimitObject(String id) throws IllegalArgumentException {
        WebObjectInfoImpl obj = this.findLimitObject(id);
        if (obj == null) {
            throw new IllegalArgumentException("Object of DSSID " + id + " can not be found in working set.");
        }

        return obj;
    }

    /**
     * Called when a limit is set on or removed from an object: an object outside the working set
     * is kept as a disabled one, and the working set counts as changed.
     */
    void onSetLimitExpression(WebWorkingSetInfo info) {
        WebObjectInfoImpl obj = (WebObjectInfoImpl)info.getObject();
        // Objects already in the working set or already disabled are not added again. A null
        // object only marks the working set modified.
        if (obj != null && !this.contains(obj) && !this.disabledObjects.contains(obj)) {
            this.disabledObjects.add(obj);
        }

        this.modified = true;
    }

    public WebExpression getMetricsLimit() {
        return this.metricsLimit;
    }

    void setMetricsLimit(WebExpressionImpl metricsLimit) {
        this.metricsLimit = metricsLimit;
        // Any assignment, null included, marks the working set modified.
        this.modified = true;
    }

    WebPromptInstancesImpl getLimitPromptInstances() {
        return this.limitPromptInstances;
    }

    /**
     * Takes over the state of a working set built on a temporary instance.
     */
    void copyFromTemp(WebWorkingSetImpl temp) {
        // A null or identical temp leaves this object unchanged.
        if (temp == null || temp == this) {
            return;
        }

        // The references are shared, not copied, so the folder, disabled list, filter, limit and
        // prompt instances are the same objects in both. The owner, factory and element source
        // stay this instance's own.
        this.wsFolder = temp.wsFolder;
        this.disabledObjects = temp.disabledObjects;
        this.metricsLimit = temp.metricsLimit;
        this.limitPromptInstances = temp.limitPromptInstances;
        this.filterList = temp.filterList;
        this.sortField = temp.sortField;
        this.ascending = temp.ascending;
        this.modified = temp.modified;
    }

    /**
     * Reads the "unit_objects_collection" element: each "unit_object" names its object by "rfd",
     * resolved among the owner's dependents; a unit object marked "dis" is a disabled one. Its
     * "alias", "derived_metric_formula" and "attribute_forms" children, and its technical name,
     * pass-through, data type, lock and arity attributes (UNIT_TECHNICAL_NAME ...), go to the
     * object's working-set info once the unit object ends.
     */
    void handleUnitObjectsCollection(SAXSupport parser) {
        // Creates the folder even when the collection holds no unit objects, so an empty working
        // set still counts as read in saveXMLState.
        this.ensureFolder();
        // The handler is only constructed, never stored. The parser and the owner's dependent
        // container are passed to WebAbstractHandler.
        new WebAbstractHandler(parser, this.ownerInstance.getDependentContainer()) {
            // Per-unit state: reset at each unit_object start and applied at its end.
            private boolean disabled = false;
            private WebObjectInfoImpl unit = null;
            private String alias = null;
            private String formula = null;
            private WebAttributeFormsImpl forms = null;
            private String technicalName = "";
            private boolean passThrough = false;
            private int dataType = 0;
            private boolean locked = false;
            private int arity = 0;

            protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
                // Everything is reset here so that no value carries over from the previous unit
                // object.
                if (this.depth == 1 && "unit_object".equals(localName)) {
                    this.disabled = "1".equals(attrs.getValue("dis"));
                    String technicalName = attrs.getValue(UNIT_TECHNICAL_NAME);
                    this.technicalName = technicalName == null ? "" : technicalName;
                    this.passThrough = "1".equals(attrs.getValue(UNIT_PASS_THROUGH));
                    this.dataType = attrs.getIntValue(UNIT_DATA_TYPE, 0);
                    this.locked = "1".equals(attrs.getValue(UNIT_LOCKED));
                    this.arity = attrs.getIntValue(UNIT_ARITY, 0);
                    this.unit = null;
                    this.alias = null;
                    this.formula = null;
                    this.forms = null;
                } else if (this.depth == 2 && "attribute_forms".equals(localName)) {
                    this.forms = new WebAttributeFormsImpl(WebWorkingSetImpl.this.factory);
                    this.forms.handleLongEmbedded(this.parser, this._oiMap);
                } else if (this.depth == 2) {
                    WebObjectInfoImpl obj = this.getOi(attrs);
                    if (obj == null) {
                        return;
                    }

                    this.unit = obj;
                    // Disabled objects go to the disabled list instead of the folder.
                    if (this.disabled) {
                        WebWorkingSetImpl.this.addToDisabled(obj);
                    } else {
                        WebWorkingSetImpl.this.addOi(obj);
                    }
                }
            }

            protected void doEndElement(String uri, String localName, String qName) throws Exception {
                // Alias and formula text is taken at the end tag, once the element's text has been
                // read.
                if (this.depth == 2 && "alias".equals(localName)) {
                    this.alias = this.getText();
                } else if (this.depth == 2 && "derived_metric_formula".equals(localName)) {
                    this.formula = this.getText();
                } else if (this.depth == 1 && "unit_object".equals(localName) && this.unit != null) {
                    WebWorkingSetInfo info = this.unit.getWorkingSetInfo(WebWorkingSetImpl.this);
                    if (info == null) {
                        info = new WebWorkingSetInfo(WebWorkingSetImpl.this, this.unit);
                        this.unit.setWorkingSetInfo(info);
                    }

                    if (this.alias != null) {
                        info.setAlias(this.alias);
                    }

                    if (this.formula != null) {
                        info.setFormula(this.formula);
                    }

                    if (this.forms != null) {
                        info.setAllForms(this.forms);
                    }

                    info.setTechnicalName(this.technicalName);
                    info.setPassThrough(this.passThrough);
                    info.setDataType(this.dataType);
                    info.setLocked(this.locked);
                    info.setArity(this.arity);
                }
            }
        };
    }

    /**
     * Reads the prompt instances the limits refer to.
     */
    void handlePromptInstances(SAXSupport parser) {
        // Replaces any prompt instances read earlier.
        this.limitPromptInstances = new WebPromptInstancesImpl(this.factory, this.ownerInstance);
        this.limitPromptInstances.handleShort(parser, null);
    }

    /**
     * Writes the objects of the working set and the disabled ones, with their attribute forms, so
     * the references written by buildXmlBody resolve when the state is read back.
     */
    void buildOis(WebXMLBuilder builder, WebObjectInfoImpl dependentContainer) {
        // Same order as buildXmlBody: folder objects first, then disabled ones.
        if (this.wsFolder != null) {
            for (int i = 0; i < this.wsFolder.size(); ++i) {
                this.addUnitOi(builder, (WebObjectInfoImpl)this.wsFolder.get(i));
            }
        }

        for (int i = 0; i < this.disabledObjects.size(); ++i) {
            this.addUnitOi(builder, (WebObjectInfoImpl)this.disabledObjects.get(i));
        }
    }

    /**
     * Writes the object itself, with false as addOi's second argument, then the objects that its
     * forms refer to.
     */
    private void addUnitOi(WebXMLBuilder builder, WebObjectInfoImpl obj) {
        obj.addOi(builder, false);
        WebWorkingSetInfo info = obj.getWorkingSetInfo(this);
        if (info != null && info.getAllForms() != null) {
            ((WebAttributeFormsImpl)info.getAllForms()).buildOis(builder);
        }
    }

    /**
     * Writes the "unit_objects_collection" element that handleUnitObjectsCollection reads, with
     * each object's alias, derived metric formula, attribute forms and unit attributes.
     */
    void buildXmlBody(WebXMLBuilder builder, WebObjectInfoImpl dependentContainer) {
        builder.addChild("unit_objects_collection");
        // Folder objects are written without dis and disabled ones with dis="1", so reading back
        // puts each object into the right list.
        if (this.wsFolder != null) {
            for (int i = 0; i < this.wsFolder.size(); ++i) {
                this.buildUnitObject(builder, (WebObjectInfoImpl)this.wsFolder.get(i), false);
            }
        }

        for (int i = 0; i < this.disabledObjects.size(); ++i) {
            this.buildUnitObject(builder, (WebObjectInfoImpl)this.disabledObjects.get(i), true);
        }

        builder.closeElement();
    }

    /**
     * Each unit attribute is written only when it differs from the reader's default ("", false,
     * 0), so a round trip keeps every value. Example: data type 5 with arity 0 gives dt="5" and no
     * art.
     */
    private void buildUnitObject(WebXMLBuilder builder, WebObjectInfoImpl obj, boolean disabled) {
        builder.addChild("unit_object");
        if (disabled) {
            builder.addAttribute("dis", "1");
        }

        WebWorkingSetInfo info = obj.getWorkingSetInfo(this);
        if (info != null) {
            if (info.getTechnicalName().length() > 0) {
                builder.addAttribute(UNIT_TECHNICAL_NAME, info.getTechnicalName());
            }

            if (info.isPassThrough()) {
                builder.addAttribute(UNIT_PASS_THROUGH, "1");
            }

            if (info.getDataType() != 0) {
                builder.addAttribute(UNIT_DATA_TYPE, info.getDataType());
            }

            if (info.isLocked()) {
                builder.addAttribute(UNIT_LOCKED, "1");
            }

            if (info.getArity() != 0) {
                builder.addAttribute(UNIT_ARITY, info.getArity());
            }
        }

        // The reference child is named after the object's type and carries rfd, which the reader
        // resolves through the dependent container.
        builder.addChild(WebUtils.getObjectNodeName(obj.getType()));
        builder.addAttribute("rfd", obj.idAttr);
        builder.closeElement();
        if (info != null) {
            if (info.getAlias() != null && info.getAlias().length() > 0) {
                builder.addValueTag("alias", info.getAlias());
            }

            // isDerivedMetric is true only when a formula is found, so the getFormula call here
            // does not throw.
            if (info.isDerivedMetric()) {
                builder.addValueTag("derived_metric_formula", info.getFormula());
            }

            if (info.getAllForms() != null) {
                ((WebAttributeFormsImpl)info.getAllForms()).buildLongBody(builder);
            }
        }

        builder.closeElement();
    }

    /**
     * Stage 1 saves the working set only when it was changed; later stages save any working set
     * that was read. It is written as the server sends it ("mi" with "in" and "rit"/"working_set"),
     * the layout the state handler reads back.
     */
    void saveXMLState(WebXMLBuilder builder, int stage) {
        // Nothing is written before the working set has been read or built. Example: at stage 1
        // with modified false nothing is written, while at stage 2 the same state is written.
        if (this.wsFolder == null || (stage == 1 && !this.modified)) {
            return;
        }

        builder.addChild("workingset_objects");
        builder.addBoolAttribute("modified", this.modified);
        builder.addChild("mi");
        builder.addChild("in");
        this.buildOis(builder, this.ownerInstance.getDependentContainer());
        builder.closeElement();
        builder.addChild("rit");
        builder.addChild("working_set");
        this.buildXmlBody(builder, this.ownerInstance.getDependentContainer());
        builder.closeElements("workingset_objects", true);
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error that callers need not declare.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The type group decides first, and sort names only break ties. ascending flips both. Example,
     * ascending: type 12 "Zeta" sorts before type 14 "Alpha", since group 1 is lower than group 2.
     */
    private class ObjectInfoTypeAndNameComparator implements Comparator {
        private ObjectInfoTypeAndNameComparator() {
        }

        public int compare(Object firstObj, Object secondObj) {
            WebObjectInfo firstObjectInfo = (WebObjectInfo)firstObj;
            WebObjectInfo secondObjectInfo = (WebObjectInfo)secondObj;
            int firstSortType = WebWorkingSetImpl.this.getSortType(firstObjectInfo.getType());
            int secondSortType = WebWorkingSetImpl.this.getSortType(secondObjectInfo.getType());
            if (firstSortType == secondSortType) {
                String firstSortName = WebWorkingSetImpl.this.getSortName(firstObjectInfo);
                String secondSortName = WebWorkingSetImpl.this.getSortName(secondObjectInfo);
                // String.compareTo compares by character value and is case sensitive, so "b" sorts
                // after "Z" when ascending.
                return WebWorkingSetImpl.this.ascending ? firstSortName.compareTo(secondSortName) : secondSortName.compareTo(firstSortName);
            } else if (firstSortType < secondSortType) {
                return WebWorkingSetImpl.this.ascending ? -1 : 1;
            } else {
                return WebWorkingSetImpl.this.ascending ? 1 : -1;
            }
        }
    }

    /**
     * Orders only by sort name (alias, display name, name), whatever the types.
     */
    private class ObjectInfoNameComparator implements Comparator {
        private ObjectInfoNameComparator() {
        }

        public int compare(Object o1, Object o2) {
            WebObjectInfo object1 = (WebObjectInfo)o1;
            WebObjectInfo object2 = (WebObjectInfo)o2;
            String name1 = WebWorkingSetImpl.this.getSortName(object1);
            String name2 = WebWorkingSetImpl.this.getSortName(object2);
            return WebWorkingSetImpl.this.ascending ? name1.compareTo(name2) : name2.compareTo(name1);
        }
    }

    /**
     * Objects in the same group compare as 0, so the stable sort keeps their filtered order.
     */
    private class ObjectInfoTypeComparator implements Comparator {
        private ObjectInfoTypeComparator() {
        }

        public int compare(Object firstObj, Object secondObj) {
            WebObjectInfo firstObjectInfo = (WebObjectInfo)firstObj;
            WebObjectInfo secondObjectInfo = (WebObjectInfo)secondObj;
            int firstSortType = WebWorkingSetImpl.this.getSortType(firstObjectInfo.getType());
            int secondSortType = WebWorkingSetImpl.this.getSortType(secondObjectInfo.getType());
            if (firstSortType == secondSortType) {
                return 0;
            } else {
                return firstSortType < secondSortType ? (WebWorkingSetImpl.this.ascending ? -1 : 1) : (WebWorkingSetImpl.this.ascending ? 1 : -1);
            }
        }
    }
}
