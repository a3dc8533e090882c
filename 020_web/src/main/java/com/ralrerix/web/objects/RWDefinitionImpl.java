/*
 * Holds the in-memory definition of a report document owned by an RWInstanceImpl: the unit tree
 * under a "ROOT" group-by section, data sets, group-bys, default and shared formats, clipboard,
 * transaction elements, views and attribute links. handle() resets this state and installs a SAX
 * DefHandler that fills it from the definition XML. onParsingEnd() then applies default-format,
 * font and compatibility fixes and freezes the resulting changes into preDelta. Later edits go
 * into an RWDelta, and getDeltaXmlBuf joins preDelta, that delta and the deltas gathered from the
 * unit tree and data sets. buildStateBody writes everything, pending deltas included, in the
 * element layout DefHandler reads back, and keySeed supplies keys for new units.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.EnumRWUnitTypes;
import com.ralrerix.web.objects.rw.RWAttributeLinks;
import com.ralrerix.web.objects.rw.RWClipboard;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWDefinitionImpl implements RWDefinition, EnumRWUnitTypes
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWDefinitionImpl";
    private RWInstanceImpl rwInstance;
    private RWGroupBysImpl groupBys;
    private RWGroupBySectionDefImpl root;
    /**
     * Changes recorded since parsing. getMainDeltaXmlBuf swaps in a fresh RWDelta while the tree
     * adds its deltas, so getDelta() returns that temporary delta during the swap.
     */
    private RWDelta delta;
    private final static String PROPERTYSET_FORMATTINGLAYOUT_RWDOCUMENT_PROPERTIES = "FormattingLayout";
    private final static String PROPERTY_AUTOWIRE = "Autowire";

    //this is the delta recorded immediately on Parsing, or immediately after the report is created:
    StringBuffer preDelta;

    private RWDataSetsImpl dataSets;
    private RWControlFormats controlFormats;
    private RWSharedFormats sharedFormats;
    /**
     * Created once with the definition and not replaced by reset(), so a reparse fills the same
     * clipboard object.
     */
    private RWClipboardImpl clipboard = new RWClipboardImpl(this);
    Map /*RWControlImpl, List of RWGroupBy*/ ctlGroupBys = new HashMap();
    /**
     * Largest numeric key suffix issued or seen. getAutoKey pre-increments it, so with 0 the first
     * generated key is "F1"; adjustKey and the "largestk" attribute can raise it.
     */
    private int keySeed = 0;
    /**
     * The next index into the array of place holders; the place holders made so far take the
     * indexes below it.
     */
    private int placeHolderIndexSeed = 0;
    private FilterDetailsFormattingImpl filterDetailsFormatting;

    //sub total definitions, shown in the SubTotalsEditor
    private RWSubtotalDefinitionsImpl sbDefs;

    boolean isPopulated = false;

    private boolean isTransactable;

    private List<TransactionElement> rwTransactionElements;

    private RWDocumentViewsImpl rwDocumentViews;
    private RWAttributeLinksImpl attributeLinks;

    /**
     * getFormatTypes hands out these static arrays themselves, not copies.
     */
    private static final int[] MAIN_FORMAT = new int[] {
        1
    };
    private static final int[] CTL_FORMAT_TYPES = new int[] {
        1, 2, 3,
        4
    };
    private static final int[] PANEL_STACK_FORMAT_TYPES = new int[] {
        1, 2
    };
    private static final int[] GRID_FORMAT_TYPES = new int[] {
        1, 2
    };
    private static final int[] CONTROL_FORMAT_TYPES = new int[] {
        1, 5
    };

    /**
     * Prefix for keys made by getAutoKey; adjustKey reads the digits that follow whatever prefix a
     * key has.
     */
    private static String KEY_PREFIX = "F";
    /**
     * Default-font fixes are recorded here rather than in the main delta. The state saves them as
     * "dtf_delta", and addDefaultTextFontDelta moves them into the main delta.
     */
    private RWDelta defaultTextFontDelta;

    /**
     * Version of the formats of the parsed document. It is set
     * at the start of onParsingEnd().
     */
    private int originalFormatVersion;

    /**
     * Set only through setCurrentLayoutImpl; resetCtlOnRemoveDataset reads its Autowire format
     * property.
     */
    RWLayoutSectionDefImpl curLayout;
    /**
     * Cached first type-1 child of root, filled lazily by getContentSection; reset() leaves it and
     * isMultiLayout unchanged.
     */
    private RWSectionDef docSection;
    private boolean isMultiLayout;

    private boolean hasULGroupBys = false;

    /**
     * controlFormats must exist before reset() runs, because reset() calls controlFormats.reset();
     * isPopulated is assigned after the reset.
     */
    RWDefinitionImpl(RWInstanceImpl rwInstance, boolean isPopulated)
    {
        this.rwInstance = rwInstance;
        controlFormats = new RWControlFormats(this);
        reset();
        this.isPopulated = isPopulated;
    }

    /**
     * Replaces the root section, data sets and group-bys with empty ones and clears delta,
     * preDelta and the transactable flag. keySeed, theme, clipboard, transaction elements, views
     * and attribute links are left as they are, and an existing sharedFormats object is reset
     * rather than dropped.
     */
    void reset()
    {
        root = new RWGroupBySectionDefImpl("ROOT", this);
        dataSets = new RWDataSetsImpl(this);
        groupBys = new RWGroupBysImpl(this);
        // The new root is registered under the special level -2 only after groupBys is rebuilt, so
        // the group-by set refers to the current root.
        groupBys.addSpecial(-2, root);

        delta = new RWDelta();
        preDelta = null;

        controlFormats.reset();
        if (sharedFormats != null)
            sharedFormats.reset();

        isTransactable = false;
    }

    public RWInstance getRwInstance()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRwInstance",
                "Property value",rwInstance);
        }
        return rwInstance;
    }

    public RWGroupBys getGroupBys()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGroupBys",
                "Property value", groupBys);
        }
        return groupBys;
    }

    RWGroupBysImpl getGroupBysImpl()
    {
        return groupBys;
    }

    public RWSectionDef getRootSection()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRootSection",
                "Property value",root);
        }
        return root;
    }

    final RWSectionDefImpl getRootSectionImpl()
    {
        return root;
    }

    public RWUnitDef getContentNode()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getContentNode",
                "Property value",root);
        }
        // The content node is the root's child at index 1, not index 0.
        RWUnitDef ret = getRootSection().getChild(1);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASSNAME, "getContentNode", ret);
        }
        return ret;
    }

    public RWUnitDef findUnit(String key)
    {
        RWUnitDef ret = root.findUnit(key);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "findUnit",
                "Property value",new Object[]{key, ret});
        }
        return ret;
    }

    /**
     * The document tree is searched first and the clipboard only on a miss, so a key present in
     * both resolves to the tree's unit.
     */
    public RWUnitDef findUnitAnywhere(String key)
    {
        RWUnitDef ret = root.findUnit(key);
        if (ret == null)
            ret = clipboard.findUnit(key);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "findUnitAnywhere",
                "Property value",new Object[]{key, ret});
        }
        return ret;
    }

    public boolean hasThresholds() throws WebObjectsException
    {
        return root.hasThresholds();
    }

    public boolean hasEnabledThresholds() throws WebObjectsException
    {
        return root.hasEnabledThresholds();
    }

    /**
     * Enables every threshold when the root reports none enabled, otherwise disables them, and
     * returns the new state; setThresholdsEnabled also records the matching delta.
     */
    public boolean toggleThresholds() throws WebObjectsException
    {
        boolean enable = !hasEnabledThresholds();
        setThresholdsEnabled(enable);
        return enable;
    }

    /**
     * Returns false while the AllowToggleThresholds document property still uses its default or
     * holds "0". Only an explicit non-"0" value defers to whether the tree has toggleable
     * thresholds. Both property lookups are dereferenced without checks.
     */
    public boolean canToggleThresholds() throws WebObjectsException
    {
        WebPropertySet rwDocProps = (WebPropertySet) rwInstance.getDocumentProperties().getItemByName(
            "RWDocumentProperties");
        WebProperty allowToggleThresholds = rwDocProps.getItemByName("AllowToggleThresholds");
        if (allowToggleThresholds.getUseDefault())
            return false;
        if ("0".equals(allowToggleThresholds.getValue()))
            return false;
        return root.hasToggleableThresholds();
    }

    public void setThresholdsEnabled(boolean enable) throws WebObjectsException
    {
        root.setThresholdsEnabled(enable);
        // delta commands: 47 enables thresholds, 48 disables them
        int deltaType = enable ? 47
            : 48;
        // This delta carries only the command, with no body between start and end.
        getDelta().startDelta(deltaType).endDelta();
    }

    /**
     * Unlike findUnit, a missing key is logged at SEVERE and thrown as IllegalArgumentException;
     * getUnit depends on this for layout keys.
     */
    final RWUnitDefImpl findUnitImpl(String key) throws IllegalArgumentException
    {
        RWUnitDefImpl ret = (RWUnitDefImpl)root.findUnit(key);
        if (ret == null)
        {
            IllegalArgumentException ex = new IllegalArgumentException(
                "Unit with key " + key + " not found");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "findUnitImpl",
                "EXCEPTION",ex);
            throw ex;
        }
        return ret;
    }

    public RWControl findControl(String key)
    {
        return root.findControlImpl(key);
    }

    /**
     * Looks a control up by key. With dcIncludedDC, when no control of the document has the key,
     * the input controls of the transactable fields of grids and text fields are searched too.
     */
    public RWControl findControl(String key, boolean dcIncludedDC)
    {
        // Search order: document controls first, then input controls of type-52 units (grids and
        // graphs), then the transactable units of type-106 text units. The first match wins.
        RWControl control = findControl(key);
        if (control != null || !dcIncludedDC)
            return control;
        try
        {
            RWUnitDef[] grids = findUnitsByType(52);
            for (int i = 0; i < grids.length; i++)
            {
                control = ((RWGridGraphDefImpl) grids[i]).findInputControl(key);
                if (control != null)
                    return control;
            }
        }
        catch (WebObjectsException e)
        {
            // The checked exception from the grid lookup is rethrown unchecked, so callers of this
            // method need not declare it.
            throw new MSTRUncheckedException(e);
        }
        RWUnitDef[] texts = findUnitsByType(106);
        for (int i = 0; i < texts.length; i++)
        {
            WebTransactableUnit tu = ((RWTextDef) texts[i]).getTransactableUnit();
            // key must be non-null on this path, since it is compared with key.equals once a text
            // unit has an input control.
            if (tu != null && tu.getInputControl() != null && key.equals(tu.getInputControl().getKey()))
                return tu.getInputControl();
        }
        return null;
    }

    //syntax sugar:
    RWControlImpl findControlImpl(String key)
    {
        return root.findControlImpl(key);
    }

    //syntax sugar:
    RWControlImpl getControlImpl(String key)
    {
        return findControlImpl(key);
    }

    public RWDataSets getDataSets()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDataSets",
                "Property value",dataSets);
        }
        return dataSets;
    }

    final RWDataSetsImpl getDataSetsImpl()
    {
        return dataSets;
    }

    public String getID()
    {
        String ret = null;
        if (rwInstance.getDependentContainer() != null)
            ret = rwInstance.getDependentContainer().getID();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getID",
                "Property value", ret);
        }
        return ret;
    }

    public String getName()
    {
        String ret = null;
        if (rwInstance.getDependentContainer() != null)
            ret = rwInstance.getDependentContainer().getName();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getName",
                "Property value", ret);
        }
        return ret;
    }

    public int getKeySeed()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getKeySeed",
                "Property value",String.valueOf(keySeed + 1));
        }
        // Reports the next key number, not the stored seed: with keySeed 7 this returns 8,
        // matching the "F8" that getAutoKey would produce.
        return keySeed + 1;
    }

    public int getPlaceHolderIndexSeed()
    {
        return placeHolderIndexSeed;
    }

    /**
     * True when a field group of the document has a transaction in offline mode with columns.
     */
    public boolean hasOfflineTransaction()
    {
        RWUnitDef[] fieldGroups = findUnitsByType(51);
        // Units of type 51 that are not RWFieldGroupDefImpl are skipped. A transaction whose CSI
        // plain text is empty does not count.
        for (int i = 0; fieldGroups != null && i < fieldGroups.length; i++)
        {
            if (fieldGroups[i] instanceof RWFieldGroupDefImpl)
            {
                RWOfflineTransaction offline = ((RWFieldGroupDefImpl) fieldGroups[i]).getOfflineTransaction();
                if (offline != null && StringUtils.isNotEmpty(offline.getCSIPlainText()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public WebFormat getDefaultFormat(int unitType)
    {
        // Uses format type 1, the only entry of MAIN_FORMAT.
        RWFormatImpl ret = getDefaultFormatImpl(unitType, 1);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultFormat",
                "Property value",new Object[]{String.valueOf(unitType), ret});
        }
        return ret;
    }

    public WebFormat getDefaultFormat(int unitType, int dataType)
    {
        // dataType is passed straight through as the format type.
        RWFormatImpl ret = getDefaultFormatImpl(unitType, dataType);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultFormat",
                "Property value",new Object[]{String.valueOf(unitType), ret});
        }
        return ret;
    }

    final RWFormatImpl getDefaultFormatImpl(int unitType, int formatType)
    {
        return controlFormats.getControlFormat(unitType, formatType);
    }

    public int[] getFormatTypes(int unitTypes)
    {
        // Example: 52 gives {1, 2}, 8 gives {1, 2}, 111 gives {1, 5}, and any other type, such as
        // 106, gives {1}.
        switch (unitTypes)
        {
            case 52:
                return GRID_FORMAT_TYPES;

            case 8:
                return PANEL_STACK_FORMAT_TYPES;

            case 111:
                return CONTROL_FORMAT_TYPES;
        }
        return MAIN_FORMAT;
    }

    final RWFormatImpl getSharedFormatImpl(String key)
    {
        // Null when no "rwshrfs" element was parsed, since that element is what creates
        // sharedFormats.
        if (sharedFormats != null)
            return sharedFormats.getFormat(key);
        return null;
    }

    final RWControlFormats getControlFormats()
    {
        return controlFormats;
    }

    final RWSharedFormats getSharedFormats()
    {
        return sharedFormats;
    }

    public void setDefaultFormat(RWUnitDef unit)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, "setDefaultFormat", unit);
        }
        ((RWUnitDefImpl) unit).setDefaultFormats();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASSNAME, "setDefaultFormat");
        }
    }

    void addDefaultFormatDelta(int unitType, int formatType)
    {
        // Records into the main delta; the three-argument form lets fixDefaultFont target
        // defaultTextFontDelta instead.
        addDefaultFormatDelta(unitType, formatType, this.delta);
    }

    private void addDefaultFormatDelta(int unitType, int formatType, RWDelta delta)
    {
        // The delta holds the current default format for the pair, with the type tag converted by
        // RWControlFormats.toDssFormatType. Changes to the format must be made before this call to
        // appear in it.
        RWFormatImpl format = getDefaultFormatImpl(unitType, formatType);
        // delta command 38: set default control format
        delta.startDelta(38);
        delta
            .addValueTag("rw_default_format_type", RWControlFormats.toDssFormatType(unitType, formatType));
        format.generateDeltaBody(delta, true);
        delta.endDelta();
    }

    public RWClipboard getClipboard()
    {
        return clipboard;
    }

    void iterate(RWVisitor visitor)
    {
            try
            {
                // Default iterate settings come from the factory's RW source; the checked
                // exception is wrapped so this overload can be called without a throws clause.
                RWIterateSettings iterateSettings = getFactory().getRWSource().createIterateSettings(); 
                iterate(visitor,iterateSettings);
            }
            catch (WebObjectsException ex)
            {
                throw new MSTRUncheckedException(ex);
            }
    }

    void iterate(RWVisitor visitor, RWIterateSettings iterateSettings) throws WebObjectsException
    {
        getUnit(iterateSettings).iterate(visitor, iterateSettings);
    }

    private RWUnitImpl getUnit(RWIterateSettings iterateSettings)
    {
        // A null settings object is replaced by the source defaults. An empty layout key iterates
        // from the root; otherwise the layout is found by key and a missing key throws
        // IllegalArgumentException.
        if (iterateSettings == null)
        {
            iterateSettings = getFactory().getRWSource().createIterateSettings();
        }
        RWUnitDefImpl rw = (StringUtils.isEmpty(iterateSettings.getLayoutKey())) ? root
            : findUnitImpl(iterateSettings.getLayoutKey());
        // Iteration runs on the unit's dummy instance rather than on the definition node itself.
        RWUnitImpl u = rw.getDummyUnit();
        return u;
    }

    void addExtendableParams(WebXMLBuilder builder)
    {
        if (root != null)
            root.addExtendableParams(builder);
    }

    final RWInstanceImpl getRwInstanceImpl()
    {
        return rwInstance;
    }

    WebWorkingSetImpl getDefaultWorkingSetImpl()
    {
        // Returns null when there is no default data set.
        RWDataSet ds = dataSets.getDefaultImpl();
        if (ds == null)
            return null;
        return (WebWorkingSetImpl) ds.getWorkingSet();
    }

    /**
     * Maps a type code to a new unit with the given key. Header, detail and footer codes (2, 3, 5,
     * 6, 7) share RWHfdSectionDefImpl, which also receives the code. The unit is only built, not
     * added to the tree, and an unknown code throws IllegalArgumentException.
     */
    RWUnitDefImpl createUnitImpl(int type, String key)
    {
        RWUnitDefImpl unit = null;
        switch (type)
        {
            case 1:
                unit = new RWGroupBySectionDefImpl(key, this);
                break;

            case 4:
                unit = new RWSubsectionDefImpl(key, this);
                break;

            case -1:
                unit = new RWLayoutSectionDefImpl(key, this);
                break;

            case 51:
                unit = new RWFieldGroupDefImpl(key, this);
                break;

            // header, detail and footer sections
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                unit = new RWHfdSectionDefImpl(type, key, this);
                break;

            case 102:
                unit = new RWImageDefImpl(key, this);
                break;

            case 106:
                unit = new RWTextDefImpl(key, this);
                break;

            case 107:
                unit = new RWHTMLDefImpl(key, this);
                break;

            case 111:
                unit = new RWControlDefImpl(key, this);
                break;

            case 8:
                unit = new RWPanelStackDefImpl(key, this);
                break;

            case 9:
                unit = new RWPanelDefImpl(key, this);
                break;

            case 52:
                unit = new RWGridGraphDefImpl(key, this);
                break;
            case 101:
                unit = new RWShapeDefImpl(key, this);
                break;
            case 105:
                unit = new RWLineDefImpl(key, this);
                break;
            default:
                throw new IllegalArgumentException("Wrong OBJECT type " + type);
        }

        return unit;
    }

    final WebObjectsFactory getFactory()
    {
        return rwInstance.getFactory();
    }

    boolean hasUnitsBelongingTo(RWDataSet dataSet)
    {
        return root.hasUnitsBelongingTo(dataSet);
    }

    void onRemoveDataSet(RWDataSet dataSet)
    {
        // Removing the default data set drops every group-by and clears the sorts of the unit
        // group at level 100.
        if (dataSet.isDefault())
        {
            RWGroupByImpl group;
            // Level 1 is asked for again after each removal, so the loop ends only if removing a
            // group-by lets the next one take level 1 until none is left.
            while ( (group = (RWGroupByImpl) groupBys.getByLevel(1)) != null)
            {
                removeGroupBy(group);
            }
            // level 100 holds the unit group-by
            RWGroupBy unitGroup = groupBys.getByLevel(100);
            clearSorts(unitGroup);
        }

        // The tree is notified before the instance, and control links are reset last.
        root.onRemoveDataset(dataSet);
        rwInstance.onRemoveDataSet(dataSet);

        if (dataSet != null && !((RWDataSetImpl) dataSet).ctlLinks.isEmpty())
        {
            resetCtlOnRemoveDataset((RWDataSetImpl) dataSet);
        }
    }

    /**
     * Reset all RWControlImpl links which link to the RWDataSet to be removed.
     * If all of an RWControlImpl's links are removed, we need to
     * autowire it again like a newly created Control.
     * @param ds the dataset being removed
     */
    void resetCtlOnRemoveDataset(RWDataSetImpl ds)
    {
        RWDefinitionImpl rwDefn = this;

        // Autowire is read from the current layout's format. With no current layout, a malformed
        // value or a lookup failure it stays false, and controls are unlinked but not rewired.
        boolean autoWire = false;
        {
            RWSectionDef layout = rwDefn.getCurrentLayout();
            if (layout != null)
            {
                try
                {
                    WebFormat format = layout.getFormat();
                    autoWire = format.getBoolValue(PROPERTYSET_FORMATTINGLAYOUT_RWDOCUMENT_PROPERTIES,
                        PROPERTY_AUTOWIRE, false);
                }
                catch (NumberFormatException ex)
                {
                    autoWire = false;
                }
                catch (WebObjectsException ex)
                {
                    autoWire = false;
                }
            }
        }

        List links = new ArrayList();
        // The loop runs over a copy, so it is unaffected if unlinking changes ds.ctlLinks.
        links.addAll(ds.ctlLinks);
        for (int i = 0, len = links.size(); i < len; i++)
        {
            RWControlImpl ctl = ((RWControlImpl.DsLink) links.get(i)).ctl;
            // Controls without a parent are skipped entirely, so their link to this data set is
            // not removed.
            if (ctl == null || ctl.getParentImpl() == null)
                continue;
            ctl.removeDatasetTarget(ds.getId());
            // Only controls left with no data set target are rewired, like a newly created
            // control.
            if (autoWire && ctl.getDatasetTargets().size() == 0)
            {
                // grids/graphs, panel stacks and controls can be wired as targets
                List canWireUnits = new ArrayList();
                // Example: grids F2 and F4, panel stack F5 and a control whose parent is F4 give
                // targets F2 and F5. The parent is never its own target, and units with an empty
                // key are skipped.
                canWireUnits.addAll(Arrays.asList(rwDefn.findUnitsByType(52)));
                canWireUnits.addAll(Arrays.asList(rwDefn.findUnitsByType(8)));
                canWireUnits.addAll(Arrays.asList(rwDefn.findUnitsByType(111)));
                String ctlParentKey = ctl.getParentImpl().getKey();
                // A control whose parent has no key is left unwired, and the loop moves on to the
                // next link.
                if (StringUtils.isEmpty(ctlParentKey))
                    continue;

                for (int ii = 0, len2 = canWireUnits.size(); ii < len2; ii++)
                {
                    String target = ((RWUnitDef) canWireUnits.get(ii)).getKey();
                    if (!StringUtils.isEmpty(target) && !ctlParentKey.equals(target))
                    {
                        try
                        {
                            ctl.addTarget(target);
                        }
                        catch (WebObjectsException ex)
                        {
                            // The first failure ends the whole method, so links later in the list
                            // keep their data set target.
                            return; //Stop wiring control to all objects, in case we get exception.
                        }
                    }
                }
            }
        }
        return;
    }

    void onSetDefaultDataSet(RWDataSetImpl dataSet)
    {
        final WebWorkingSetImpl wso = dataSet.getWorkingSetImpl();
        int level = 1;

        // Clear incremental fetch preference
        rwInstance.resetIncrFetchPosition();

        RWGroupByImpl gb;
        // Walks group-bys from level 1. A group-by whose unit target is missing from the new
        // working set is removed and the same level is read again; otherwise its orphan sorts are
        // pruned and the level advances. Example: levels A(in), B(out), C(in) keep A, remove B,
        // then keep C once it takes B's level.
        while ( (gb = (RWGroupByImpl) groupBys.getByLevel(level)) != null)
        {
            // If grid does not contain specified level clear grouping information
            // At position which should have being occupied
            // Start removing group bys
            if (!wso.contains(gb.getUnit().getTarget()))
            {
                removeGroupBy(gb);
                continue;
            }

            removeOrphanSorts(gb, wso);
            level++;
        }

        RWGroupByImpl unitGroup = (RWGroupByImpl) groupBys.getByLevel(100);
        // The unit group at level 100 keeps its sorts that the new working set still contains.
        removeOrphanSorts(unitGroup, wso);
    }

    private void removeGroupBy(RWGroupByImpl g)
    {
        groupBys.removeByKey(g.getKey());
    }

    private void clearSorts(RWGroupBy unitGroup)
    {
        ((WebSortsImpl) unitGroup.getSorts()).clearImpl(false);
    }

    /**
     * Removes all sorts in the specified group which do not belong
     * to the given working set
     */
    private void removeOrphanSorts(RWGroupBy gb, WebWorkingSetImpl wso)
    {
        // The index advances only when a sort is kept, because removeImpl shifts later sorts down.
        // Example: [x(out), y(in)] removes x at 0, keeps y at 0, then stops at 1.
        WebSortsImpl sorts = (WebSortsImpl) gb.getSorts();
        for (int i = 0; i < sorts.size();)
        {
            if (!((WebSortImpl) sorts.get(i)).belongsTo(wso))
            {
                sorts.removeImpl(i);
            }
            else
            {
                ++i;
            }
        }
    }

    String getDeltaXml(boolean cleanUp)
    {
        return getDeltaXmlBuf(cleanUp).toString();
    }

    StringBuffer getDeltaXmlBuf(boolean cleanUp)
    {
        // Result order is preDelta first, then the main and tree deltas.
        StringBuffer deltaXml = new StringBuffer();

        // Filter details formatting exists only after getFilterDetailsFormatting was called; its
        // values are written back into the document properties before the deltas are read.
        if (this.filterDetailsFormatting != null)
        {
            try
            {
                filterDetailsFormatting.updatePropertyValue(rwInstance.getDocumentProperties());
            }
            catch (WebObjectsException ex)
            {
                throw new MSTRUncheckedException(ex);
            }
        }

        if (preDelta != null)
        {
            deltaXml.append(preDelta);
            //the preDelta needs to be cleaned up right away, otherwise a future getDeltaXmlBuf()
            //will return duplicated deltas
            if (cleanUp)
                preDelta = null;
        }
        //then this.deltaXml contains deltas from the execution of this revision onwards
        deltaXml.append(getMainDeltaXmlBuf(cleanUp));
        return deltaXml;
    }

    private StringBuffer getMainDeltaXmlBuf(boolean cleanUp)
    {
        StringBuffer deltaXml = new StringBuffer();
        // The recorded main delta comes first, followed by the deltas the tree and data sets add
        // below.
        deltaXml.append(this.delta.getBuffer());
        if (root != null)
        {
            RWDelta realDelta = this.delta;
            try
            {
                // A fresh delta collects what root and data sets add, so those tree deltas never
                // enter the persistent delta. The finally block restores the real one even when
                // addDeltas throws.
                this.delta = new RWDelta();
                root.addDeltas(cleanUp);
                if (dataSets != null)
                    dataSets.addDeltas(cleanUp);
                deltaXml.append(this.delta.getBuffer());
            }
            finally
            {
                /* Revert back the changes */
                this.delta = realDelta;
            }
        }
        return deltaXml;
    }

    void discardDeltas()
    {
        // preDelta is not touched, so deltas frozen at parse time survive a discard.
        root.discardDeltas();
        delta.reset();
    }

    final RWDelta getDelta()
    {
        return delta;
    }

    private String theme;

    public String getTheme()
    {
        return theme;
    }

    //parses the document definition
    void handle(SAXSupport parser, String localName, Attributes attributes) throws SAXException
    {
        // Each parse starts from a reset definition. keySeed comes from the "keySeed" attribute,
        // defaulting to 0, and the "rwts" element may later replace it with "largestk".
        reset();
        keySeed = SAXSupport.getIntAttribute(localName, attributes, "keySeed", 0);
        // the theme the document is shown with, in the "thm" attribute of the definition element
        theme = attributes.getValue("thm");

        // The DefHandler made here processes the child elements; no reference to it is kept.
        new DefHandler(parser, this.rwInstance.getDependentContainer());
    }

    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl ownerInfo, int flags)
    {
        // Object infos are built in this order: data sets, transaction elements, unit tree,
        // clipboard.
        if (dataSets != null)
        {
            dataSets.buildStateOis(builder, ownerInfo, flags);
        }
		if (rwTransactionElements != null)
	    {
    	    for (Iterator iterator = rwTransactionElements.iterator(); iterator.hasNext();)
            {
                TransactionElementImpl te = (TransactionElementImpl) iterator.next();
                te.buildStateOis(builder, ownerInfo, flags);
            }
	    }
        root.buildStateOis(builder, ownerInfo, flags);
        clipboard.buildStateOis(builder, ownerInfo, flags);
    }

    void buildStateBody(WebXMLBuilder builder, WebObjectInfoImpl ownerInfo, int flags)
    {
        // Elements are written in the layout DefHandler reads back: data sets, transaction
        // elements, views and formats at depth 1, then one "rwt" per root child tagged with its
        // tree type.
        builder.addChild("rwdef");
        builder.addAttribute("keySeed", keySeed);
        if (theme != null)
        {
            builder.addAttribute("thm", theme);
        }
        if (dataSets != null)
        {
            dataSets.buildStateBody(builder, ownerInfo, flags);
        }

        if (rwTransactionElements != null)
        {
            builder.addChild("rwtes");
            for (Iterator iterator = rwTransactionElements.iterator(); iterator.hasNext();)
            {
                TransactionElementImpl te = (TransactionElementImpl) iterator.next();
                te.buildStateBody(builder, ownerInfo, flags);
            }
            builder.closeElement();
        }

        //<docviews>
        if (rwDocumentViews != null)
        {
            rwDocumentViews.buildBody(builder);
        }
        //</docviews>

        controlFormats.buildControlFormatsState(builder, flags);
        if (sharedFormats != null)
            sharedFormats.buildState(builder, flags);

        builder.addChild("rwts");
        for (int i = 0; i < root.getChildCount(); i++)
        {
            RWUnitDefImpl tree = root.getChildImpl(i);
            builder.addChild("rwt");
            builder.addAttribute("trt", tree.getTreeType());
            tree.buildStateBody(builder, ownerInfo, flags);
            builder.closeElement();
        }
        clipboard.buildStateBody(builder, ownerInfo, flags);
        // This closes "rwts", so "deltas", "preDelta" and "dtf_delta" become direct children of
        // "rwdef", where doEndElement looks for them at depth 1.
        builder.closeElement();

        if (delta.hasDeltas())
        {
            builder.addChild("deltas");
            builder.addText(delta.getXml());
            builder.closeElement();
        }

        //add preDelta into definition xml to restore it
        builder.addChild("preDelta");
        if (this.preDelta != null && preDelta.length() > 0)
        {
            builder.addText(this.preDelta.toString());
        }
        builder.closeElement();

        if (this.defaultTextFontDelta != null && this.defaultTextFontDelta.hasDeltas())
        {
            builder.addChild("dtf_delta");
            builder.addText(defaultTextFontDelta.getXml());
            builder.closeElement();
        }
        builder.closeElement();
    }

    public String getAutoKey()
    {
        // Pre-increments, so with keySeed 0 this returns "F1" and leaves keySeed at 1.
        return KEY_PREFIX + (++keySeed);
    }

    //duplicate an object: copying the key
    String adjustKey(String s)
    {
        // A null or empty key is replaced by a fresh auto key. Any other key is returned
        // unchanged, but its tail from the first digit raises keySeed so later auto keys cannot
        // reuse it. Example: "F12" with keySeed 7 sets keySeed to 12, and the next auto key is
        // "F13".
        String adjusted;
        if (s == null || s.length() == 0)
        {
            adjusted = getAutoKey();
        }
        else
        {
            adjusted = s;
            try
            {
                int suffix = keySeed;
                for (int i = 0, len = s.length(); i < len; i++)
                {
                    if (Character.isDigit(s.charAt(i)))
                    {
                        suffix = Integer.parseInt(s.substring(i));
                        break;
                    }
                }
                if (suffix > keySeed)
                    keySeed = suffix;
            }
            catch (NumberFormatException nfe)
            {
            }
        }
        return adjusted;
    }

    RWClipboardImpl getClipboardImpl()
    {
        return clipboard;
    }

    boolean isModified()
    {
        // preDelta is ignored, and cleanUp false clears nothing, so checking has no side effect.
        StringBuffer deltas = getMainDeltaXmlBuf(false);
        return(deltas.length() > 0);
    }

    int getOriginalFormatVersion()
    {
        return originalFormatVersion;
    }

    /**
     * Without a parsed preDelta the definition is new: fixes are applied and every resulting delta
     * is frozen into preDelta. With a preDelta from saved state, only the tree and clipboard are
     * finalized.
     */
    void onParsingEnd()
    {
        this.originalFormatVersion = controlFormats.getVersion();
        if (this.preDelta == null)
        {
            controlFormats.fixDefaultFormats();
            fixDefaultFont();
            this.fixFlashCompatibility();
            root.onParsingEnd();

            // The clipboard is finalized only when it holds something.
            if (this.getClipboardImpl() != null && this.getClipboardImpl().size() != 0)
            {
                this.getClipboardImpl().onParsingEnd();
            }
            /**
             * After parsing finishes, preDelta is initialized
             */
            preDelta = getDeltaXmlBuf(true);
            // Example: if fixDefaultFormats moved the version from 2 to 3, preDelta also carries a
            // command that sets DefaultsVersion to 3.
            if (controlFormats.getVersion() != this.originalFormatVersion)
                preDelta.append(generateSetFormatVersionDelta());
            // The instance's preserved delta is added once and cleared, so a later parse does not
            // append it again.
            if (StringUtils.isNotEmpty(this.getRwInstanceImpl().getPreservedDeltaXml()))
            {
                preDelta.append(this.getRwInstanceImpl().getPreservedDeltaXml());
                this.getRwInstanceImpl().clearPreservedDeltaXml();
            }
            // getDeltaXmlBuf(true) copies but does not empty the main delta; resetting here keeps
            // those changes from appearing both in preDelta and in later deltas.
            delta.reset();
            RWDeferredManipulationImpl mgr = (RWDeferredManipulationImpl)this.rwInstance.getRWDeferredManipulatorImpl(false);
            if(mgr!=null){
                // Deferred changes are applied only when the instance already has a manipulator
                // with pending changes.
                if( mgr.hasChanges()){                      
                    mgr.updateDefinition();
                }
            }
        }
        else
        {
            root.onParsingEnd();
            if (this.getClipboardImpl() != null && this.getClipboardImpl().size() != 0)
            {
                this.getClipboardImpl().onParsingEnd();
            }
        }
    }

    /**
     * Adjusts the "FlashCompatibility" properties of documents whose
     * formats were at version 2 when a newer release version is in use.
     */
    private void fixFlashCompatibility()
    {
        try
        {
            // Applies only to documents whose formats were at version 2 when the release version
            // is higher. A WebObjectsException partway leaves the remaining properties unchanged,
            // and it is not reported.
            if (originalFormatVersion == 2 && controlFormats.getReleaseVersion() > 2)
            {
                WebPropertyGroupImpl docProperties = (WebPropertyGroupImpl) getRwInstanceImpl()
                    .getDocumentProperties();
                WebPropertySetImpl s = docProperties
                    .getItemByNameInternal("FlashCompatibility");

                s.getItemByName("CanDropLabelsCategory").setValue("0");
                s.getItemByName("AddButtonBarPadding").setValue("1");
                s.getItemByName("ShowGaugeLabel").setValue("1");
                s.getItemByName("UseGaugeDefaultSeriesColors").setValue("1");
                s.getItemByName("MaxPieLabelRadius").setValue("0.6");
                s.getItemByName("SliderAutomaticStyle").setValue("1");
                s.getItemByName("MultiSliderAlignment").setValue("1");
                s.getItemByName("EnableGridPadding").setValue("1");
                s.getItemByName("SliderFitToContents").setValue("0");
            }
        }
        catch (WebObjectsException ex)
        {
        }
    }

    private RWDelta generateSetFormatVersionDelta()
    {
        // A standalone delta, appended to preDelta by onParsingEnd rather than recorded in the
        // main delta.
        RWDelta oisdelta = new RWDelta();
        // delta command 20: set property group
        oisdelta.startDelta(20);
        oisdelta.addChild("properties_xml");
        oisdelta.addChild("prs");
        oisdelta.addAttribute("n", "RWDocumentProperties");
        oisdelta.addChild("pr");
        oisdelta.addAttribute("n", "DefaultsVersion");
        oisdelta.addAttribute("v", controlFormats.getVersion());
        oisdelta.endDelta();
        return oisdelta;
    }

    /**
     * Adjust default font settings for CC to their new default values
     */
    private void fixDefaultFont() throws IllegalArgumentException, UnsupportedOperationException,
        IllegalStateException
    {
        // Each call pairs a unit type and format type with the message IDs of its default font
        // name and size.
        fixDefaultFont(106, 1, -2147481508, -2147481507);
        fixDefaultFont(111, 1, -2147481244, -2147481242);
        fixDefaultFont(52, 2, -2147481245, -2147481243);
        fixDefaultFont(8, 2, -2147481245, -2147481243);
    }

    /**
     * Fix a single default CC Font Name and Size to their new values
     *
     * @param unitType
     *            The CC type which default Font need fixing
     * @param formatType
     *            The format type of which default Font need fixing
     * @param nameID
     *            Default Name Value
     * @param sizeID
     *            Default Size Value
     */
    private void fixDefaultFont(int unitType, int formatType, final int nameID, final int sizeID)
        throws IllegalArgumentException, UnsupportedOperationException, IllegalStateException
    {
        try
        {
            WebFormatImpl wf = getDefaultFormatImpl(unitType, formatType);
            // Only formats whose font name still uses the default are changed, so a font set by
            // the author is kept.
            if (wf.getUseDefault("FormattingFont", "Name"))
            {
                // Name and size are looked up by message ID in the session's display locale.
                Locale locale = getFactory().getIServerSession().getDisplayLocale();
                wf.setValue("FormattingFont", "Name", ErrorMsgLib.getAndFormatString(locale, nameID));
                wf.setValue("FormattingFont", "Size", ErrorMsgLib.getAndFormatString(locale, sizeID));
                if (this.defaultTextFontDelta == null)
                {
                    this.defaultTextFontDelta = new RWDelta();
                }

                // The delta goes into defaultTextFontDelta, created on first use, instead of the
                // main delta.
                addDefaultFormatDelta(unitType, formatType, this.defaultTextFontDelta);
            }
        }
        catch (WebObjectsException e)
        {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Add the default fonts delta to the main delta. When a new instance is
     * created, preDelta is not generated by parsing, so the default font
     * deltas recorded earlier are appended here.
     */
    void addDefaultTextFontDelta()
    {
        if (this.defaultTextFontDelta != null && this.defaultTextFontDelta.hasDeltas())
        {
            // Raw buffers are appended directly and the font delta is dropped, so a second call
            // adds nothing.
            delta.getRawBuffer().append(this.defaultTextFontDelta.getRawBuffer());
            this.defaultTextFontDelta = null;
        }
    }

    /**
     * Fix default width format for CC specified by OBJECT_TYPE
     *
     * @param unitType
     *            The CC type which default width mode value need fixing
     */
    void fixDefaultWidthMode(int unitType)
    {
        try
        {
            WebFormat wFormat = getDefaultFormat(unitType);
            String WM = wFormat.getValue("FormattingSize", "WidthMode");
            // Only a WidthMode of "2" is changed, to "0"; other values record no delta.
            if (WM.equals("2"))
            {
                wFormat.setValue("FormattingSize", "WidthMode", "0");
                addDefaultFormatDelta(unitType, 0, delta);
            }
        }
        catch (WebObjectsException e1)
        {
            // Any WebObjectsException becomes an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

    public RWUnitDef[] findUnitsByType(int type)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "findUnitsByType", "ENTRY", String.valueOf(type));
        }
        RWUnitDef[] units = null;
        try
        {
            ArrayList list = new ArrayList();
            root.findUnitsByType(type, list);
            // Units appear in the order root.findUnitsByType collects them; with no match the
            // array is empty, not null.
            units = (RWUnitDef[]) list.toArray(new RWUnitDef[list.size()]);
            return units;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "findUnitsByType", "RETURN", units);
            }
        }
    }

    public RWUnitDef[] findUnits(int type, String name)
    {
        ArrayList units = new ArrayList();
        root.findUnitsByType(type, units);
        RWUnitDef unit;
        int ilen = units.size();
        // Removal runs from the end so earlier indexes stay valid. name must be non-null, and
        // matching is exact and case-sensitive.
        for (int i = ilen - 1; i >= 0; i--)
        {
            unit = (RWUnitDef) units.get(i);
            if (!name.equals(unit.getName()))
                units.remove(i);
        }
        RWUnitDef ret[] = new RWUnitDef[units.size()];
        ret = (RWUnitDef[]) units.toArray(ret);
        return ret;
    }

    public int getLayoutCount()
    {
        // Returns 0 for a single-layout document; otherwise each child of the content section
        // counts as one layout.
        if (isMultiLayout())
        {
            return docSection.getChildCount();
        }
        return 0;
    }

    public RWLayoutSectionDef getLayout(int index)
    {
        RWLayoutSectionDefImpl impl = getLayoutImpl(index);
        return impl;
    }

    RWLayoutSectionDefImpl getLayoutImpl(int index)
    {
        if (isMultiLayout())
        {
            // In a multi-layout document every child of the content section is cast to a layout
            // section.
            RWLayoutSectionDefImpl layout = (RWLayoutSectionDefImpl) docSection.getChild(index);
            return layout;
        }
        return null;
    }

    public boolean isMultiLayout()
    {
        // Computed once docSection is found. If no content section exists, docSection stays null
        // and the check runs again on the next call. A document is multi-layout when the content
        // section's first child is a layout section.
        if (this.docSection == null)
        {
            getContentSection();
            if (docSection != null && docSection.getChildCount() > 0)
                this.isMultiLayout = docSection.getChild(0) instanceof RWLayoutSectionDefImpl;
            else
                this.isMultiLayout = false;
        }
        return this.isMultiLayout;
    }

    public RWLayoutSectionDef getCurrentLayout()
    {
        return curLayout;
    }

    void setCurrentLayoutImpl(RWLayoutSectionDefImpl layout)
    {
        curLayout = layout;
    }

    RWSectionDef getContentSection()
    {
        if (this.docSection == null)
        {
            // The first root child of type 1 is cached; later calls return it without searching.
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                RWUnitDef child = root.getChild(i);
                // first child of section type
                if (child.getType() == 1)
                {
                    this.docSection = (RWSectionDef) child;
                    break;
                }
            }
        }
        return this.docSection;
    }

    // Build Filter Details Format
    public FilterDetailsFormatting getFilterDetailsFormatting()
    {
        // Created and populated from the document properties on first use. From then on,
        // getDeltaXmlBuf writes its values back before producing deltas.
        if (filterDetailsFormatting == null)
        {
            filterDetailsFormatting = new FilterDetailsFormattingImpl();
            try
            {
                filterDetailsFormatting.populate(getRwInstanceImpl().getDocumentProperties());
            }
            catch (WebObjectsException e)
            {
                throw new MSTRUncheckedException(e);
            }
        }
        return filterDetailsFormatting;
    }

    RWSubtotalDefinitionsImpl getSubtotalDefinitions()
    {
        return sbDefs;
    }

    void setHasULGroupBys()
    {
        // Only ever set to true here; reset() does not clear it.
        hasULGroupBys = true;
    }

    public boolean hasULGroupBys()
    {
        return hasULGroupBys;
    }

    public List<TransactionElement> getTransactionElements()
    {
        return this.rwTransactionElements;
    }

    public RWDocumentViews getDocumentViews()
    {
        return rwDocumentViews;
    }

    /**
     * The attribute links read from the definition, or null when it has none.
     */
    public RWAttributeLinks getAttributeLinks()
    {
        return attributeLinks;
    }

    boolean isTransactable()
    {
        // reset() sets this back to false before each parse.
        return this.isTransactable;
    }

    void setIsTransactableImpl(boolean isTranscable)
    {
        this.isTransactable = isTranscable;
    }

    /**
     * Parses the children of the definition element. At depth 1 it passes section elements to
     * their owners or records delta text; at depth 2 it handles unit trees and transaction
     * elements.
     */
    private class DefHandler extends WebAbstractHandler
    {

        public DefHandler(SAXSupport parser, WebObjectInfoImpl pinfo)
        {
            super(parser, pinfo);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName,
            AttributesXt attributes) throws SAXException
        {
            if (depth == 1)
            {
                if ("rwdss".equals(localName))
                {
                    dataSets.handle(parser, localName, attributes);
                }
                else if ("rwdfs".equals(localName))
                {
                    controlFormats.handle(parser, _oiMap);
                }
                else if ("rwshrfs".equals(localName))
                {
                    // Each "rwshrfs" element replaces any earlier shared formats with a new set
                    // bound to the server session.
                    sharedFormats = new RWSharedFormats(rwInstance.getFactory().getIServerSession());
                    sharedFormats.handle(parser, _oiMap);
                }
                else if ("rwsbs".equals(localName))
                {
                    sbDefs = new RWSubtotalDefinitionsImpl();
                    sbDefs.handle(parser);
                }
                else if ("rwts".equals(localName))
                {
                    // keySeed becomes "largestk" when present; otherwise the current value, from
                    // the "keySeed" attribute, is kept.
                    keySeed = SAXSupport.getIntAttribute(localName, attributes, "largestk", keySeed);
                }
                else if ("rwtes".equals(localName))
                {
                    if (rwTransactionElements == null)
                    {
                        // Only the list is created here. Each "rwte" at depth 2 is added to it, so
                        // those elements must follow a "rwtes" element.
                        rwTransactionElements = new ArrayList<TransactionElement>();
                    }
                }
                else if ("als".equals(localName))
                {
                    if (attributeLinks == null)
                    {
                        attributeLinks = new RWAttributeLinksImpl();
                    }
                    // Repeated "als" elements feed the same links object.
                    attributeLinks.handle(parser);
                }
                else if ("docviews".equals(localName))
                {
                    if (rwDocumentViews == null)
                    {
                        rwDocumentViews = new RWDocumentViewsImpl(RWDefinitionImpl.this);
                    }
                    rwDocumentViews.handle(parser, attributes);
                }
            }
            else if (depth == 2)
            {
                if ("rwt".equals(localName))
                {
                    String trt = attributes.getStrValue("trt");
                    // tree type 4 is the clipboard
                    if (String.valueOf(4).equals(trt))
                        clipboard.handle(parser, localName, attributes, _oiMap);
                    else
                        root.handleSpecial(parser, localName, attributes, _oiMap, trt);

                }
                else if ("rwte".equals(localName))
                {
                    TransactionElementImpl te = new TransactionElementImpl();
                    te.handle(parser, _oiMap);
                    rwTransactionElements.add(te);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName)
        {
            if (depth == 1)
            {
                if ("deltas".equals(localName))
                {
                    // An empty "deltas" element leaves the delta as reset() made it.
                    if (getText().length() > 0)
                    {
                        delta.init(getText());
                    }
                }
                else if ("preDelta".equals(localName))
                {
                    // Set even when the text is empty, which makes preDelta non-null and sends
                    // onParsingEnd to its short branch.
                    preDelta = new StringBuffer();
                    preDelta.append(getText());
                }
                else if ("dtf_delta".equals(localName))
                {
                    // Replaces any earlier font delta with the saved one, which
                    // addDefaultTextFontDelta can later merge into the main delta.
                    defaultTextFontDelta = new RWDelta();
                    defaultTextFontDelta.init(getText());
                }
            }
        }
    }
}
